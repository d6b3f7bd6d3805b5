/*
 * Gives a file path for a picture uri: the uri's own path for a file: uri, otherwise the media
 * DATA column of the first row of a query.
 */
package com.belvalin.android.healthcity_wonders.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * The file path of a picked picture (a file: uri or a media content: uri).
 */
public class PhotoUtils {

    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                // The cursor is closed in finally, so an early return or an exception still closes
                // it.
                cursor.close();
            }
        }
        // This runs when the query throws or returns no row; for a content: uri it is the uri's
        // path part.
        return uri.getPath();
    }
}
