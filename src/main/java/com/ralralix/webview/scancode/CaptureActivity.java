/*
 * Shows a camera preview and decodes each preview frame as a QR code, returning the first decoded
 * text to the caller under the "code" extra. The camera opens only when three conditions hold at
 * once: permission granted, surface created, and no camera already open. onCreate,
 * onRequestPermissionsResult, onResume and surfaceCreated all call openCamera, and whichever comes
 * last actually opens it. onPause and surfaceDestroyed release the camera, and a successful decode
 * releases it before finishing. A refused permission finishes the activity with RESULT_CANCELED.
 */
package com.ralralix.webview.scancode;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ralralix.webview.R;
import com.ralralix.webview.utils.LogUtils;
import com.ralralix.webview.utils.PermissionUtil;

/**
 * 扫码界面：相机预览帧交给zxing解码，第一个结果放入"code"返回
 */
@SuppressWarnings("deprecation")
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = "CaptureActivity";
    private static final int REQ_CAMERA = 100;
    /**
     * One reader is reused for every frame and is reset in a finally block after each decode
     * attempt, whether or not it succeeds.
     */
    private final QRCodeReader reader = new QRCodeReader();
    /**
     * Set in onCreate when no permission is missing and in onRequestPermissionsResult on a grant;
     * openCamera refuses to open until it is true.
     */
    private boolean cameraGranted;
    private SurfaceHolder surfaceHolder;
    private Camera camera;
    /**
     * Read from the camera's parameters when it opens; onPreviewFrame uses it to size the
     * luminance source.
     */
    private Camera.Size previewSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        ((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
        String[] missing = PermissionUtil.checkAndApplyAppPermissions(this, REQ_CAMERA, Manifest.permission.CAMERA);
        // checkAndApplyAppPermissions returns the permissions still missing and requests them, so
        // an empty array means granted; a null result counts as not granted.
        cameraGranted = missing != null && missing.length == 0;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQ_CAMERA) return;
        // An empty grantResults counts as a refusal and ends the scan cancelled, the same as an
        // explicit denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            cameraGranted = true;
            openCamera();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reopens the camera after onPause released it; does nothing until the surface exists and
        // permission is granted.
        openCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the holder before release keeps openCamera from attaching a new camera to a
        // surface that is gone.
        surfaceHolder = null;
        releaseCamera();
    }

    /**
     * 权限已授予且预览界面已创建时打开相机
     */
    private void openCamera() {
        // The camera != null check makes repeated calls do nothing, since several callbacks may
        // arrive after both conditions already hold.
        if (!cameraGranted || surfaceHolder == null || camera != null) return;
        try {
            camera = Camera.open();
            previewSize = camera.getParameters().getPreviewSize();
            camera.setPreviewDisplay(surfaceHolder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            LogUtils.e(TAG, "openCamera = " + e.getMessage());
            // A partly opened camera is released and the field nulled, so a later call can try
            // again from scratch.
            releaseCamera();
        }
    }

    private void releaseCamera() {
        if (camera == null) return;
        // The preview callback is detached before stopping, so onPreviewFrame is not fed frames
        // from a released camera.
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        // Nulling the field lets openCamera open again and makes a second release return at once.
        camera = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Only the luminance plane over the full preview is read, with no cropping and no
        // horizontal flip; a 640x480 preview uses the first 307200 bytes of the frame.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewSize.width, previewSize.height,
                0, 0, previewSize.width, previewSize.height, false);
        Result result;
        try {
            result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return; // 本帧没有二维码，等下一帧
        } finally {
            reader.reset();
        }
        // Only the first decoded frame counts: releasing here detaches the preview callback, so no
        // later frame can produce a second result.
        releaseCamera();
        setResult(RESULT_OK, new Intent().putExtra("code", result.getText()));
        finish();
    }
}
