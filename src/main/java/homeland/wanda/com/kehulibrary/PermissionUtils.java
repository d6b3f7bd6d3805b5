/*
 * Checks and requests Android runtime permissions for an Activity. requestPermissionsIfNeeded
 * passes its list through getDeniedPermissions and asks the system only for those not yet granted;
 * the answer arrives in the Activity's onRequestPermissionsResult under the given request code.
 * Below API 23, requests are skipped and hasPermission reports true.
 */
package homeland.wanda.com.kehulibrary;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {
    private static PermissionUtils sInstance = null;

    /**
     * Returns null for a null or empty input but an empty list when everything is granted, so
     * callers must test both; a permission whose check throws is left out of the result.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static final List<String> getDeniedPermissions(Activity context, List<String> permissions) {
        if (permissions == null || permissions.size() == 0) {
            return null;
        }
        List<String> deniedPermissions = new ArrayList<String>();
        for (String permission : permissions) {
            try {
                int ret = context.checkSelfPermission(permission);
                if (PackageManager.PERMISSION_GRANTED != ret) {
                    deniedPermissions.add(permission);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return deniedPermissions;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static final void requestPermissionsIfNeeded(Activity context, int requestCode, List<String> permissions) {
        if (permissions == null || permissions.size() == 0) {
            return;
        }
        if (isAtLeastMarshmallow()) {
            List<String> deniedPermissions = getDeniedPermissions(context, permissions);
            if (deniedPermissions != null && deniedPermissions.size() > 0) {
                String[] permissionsToRequest = deniedPermissions.toArray(new String[deniedPermissions.size()]);
                context.requestPermissions(permissionsToRequest, requestCode);
            }
        }
    }

    public static final boolean isAtLeastMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Starts from true so that below API 23 the answer is granted; an exception during the check
     * turns the answer into false instead.
     */
    public static final boolean hasPermission(Activity context, String permission) {
        boolean ret = true;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int status = ContextCompat.checkSelfPermission(context, permission);
                ret = (status == PackageManager.PERMISSION_GRANTED);
            }
        } catch (Exception e) {
            ret = false;
            e.printStackTrace();
        }
        return ret;
    }

}
