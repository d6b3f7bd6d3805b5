/*
 * Decodes a picture from a uri, then halves both sides until its PNG encoding fits the byte limit.
 * bitmapToBase64 encodes that same PNG form as base64.
 */
package com.belvalin.android.healthcity_wonders.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A picture read from a uri and made small enough for the page (PNG of at most maxBytes), and as base64.
 */
public class ImageOperation {

    public static Bitmap getBitmapFormUri(Activity activity, Uri uri, int maxBytes) throws IOException {
        InputStream input = activity.getContentResolver().openInputStream(uri);
        // openInputStream can return null; that case becomes an IOException, as does a stream that
        // does not decode.
        if (input == null) {
            throw new IOException("no picture at " + uri);
        }
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(input);
        } finally {
            input.close();
        }
        if (bitmap == null) {
            throw new IOException("not a picture: " + uri);
        }
        // Each pass re-encodes to PNG to measure the size. A maxBytes of 0 or less skips scaling,
        // and the loop stops once a side reaches 1. For example, 2000x1500 over the limit becomes
        // 1000x750, then 500x375.
        while (maxBytes > 0 && pngBytes(bitmap).length > maxBytes && bitmap.getWidth() > 1 && bitmap.getHeight() > 1) {
            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
        }
        return bitmap;
    }

    public static String bitmapToBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // NO_WRAP leaves out line breaks, so the result is a single line.
        return Base64.encodeToString(pngBytes(bitmap), Base64.NO_WRAP);
    }

    private static byte[] pngBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
