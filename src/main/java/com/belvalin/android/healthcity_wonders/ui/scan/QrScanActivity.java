/*
 * Shows the camera preview on a SurfaceView and feeds every preview frame to a zxing QR reader
 * until one decodes, then returns the text to the caller and finishes. The camera is opened in
 * onResume and released in onPause. The surface arrives separately through the SurfaceHolder
 * callbacks. surfaceReady and a non-null camera together decide when startPreview may run, so
 * preview starts on whichever of the two events comes last.
 */
package com.belvalin.android.healthcity_wonders.ui.scan;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.belvalin.android.healthcity_wonders.R;
import com.belvalin.android.healthcity_wonders.util.LogUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * 扫描二维码：从相机预览帧中识别二维码，识别出的文字以 extra "qr_scan_result" 返回
 */
@SuppressWarnings("deprecation")
public class QrScanActivity extends AppCompatActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private Camera camera;
    private SurfaceHolder holder;
    private boolean surfaceReady;
    private final QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_scan);
        setTitle(R.string.qr_title);
        holder = ((SurfaceView) findViewById(R.id.sv_preview)).getHolder();
        holder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open() opens the first back-facing camera. It returns null when there is none
            // and throws when the camera cannot be opened, and both cases end in the
            // toast-and-finish branch below.
            camera = Camera.open();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        if (camera == null) {
            Toast.makeText(this, R.string.qr_no_camera, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // This rotates only the displayed preview; the bytes passed to onPreviewFrame keep the
        // sensor's orientation.
        camera.setDisplayOrientation(90);
        camera.setPreviewCallback(this);
        // When the surface is not ready yet, surfaceCreated starts the preview once it is.
        if (surfaceReady) {
            startPreview();
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // The callback is cleared before release so that no frame reaches onPreviewFrame with
            // a released camera. Setting camera to null stops surfaceCreated from starting a
            // preview on it.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        surfaceReady = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        surfaceReady = false;
    }

    /** 每个预览帧（NV21）的亮度平面交给zxing识别，识别出即返回 */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames already queued can still arrive after a successful decode has called finish();
        // this check keeps them from setting the result again.
        if (isFinishing()) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The area starts at 0,0, spans the whole preview size and is not mirrored. For example, a
        // 640x480 preview reads the first 307200 bytes.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            LogUtil.i("QrScanActivity", result.getText());
            setResult(RESULT_OK, new Intent().putExtra("qr_scan_result", result.getText()));
            finish();
        } catch (ReaderException e) {
            // 本帧没有可识别的二维码，等下一帧
        } finally {
            // The reader is reset after every attempt, found or not, so each frame is decoded on
            // its own.
            reader.reset();
        }
    }
}
