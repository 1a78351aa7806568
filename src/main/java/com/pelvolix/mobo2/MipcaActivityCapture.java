/*
 * Scans a QR or bar code from the camera preview and returns its text to the calling activity.
 * onResume, surfaceCreated and a granted permission all call openCamera, and its guards let the
 * last of them succeed; onPause and surfaceDestroyed release the camera. Frames are pulled one at
 * a time: requestFrame registers a one-shot callback, a new thread decodes that frame, and only a
 * miss asks for the next frame on the UI thread. finished, set once by returnResult, stops the
 * camera reopening and stops further frame requests.
 */
package com.pelvolix.mobo2;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

/**
 * Camera scanner for QR and bar codes. Preview frames are decoded with zxing; the text is
 * returned with RESULT_OK under both "result" and "code".
 */
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback {
    private static final int CAMERA_CODE = 1;
    private Camera camera;
    private SurfaceHolder surfaceHolder;
    private TextView hintText;
    /**
     * Shared by all decodes; the decoding flag lets one frame through at a time, so only one
     * worker uses it at once.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    /**
     * Both flags are touched from the UI thread and the decoding worker, hence volatile.
     */
    private volatile boolean decoding = false;
    private volatile boolean finished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mipca_capture);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.scan_title);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
        }
        hintText = (TextView) findViewById(R.id.hint_capture);
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_capture);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);

        // decodeWithState keeps these hints; TRY_HARDER spends more time on poor frames, and
        // CHARACTER_SET gives UTF-8 for the code's text.
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        reader.setHints(hints);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant opens the camera at once, which openCamera's guards make harmless if onResume
        // also does; a refusal, an empty result or another request code shows the no-camera hint.
        if (requestCode == CAMERA_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            hintText.setText(R.string.scan_no_camera);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        closeCamera();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        closeCamera();
    }

    // Opens the back camera once the surface exists and the permission is granted.
    private void openCamera() {
        // The early return for an open camera makes the three callers idempotent; without a valid
        // surface the preview has nowhere to go, so opening waits for surfaceCreated.
        if (camera != null || finished || surfaceHolder.getSurface() == null
                || !surfaceHolder.getSurface().isValid()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            camera = Camera.open();
            if (camera == null) {
                hintText.setText(R.string.scan_no_camera);
                return;
            }
            // Turns the landscape preview upright on screen; the frames themselves stay landscape,
            // which is why decode also tries a rotated copy.
            camera.setDisplayOrientation(90);
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getSupportedFocusModes() != null && parameters.getSupportedFocusModes()
                    .contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
            requestFrame();
        } catch (Exception e) {
            e.printStackTrace();
            closeCamera();
            hintText.setText(R.string.scan_no_camera);
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // Clearing the callback before release drops a pending frame; a worker still decoding
            // afterwards finds camera null in requestFrame and stops there.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    // Asks the camera for the next preview frame (NV21), decoded off the UI thread.
    private void requestFrame() {
        if (camera == null || finished) {
            return;
        }
        camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(final byte[] data, Camera cam) {
                if (decoding || cam == null) {
                    return;
                }
                Camera.Size size = cam.getParameters().getPreviewSize();
                final int width = size.width;
                final int height = size.height;
                // Set before the thread starts so a second frame is dropped. The size is read
                // here, so the worker never touches the camera, which may be released meanwhile.
                decoding = true;
                new Thread() {
                    @Override
                    public void run() {
                        final boolean found = handleFrame(data, width, height);
                        // Cleared before asking again so the next frame is accepted; after a hit
                        // no frame is requested.
                        decoding = false;
                        if (!found) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    requestFrame();
                                }
                            });
                        }
                    }
                }.start();
            }
        });
    }

    /**
     * Decodes one preview frame (YUV, luminance plane first). A frame with a code returns the
     * text to the caller and closes the screen; returns whether a code was found.
     */
    public boolean handleFrame(byte[] data, int width, int height) {
        // Runs on the worker thread; the result is posted to the UI thread, where setResult and
        // finish are called.
        final String text = decode(data, width, height);
        if (text == null) {
            return false;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                returnResult(text);
            }
        });
        return true;
    }

    // Tries the frame as given and turned by 90 degrees (the preview is landscape, the phone upright).
    private String decode(byte[] data, int width, int height) {
        String text = decodeLuminance(data, width, height);
        if (text == null) {
            // Rotates the luminance plane clockwise: pixel (x, y) goes to row x, column height - 1
            // - y. With width 4 and height 2, (1, 0) lands at 1*2 + 2 - 0 - 1 = 3. Only the first
            // width*height bytes are read, so the NV21 chroma after them is ignored.
            byte[] rotated = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    rotated[x * height + height - y - 1] = data[x + y * width];
                }
            }
            text = decodeLuminance(rotated, height, width);
        }
        return text;
    }

    private String decodeLuminance(byte[] data, int width, int height) {
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
                0, 0, width, height, false);
        try {
            // decodeWithState keeps the hints from onCreate, where decode(BinaryBitmap) would
            // clear them; a miss throws ReaderException, turned into null, and reset clears state
            // before the next try.
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    private void returnResult(String text) {
        // The first result wins; a second posted result is dropped.
        if (finished) {
            return;
        }
        finished = true;
        Log.d("scan", text);
        Intent intent = new Intent();
        intent.putExtra("result", text);
        intent.putExtra("code", text);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Leaving by the up arrow skips setResult, so the caller gets RESULT_CANCELED and no data.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
