/*
 * Checks that QrScanActivity decodes a camera preview frame. The test builds an NV21 frame with a
 * QR code drawn in its luminance plane and passes it straight to onPreviewFrame. It expects the
 * activity to finish with RESULT_OK and the decoded text in the qr_scan_result extra.
 */
package com.belvalin.android.healthcity_wonders.ui.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class QrScanActivityTest {

    @Test
    public void scannerDecodesSuppliedFrame() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        QrScanActivity scanner = Robolectric.buildActivity(QrScanActivity.class).setup().get();
        Camera camera = Camera.open();
        Camera.Size size = camera.getParameters().getPreviewSize();

        // an NV21 preview frame: white luminance with the QR code in black, neutral colour planes
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        // In NV21 the first width×height bytes are luminance and the remaining half of that holds
        // the colour samples. For example, a 640 by 480 preview has 307200 luminance bytes and
        // 460800 bytes in total.
        Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
        BitMatrix code = new QRCodeWriter().encode("https://example.org/guahao?id=20261216-0042", BarcodeFormat.QR_CODE, 240, 240);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                // Only dark modules are written, as zero luminance, offset 20 pixels right and
                // down. This keeps a white margin around the code, so the preview must be at least
                // 260 pixels in each direction.
                if (code.get(x, y)) {
                    frame[(y + 20) * size.width + x + 20] = 0;
                }
            }
        }
        // The frame is handed over directly with no camera callback, so decoding and finishing
        // happen within this call.
        scanner.onPreviewFrame(frame, camera);

        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals("https://example.org/guahao?id=20261216-0042", shadowOf(scanner).getResultIntent().getStringExtra("qr_scan_result"));
    }
}
