/*
 * Four typed lookups share getId, which resolves a name against the calling Activity's own
 * package. The same name can therefore give a different id in each host app.
 */
package cn.lanriza.keyboard.view;

import android.app.Activity;

/**
 * Looks the keyboard's resources up by name in the app's own package, so the library needs no R
 * of its own. An unknown name gives 0.
 */
public class UR {

    public static int getUnionStyleId(Activity activity, String name) {
        return getId(activity, name, "style");
    }

    public static int getUnionId(Activity activity, String name) {
        return getId(activity, name, "id");
    }

    public static int getUnionLayoutId(Activity activity, String name) {
        return getId(activity, name, "layout");
    }

    public static int getUnionDrawableId(Activity activity, String name) {
        return getId(activity, name, "drawable");
    }

    /**
     * Every lookup goes through the Activity's Resources, so the Activity must be live enough to
     * return them.
     */
    private static int getId(Activity activity, String name, String type) {
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }
}
