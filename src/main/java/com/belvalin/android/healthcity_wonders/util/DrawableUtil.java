/*
 * Two static helpers. One decodes a drawable resource and sets it on an ImageView at the full
 * screen width, keeping its aspect ratio. The other returns a drawable tinted with a colour
 * resource, resolved through the application context.
 */
package com.belvalin.android.healthcity_wonders.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.belvalin.android.healthcity_wonders.AppApplication;

/**
 * Image helpers: a picture scaled to the screen width, a drawable in another colour.
 */
public class DrawableUtil {

    public static void scaleImage(Activity activity, ImageView view, int drawableRes) {
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), drawableRes);
        if (bitmap == null) {
            return;
        }
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        // The height keeps the ratio: a 500x250 bitmap on a 1080 px wide screen gives 1080*250/500
        // = 540. The Math.max calls keep both sides at least 1.
        int height = Math.max(1, width * bitmap.getHeight() / Math.max(1, bitmap.getWidth()));
        view.setImageBitmap(Bitmap.createScaledBitmap(bitmap, Math.max(1, width), height, true));
    }

    public static Drawable tintDrawable(int drawableRes, int colorRes) {
        // mutate() gives this drawable its own state, so the tint does not change other users of
        // the same resource.
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(AppApplication.getContextObject(), drawableRes)).mutate();
        DrawableCompat.setTint(drawable, ContextCompat.getColor(AppApplication.getContextObject(), colorRes));
        return drawable;
    }
}
