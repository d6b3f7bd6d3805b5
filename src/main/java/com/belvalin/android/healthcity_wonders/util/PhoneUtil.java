/*
 * Reads the installed versionCode and queues an APK download with the system DownloadManager into
 * the public Downloads folder.
 */
package com.belvalin.android.healthcity_wonders.util;

import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

/**
 * The app's build number, and the download of a new build through the system DownloadManager.
 */
public class PhoneUtil {

    /** The build number (versionCode) that the update service's buildVersionNo is compared with. */
    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // 0 stands for an unknown build number.
            return 0;
        }
    }

    public static long downLoadAPK(Context context, String url, String name) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(name);
        request.setMimeType("application/vnd.android.package-archive");
        // The notification shows while the download runs and stays after it completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The file is named name + ".apk", so name "health" saves Downloads/health.apk; the same
        // name is the notification title.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name + ".apk");
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // enqueue returns at once, and the returned id identifies this download in
        // DownloadManager.
        long id = downloadManager.enqueue(request);
        LogUtil.i("downLoadAPK", url + "," + id);
        return id;
    }
}
