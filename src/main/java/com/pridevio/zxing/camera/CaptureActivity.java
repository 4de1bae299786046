/*
 * Runs a camera preview on a SurfaceView and tries to read a QR code from each frame; the first
 * decoded text is returned with RESULT_OK and the activity finishes. The camera starts only once
 * the surface exists and the camera permission is held, so startPreview is called from onResume,
 * the permission result and surfaceCreated, and whichever comes last succeeds. onPause releases
 * the camera, and the next onResume or surfaceCreated opens it again.
 */
package com.pridevio.zxing.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * Scans a QR code with the camera: each preview frame is decoded until one holds a code, whose
 * text is returned as "result".
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private SurfaceHolder holder;
    private Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SurfaceView preview = new SurfaceView(this);
        setContentView(preview);
        preview.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // From API 23 the permission is asked for at run time, and the answer arrives in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[] {Manifest.permission.CAMERA}, 0);
        } else {
            startPreview();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        // An empty result, as when the request is dismissed, counts as a refusal and closes the
        // screen.
        if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) {
            startPreview();
        } else {
            finish();
        }
    }

    /** Starts the camera once the preview's surface is there. */
    private void startPreview() {
        // Guards both orders of events: with no surface yet, surfaceCreated will try again, and an
        // already open camera makes a second call do nothing.
        if (holder == null || camera != null) {
            return;
        }
        camera = Camera.open();
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // The callback is cleared before release so no frame reaches onPreviewFrame from a
            // released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surface) {
        holder = surface;
        if (Build.VERSION.SDK_INT < 23 || checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surface, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surface) {
        holder = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera frameCamera) {
        Camera.Size size = frameCamera.getParameters().getPreviewSize();
        try {
            // The whole frame is read as luminance: the preview's default NV21 data starts with
            // one brightness byte per pixel, width by height, which is the part this source reads.
            String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(data,
                    size.width, size.height, 0, 0, size.width, size.height, false)))).getText();
            setResult(RESULT_OK, new Intent().putExtra("result", text));
            finish();
        } catch (ReaderException e) {
            // No code in this frame: the next one is tried.
        }
    }
}
