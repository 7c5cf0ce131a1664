package com.mt.sensablecare;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * Shows the camera preview and decodes its frames with zxing until a barcode is read, then
 * returns it as the String extra "bar_code". The caller has already been granted CAMERA.
 */
public class BarCodeActivity extends AppCompatActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Null whenever no camera is held: before surfaceCreated, after a failed open and after
     * releaseCamera.
     */
    private Camera camera;
    /**
     * One reader serves every frame; decode resets it after each attempt.
     */
    private final MultiFormatReader reader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bar_code);

        SurfaceView previewView = (SurfaceView) findViewById(R.id.preview_view);
        previewView.getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Camera.open() returns null on a device without a back-facing camera. The next call
            // then throws, and the catch below handles it like any other open failure.
            camera = Camera.open();
            // the sensor is landscape and the screen portrait
            camera.setDisplayOrientation(90);
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            camera.setPreviewDisplay(holder);
            // Frames are delivered to the looper of the thread that opened the camera. Here that
            // is the UI thread, because surfaceCreated runs on it.
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            Log.d("sensableCare", "BarCodeActivity cannot open camera: " + e.toString());
            releaseCamera();
            // Finishing without setResult gives the caller RESULT_CANCELED.
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The preview size is read on every frame, so a size change from the parameters is picked
        // up.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // A barcode held level on the portrait screen lies across the sensor's rows, so the frame
        // is also tried turned by 90 degrees.
        String barCode = decode(data, size.width, size.height);
        if (barCode == null) {
            // The rotated buffer is height wide, so width and height swap here. A 640x480 frame is
            // decoded as 480 wide and 640 high.
            barCode = decode(rotate(data, size.width, size.height), size.height, size.width);
        }
        if (barCode != null) {
            // The camera is released before finishing, so no later frame decodes a second result.
            // surfaceDestroyed then finds camera null.
            releaseCamera();
            Intent result = new Intent();
            result.putExtra("bar_code", barCode);
            setResult(RESULT_OK, result);
            finish();
        }
    }

    private String decode(byte[] data, int width, int height) {
        // Only the first width*height bytes, the Y plane, are read. The NV21 chroma that follows
        // is ignored, which is why the rotated buffer can hold luminance alone.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (NotFoundException e) {
            // nothing readable in this frame
            return null;
        } finally {
            // This runs whether or not a barcode was found, so no reader state carries over into
            // the next attempt.
            reader.reset();
        }
    }

    /**
     * Turns the luminance (Y) plane of an NV21 frame clockwise; the result is height wide.
     */
    private byte[] rotate(byte[] data, int width, int height) {
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Source pixel (x, y) lands in row x, column height-1-y. In a 640x480 frame, (0,
                // 0) goes to index 479, the last place of the first output row.
                rotated[x * height + height - y - 1] = data[y * width + x];
            }
        }
        return rotated;
    }

    private void releaseCamera() {
        if (camera != null) {
            // The callback is cleared first, so onPreviewFrame no longer runs while the camera is
            // being stopped and released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            // Resetting to null makes a second call do nothing. That happens when surfaceDestroyed
            // follows a decoded result.
            camera = null;
        }
    }
}
