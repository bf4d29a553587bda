package com.eldero.android.widget.qrcode.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.eldero.android.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * Scans a QR code: shows the camera's preview, decodes its frames (zxing) off the main thread and
 * returns the first code found as RESULT_OK with the extra "SCAN_RESULT". Back cancels.
 */
@SuppressWarnings("deprecation")
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    public static final String SCAN_RESULT = "SCAN_RESULT";

    private final MultiFormatReader reader = new MultiFormatReader();
    private Camera camera;
    private HandlerThread decodeThread;
    private Handler decoder;
    private final Handler main = new Handler();
    private boolean decoding;
    private boolean done;
    private SurfaceHolder surface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture_activity);
        ((TextView) findViewById(R.id.tv_title)).setText("扫一扫");
        findViewById(R.id.rl_left_back).setOnClickListener(v -> finish());
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        reader.setHints(hints);
        ((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        decoding = false;
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decoder = new Handler(decodeThread.getLooper());
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            ((TextView) findViewById(R.id.txt_scan_hint)).setText("无法打开相机");
            return;
        }
        if (surface != null) {
            surfaceCreated(surface);
        }
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    @Override
    protected void onPause() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        if (decodeThread != null) {
            decodeThread.quit();
        }
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surface = holder;
        try {
            if (camera != null) {
                camera.setPreviewDisplay(holder);
            }
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surface = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (decoding || done || data == null || decoder == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        int width = size.width;
        int height = size.height;
        decoding = true;
        decoder.post(() -> {
            String text = decode(data, width, height);
            main.post(() -> {
                decoding = false;
                if (text != null && !done) {
                    done = true;
                    setResult(RESULT_OK, new Intent().putExtra(SCAN_RESULT, text));
                    finish();
                }
            });
        });
    }

    /** The text of the QR code in a preview frame (NV21, its luminance first), or null. */
    private String decode(byte[] data, int width, int height) {
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (Exception e) {
            return null;
        } finally {
            reader.reset();
        }
    }
}
