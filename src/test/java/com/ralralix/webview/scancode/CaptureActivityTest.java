/*
 * End-to-end tests of the scan flow: the page's callScan bridge call makes MainActivity start
 * CaptureActivity for a result. The test plays the camera and the permission system, then feeds
 * the result back to MainActivity so the page's answer can be checked. The success test builds an
 * NV21 frame holding a QR code at the camera's reported preview size. The refusal test denies the
 * permission request and expects a failed answer with an empty result. Surface callbacks are fired
 * by hand on the fake surface holder.
 */
package com.ralralix.webview.scancode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ralralix.webview.MainActivity;
import com.ralralix.webview.Page;
import com.ralralix.webview.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    @Test
    @SuppressWarnings("deprecation")
    public void callScanDecodesTheCameraFrameForThePage() throws Exception {
        MainActivity main = Page.start();
        // Permission is granted before CaptureActivity starts, so its onCreate finds nothing
        // missing and makes no request.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Page.navigate(main, "yy://callScan?callbackId=1");
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        // The activity is built from the exact intent MainActivity started, so its result answers
        // that request.
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((SurfaceView) capture.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
        // Calling surfaceCreated on every registered callback, the activity included, gives
        // openCamera its holder and opens the camera.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // The private camera field is read so the frame can match its preview size and its release
        // can be checked.
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();

        // One frame is enough: it decodes, so the activity releases the camera and finishes.
        shadowOf(camera).invokePreviewCallback(qrCodeFrame("TICKET-2026-0042", size.width, size.height));

        assertTrue(capture.isFinishing() && shadowOf(camera).isReleased());
        // Delivering CaptureActivity's result code and intent to MainActivity makes the bridge
        // answer the page with the decoded text.
        shadowOf(main).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        assertEquals("{\"isSuccess\":true,\"result\":\"TICKET-2026-0042\"}", Page.lastAnswer(main));
    }

    @Test
    public void refusedCameraEndsTheScanCancelled() throws Exception {
        MainActivity main = Page.start();
        // No camera permission is granted here, so onCreate requests it.
        Page.navigate(main, "yy://callScan?callbackId=1");
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(capture).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);

        // The request is answered with a denial, using the request code the activity chose.
        capture.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});

        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(capture).getResultCode());
        shadowOf(main).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        // A cancelled scan answers isSuccess false with an empty result.
        assertEquals("{\"isSuccess\":false,\"result\":\"\"}", Page.lastAnswer(main));
    }

    /** An NV21 preview frame showing a QR code of text on white. */
    private static byte[] qrCodeFrame(String text, int width, int height) throws Exception {
        // The code is three quarters of the shorter side and centred; for a 640x480 preview it is
        // 360 pixels square, starting at (140, 60).
        int side = Math.min(width, height) * 3 / 4;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21 holds a full-size Y plane followed by interleaved chroma at quarter resolution, so
        // a 640x480 frame is 460800 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        // Luminance is set to 0xFF, white, everywhere, and every chroma byte after the Y plane is
        // set to the neutral 0x80.
        Arrays.fill(frame, (byte) 0xFF);
        Arrays.fill(frame, width * height, frame.length, (byte) 0x80);
        int left = (width - side) / 2, top = (height - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                // Dark modules become 0 luminance; only the Y plane is written, which is all
                // CaptureActivity reads.
                if (code.get(x, y)) frame[(top + y) * width + left + x] = 0;
            }
        }
        return frame;
    }
}
