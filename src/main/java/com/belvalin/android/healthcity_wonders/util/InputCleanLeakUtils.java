/*
 * Reads three hidden fields of the InputMethodManager by reflection. Each field that holds a View
 * belonging to the given context is set to null.
 */
package com.belvalin.android.healthcity_wonders.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

/**
 * Clears the input method manager's references to views of a finished activity.
 */
public class InputCleanLeakUtils {

    public static void fixInputMethodManagerLeak(Context destContext) {
        if (destContext == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) destContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        String[] fields = {"mCurRootView", "mServedView", "mNextServedView"};
        for (String name : fields) {
            try {
                Field field = imm.getClass().getDeclaredField(name);
                field.setAccessible(true);
                Object obj = field.get(imm);
                // Only views whose context is destContext itself, compared by identity, are
                // cleared; views of other activities stay in place.
                if (obj instanceof View && ((View) obj).getContext() == destContext) {
                    field.set(imm, null);
                }
            } catch (Throwable t) {
                LogUtil.i("fixInputMethodManagerLeak", name + ": " + t);
            }
        }
    }
}
