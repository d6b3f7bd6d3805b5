/*
 * Builds the gallery and camera Intents for picking an image and, once the picker returns, turns
 * the choice into a file path. The camera Intent names its own output file in the public Pictures
 * directory, so the caller should keep that Intent and pass it to resolveSourcePath along with the
 * result data.
 */
package homeland.wanda.com.kehulibrary;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * 相册/拍照的Intent及选中图片的文件路径。
 */
public class MediaPickerUtils {

    /**
     * 拍照图片保存的目录
     */
    public static String getImageDirPath() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();
    }

    public static Intent createGalleryIntent() {
        return new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    /**
     * 拍照, 图片保存到getImageDirPath()目录下
     */
    public static Intent createCameraIntent() {
        // The millisecond timestamp gives each capture its own name of the form IMG_<millis>.jpg.
        File file = new File(getImageDirPath(), "IMG_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        return intent;
    }

    /**
     * 选中图片的文件路径: 拍照取保存的文件, 相册取返回的Uri对应的文件
     * (拍照的file Uri在启动时可能已被系统换成媒体库的content Uri)
     */
    public static String resolveSourcePath(Context context, Intent pendingIntent, Intent data) {
        Uri uri;
        // A camera request takes its Uri from the saved EXTRA_OUTPUT, because the capture result
        // need not carry data; any other request reads data.getData().
        if (pendingIntent != null && MediaStore.ACTION_IMAGE_CAPTURE.equals(pendingIntent.getAction())) {
            uri = pendingIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        } else {
            uri = data == null ? null : data.getData();
        }
        // A null Uri returns null and a file Uri already holds the path, so only content Uris are
        // queried.
        if (uri == null || "file".equalsIgnoreCase(uri.getScheme())) {
            return uri == null ? null : uri.getPath();
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            // An empty cursor or a null query result leaves path null.
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }
}
