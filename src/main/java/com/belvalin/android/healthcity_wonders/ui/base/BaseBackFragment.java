/*
 * Shared base for the app's swipe-back pages. Each permission-gated action first checks its
 * permission; if it is missing, EasyPermissions asks for it under that action's own request code,
 * and the @AfterPermissionGranted annotation calls the same method again once the grant arrives.
 * Location fixes are written into the public curLatitude/curLongitude fields for subclasses to
 * read, and stopDW, also called from onDestroy, detaches the listener. The scan, camera and album
 * actions start activities whose results come back to onActivityResult under codes 291, 294 and
 * 295.
 */
package com.belvalin.android.healthcity_wonders.ui.base;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Toast;

import com.belvalin.android.healthcity_wonders.AppApplication;
import com.belvalin.android.healthcity_wonders.ui.scan.QrScanActivity;
import com.belvalin.android.healthcity_wonders.util.LogUtil;

import java.io.File;
import java.util.List;

import me.yokeyword.fragmentation_swipeback.SwipeBackFragment;
import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Base of the app's pages: swipe-back, runtime permissions (EasyPermissions), the user's location,
 * QR scanning (request 291), camera (294) and album (295) pictures.
 */
public class BaseBackFragment extends SwipeBackFragment implements EasyPermissions.PermissionCallbacks, View.OnClickListener {

    /**
     * The runtime class name of the concrete page, e.g. "SetServerFragment", so subclass logs are
     * tagged with their own name.
     */
    public final String TAG = getClass().getSimpleName();

    public static final int DWWHAT = 0x226;
    private static final int RC_CAMERA_PERM = 123;
    private static final int RC_LOCATION_PERM = 124;
    private static final int RC_SCAN_PERM = 125;
    private static final int RC_ALBUM_PERM = 126;

    /**
     * 0 also means "no fix yet": location() seeds from a cached fix only while curLatitude is
     * still 0.
     */
    public double curLatitude = 0;
    public double curLongitude = 0;
    private LocationManager locationManager;

    protected Uri imageUri;
    protected File fileUri;

    /**
     * One listener is shared by all providers, so both coordinates always come from whichever
     * provider reported last.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            curLatitude = location.getLatitude();
            curLongitude = location.getLongitude();
            LogUtil.i("onLocationChanged", curLatitude + "," + curLongitude);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * Uses the application context, so the toast doesn't need the fragment to be attached.
     */
    public void ToastMessageShort(String msg) {
        Toast.makeText(AppApplication.getContextObject(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Starts locating (after the location permission); curLatitude/curLongitude follow the fixes.
     */
    @AfterPermissionGranted(RC_LOCATION_PERM)
    public void location() {
        // hasPermissions requires every listed permission, so both fine and coarse location must
        // be granted before locating starts.
        String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        if (!EasyPermissions.hasPermissions(AppApplication.getContextObject(), perms)) {
            EasyPermissions.requestPermissions(this, "需要定位的权限", RC_LOCATION_PERM, perms);
            return;
        }
        locationManager = (LocationManager) AppApplication.getContextObject().getSystemService(Context.LOCATION_SERVICE);
        try {
            // getProviders(true) returns only enabled providers; with none enabled, no updates are
            // requested and the coordinates stay 0.
            for (String provider : locationManager.getProviders(true)) {
                Location last = locationManager.getLastKnownLocation(provider);
                // The cached fix is used only until a real one arrives, so calling location()
                // again doesn't overwrite a live fix with an older cached value.
                if (last != null && curLatitude == 0) {
                    locationListener.onLocationChanged(last);
                }
                // Updates at most every 1000 ms with no minimum distance. Registering the same
                // listener again replaces the earlier request for that provider rather than adding
                // a second one.
                locationManager.requestLocationUpdates(provider, 1000, 0, locationListener);
            }
        } catch (SecurityException e) {
            // The permission can still be revoked between the check above and these calls, which
            // then throw SecurityException.
            e.printStackTrace();
        }
    }

    /** Stops locating. */
    public void stopDW() {
        // locationManager stays null until location() has passed its permission check, so before
        // that stopDW does nothing.
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    /** Camera permission, then the QR scanner; its text comes back as extra "qr_scan_result". */
    @AfterPermissionGranted(RC_SCAN_PERM)
    public void qrCodeScanTask() {
        if (EasyPermissions.hasPermissions(AppApplication.getContextObject(), Manifest.permission.CAMERA)) {
            // The scanner's result comes back to onActivityResult under request code 291.
            startActivityForResult(new Intent(getContext(), QrScanActivity.class), 291);
        } else {
            EasyPermissions.requestPermissions(this, "需要相机的权限", RC_SCAN_PERM, Manifest.permission.CAMERA);
        }
    }

    /** Camera permission, then the camera app taking a picture into fileUri. */
    @AfterPermissionGranted(RC_CAMERA_PERM)
    public void cameraTask() {
        if (EasyPermissions.hasPermissions(AppApplication.getContextObject(), Manifest.permission.CAMERA)) {
            // Each call creates a new file name, and fileUri holds the path where the picture
            // should be found when result 294 arrives.
            fileUri = newPictureFile();
            Uri output = Uri.fromFile(fileUri);
            if (Build.VERSION.SDK_INT >= 24) {
                output = FileProvider.getUriForFile(getContext(), AppApplication.getContextObject().getPackageName() + ".fileprovider", fileUri);
            }
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, 294);
        } else {
            EasyPermissions.requestPermissions(this, "需要相机的权限", RC_CAMERA_PERM, Manifest.permission.CAMERA);
        }
    }

    /** Storage permission, then a picture picker. */
    @AfterPermissionGranted(RC_ALBUM_PERM)
    public void albumTask() {
        if (EasyPermissions.hasPermissions(AppApplication.getContextObject(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // The picker writes nothing to this path. The chosen image's URI comes back in the
            // result data for code 295, and fileUri is only a fresh path prepared beforehand.
            fileUri = newPictureFile();
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, 295);
        } else {
            EasyPermissions.requestPermissions(this, "需要读取存储的权限", RC_ALBUM_PERM, Manifest.permission.READ_EXTERNAL_STORAGE);
        }
    }

    private File newPictureFile() {
        // getExternalFilesDir returns null when external storage is unavailable, so internal
        // storage is used then. The name is photo_<current millis>.jpg.
        File dir = AppApplication.getContextObject().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = AppApplication.getContextObject().getFilesDir();
        }
        // The result is ignored; mkdirs also returns false when the directory already exists.
        dir.mkdirs();
        return new File(dir, "photo_" + System.currentTimeMillis() + ".jpg");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding here is what triggers the annotated retry and the onPermissionsGranted/Denied
        // callbacks; without it, a grant never resumes the action.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        LogUtil.i(TAG, "onPermissionsGranted " + requestCode);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only logged. A denied action stays undone until the user starts it again.
        LogUtil.i(TAG, "onPermissionsDenied " + requestCode);
    }

    /**
     * Empty by default so pages can override it; subclasses pass this fragment as their click
     * listener.
     */
    @Override
    public void onClick(View v) {
    }

    @Override
    public void onDestroy() {
        // Detaches the location listener before the fragment goes away, because the listener
        // writes into this fragment's fields.
        stopDW();
        super.onDestroy();
    }
}
