/*
 * Camera QR scanner. onResume opens the camera, points its preview at the SurfaceView and
 * registers this activity for preview frames. onPause undoes all of that. onPreviewFrame decodes
 * each frame and, on a hit, hands the result to handleDecode, which stores it through
 * HistoryManager and opens ResultActivity. The history button opens HistoryActivity for a result.
 * A picked item number comes back to onActivityResult and is shown the same way, without a new
 * history entry.
 */
package com.zentarel.backup.restore.all.data.contactbackup.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.zentarel.backup.restore.all.data.contactbackup.R;
import com.zentarel.backup.restore.all.data.contactbackup.history.HistoryActivity;
import com.zentarel.backup.restore.all.data.contactbackup.history.HistoryItem;
import com.zentarel.backup.restore.all.data.contactbackup.history.HistoryManager;

import java.io.IOException;

/**
 * QR scanner: every camera preview frame is decoded; a frame with a code opens its text on
 * ResultActivity and adds it to the scan history, a frame without one is skipped.
 */
public class ScanActivity extends AppCompatActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final String TAG = "ScanActivity";
    /**
     * Tags the HistoryActivity request so onActivityResult can tell its reply from any other.
     */
    private static final int HISTORY_REQUEST_CODE = 0x0000bacc;

    SurfaceView preview_view;
    TextView status_view, btnHistory;
    private Camera camera;
    private HistoryManager historyManager;
    /**
     * A single reader is reused for every frame and reset after each attempt, hit or miss.
     */
    private final MultiFormatReader multiFormatReader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);

        historyManager = new HistoryManager(this);
        preview_view = findViewById(R.id.preview_view);
        preview_view.getHolder().addCallback(this);
        status_view = findViewById(R.id.status_view);
        btnHistory = findViewById(R.id.btn);
        btnHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(ScanActivity.this, HistoryActivity.class), HISTORY_REQUEST_CODE);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The camera is opened here rather than in onCreate because onPause releases it. Every
            // return to the screen, including back from ResultActivity, therefore starts a fresh
            // camera with the preview callback registered again.
            camera = Camera.open();
            camera.setPreviewDisplay(preview_view.getHolder());
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            Log.e(TAG, "camera: " + e);
            // On any failure while opening or starting the camera, the screen stays up and shows
            // an error text instead of a preview.
            status_view.setText(R.string.msg_camera_framework_bug);
        }
    }

    @Override
    protected void onPause() {
        if (camera != null) {
            // The callback is removed before the preview stops and the camera is released, so that
            // no frame arrives for a released camera. Nulling the field lets a failed onResume
            // leave onPause with nothing to release.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The preview size is read per frame so the luminance source matches the buffer's real
        // dimensions.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The crop rectangle is the whole frame, from 0,0 to width by height, and the image is not
        // mirrored. A code anywhere in view can be found.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            Result result = multiFormatReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            // one result per scan: the next frames wait until the scanner resumes
            camera.setPreviewCallback(null);
            handleDecode(result);
        } catch (ReaderException e) {
            // no code in this frame: keep scanning
        } finally {
            multiFormatReader.reset();
        }
    }

    private void handleDecode(Result result) {
        historyManager.addHistoryItem(result);
        showResult(result.getText());
    }

    private void showResult(String text) {
        Intent intent = new Intent(ScanActivity.this, ResultActivity.class);
        intent.putExtra("result", text);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a reply from the history screen that came back OK with data is acted on. A
        // cancelled history screen changes nothing.
        if (requestCode == HISTORY_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            // -1 is the default when the extra is absent, and the check below treats it as no
            // pick.
            int itemNumber = data.getIntExtra("ITEM_NUMBER", -1);
            if (itemNumber >= 0) {
                // The number is a position in the newest-first list that buildHistoryItems
                // returns, the same order the history screen numbers its items.
                HistoryItem historyItem = historyManager.buildHistoryItems().get(itemNumber);
                showResult(historyItem.getResult().getText());
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // If onResume ran before the surface existed, the camera's display is set again once the
        // surface is ready. With no camera open, nothing is done here.
        if (camera != null) {
            try {
                camera.setPreviewDisplay(holder);
            } catch (IOException e) {
                Log.e(TAG, "preview: " + e);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
