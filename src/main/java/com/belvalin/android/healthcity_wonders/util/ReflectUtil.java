/*
 * Looks up a drawable id by field name in the generated R.drawable class.
 */
package com.belvalin.android.healthcity_wonders.util;

import com.belvalin.android.healthcity_wonders.R;

/**
 * A drawable id found by its name (pages name the icons of the title bar); 0 when there is none.
 */
public class ReflectUtil {

    public static int getResourceByReflect(String imageName) {
        try {
            // getInt(null) reads the static field. Any failure, such as an unknown name, gives 0.
            return R.drawable.class.getField(imageName).getInt(null);
        } catch (Exception e) {
            LogUtil.i("getResourceByReflect", "no drawable " + imageName);
            return 0;
        }
    }
}
