package pub.devrel.easypermissions;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

/**
 * Stands in for EasyPermissions' AppSettingsDialog (pub.devrel.easypermissions): a dialog that leads the
 * user to this app's page in the system settings, started for DEFAULT_SETTINGS_REQ_CODE so the fragment's
 * onActivityResult learns of the return.
 */
public class AppSettingsDialog {

    public static final int DEFAULT_SETTINGS_REQ_CODE = 16061;

    private final Fragment host;

    private AppSettingsDialog(Fragment host) {
        this.host = host;
    }

    public void show() {
        // Title, message and buttons are fixed here, whereas EasyPermissions' Builder lets callers
        // set them.
        new AlertDialog.Builder(host.getActivity())
                .setTitle("需要权限")
                .setMessage("此功能需要的权限已被拒绝，请在设置中打开。")
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", host.getActivity().getPackageName(), null));
                        host.startActivityForResult(intent, DEFAULT_SETTINGS_REQ_CODE);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    public static class Builder {
        private final Fragment host;

        public Builder(Fragment host) {
            this.host = host;
        }

        public AppSettingsDialog build() {
            return new AppSettingsDialog(host);
        }
    }
}
