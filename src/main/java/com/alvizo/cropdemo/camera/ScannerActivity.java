package com.alvizo.cropdemo.camera;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.alvizo.cropdemo.R;
import com.alvizo.cropdemo.application.BaseApplication;

import camera.device.FrameSource;
import common.image.base.core.stats.ImageStats;
import scanner.app.core.util.FileUtils;
import scanner.app.core.util.UiUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The camera screen: shows the camera's frame; the shutter writes it as a page, into a new document under the
 * given directory, or into the given document, and returns with the page's path. The capture goes through the
 * cache directory first. A scan takes one page: every caller passes {@code multiPage} false.
 */
public class ScannerActivity extends AppCompatActivity implements View.OnClickListener {
    /** Result extra: the written page. */
    public static final String EXTRA_PATH = "path";

    public ImageView previewView;
    public FrameSource camera;
    public String cacheDir;
    public String parentDir;
    public String folderPath;

    /** Scans into a new document under {@code dir}. */
    public static Intent newIntent(Context context, int scanMode, String dir, String prefsName, boolean multiPage, boolean returnPage) {
        return newIntent(context, scanMode, BaseApplication.imageDir, null, prefsName, multiPage, returnPage)
                .putExtra("parentDir", dir);
    }

    /** Scans into the document {@code folderPath}, through {@code cacheDir}. */
    public static Intent newIntent(Context context, int scanMode, String cacheDir, String folderPath, String prefsName,
                                   boolean multiPage, boolean returnPage) {
        return new Intent(context, ScannerActivity.class)
                .putExtra("scanMode", scanMode)
                .putExtra("cacheDir", cacheDir)
                .putExtra("folderPath", folderPath)
                .putExtra("prefsName", prefsName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);
        Intent intent = getIntent();
        cacheDir = intent.getStringExtra("cacheDir");
        parentDir = intent.getStringExtra("parentDir");
        folderPath = intent.getStringExtra("folderPath");
        camera = FrameSource.open(intent.getStringExtra("prefsName"), intent.getIntExtra("scanMode", 0));
        previewView = findViewById(R.id.iv_preview);
        previewView.setImageBitmap(camera.capture());
        findViewById(R.id.iv_capture).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_back) {
            finish();
        } else if (view.getId() == R.id.iv_capture) {
            capture();
        }
    }

    /** Takes a frame, writes it as a page and returns with its path; stays when it could not be written. */
    public void capture() {
        try {
            File page = savePage(camera.capture());
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_PATH, page.getAbsolutePath()));
            finish();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private File savePage(Bitmap frame) throws IOException {
        File cache = new File(cacheDir);
        if (!cache.isDirectory() && !cache.mkdirs()) {
            throw new IOException("Cannot create " + cache);
        }
        File shot = new File(cache, "capture.jpg");
        try (OutputStream out = new FileOutputStream(shot)) {
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        if (folderPath == null) {
            folderPath = new File(parentDir, getString(R.string.default_title) + "_"
                    + FileUtils.nextFolderIndex(this, parentDir)).getAbsolutePath();
        }
        File folder = new File(folderPath);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Cannot create " + folder);
        }
        String name = UiUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
        File page = new File(folder, name + ".ing");
        for (int i = 1; page.exists(); i++) {
            page = new File(folder, name + "_" + i + ".ing");
        }
        boolean copied = ImageStats.copyFolder(shot.getAbsolutePath(), page.getAbsolutePath());
        shot.delete();
        if (!copied) {
            throw new IOException("Cannot write " + page);
        }
        return page;
    }
}
