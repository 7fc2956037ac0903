package com.alvizo.cropdemo;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.exifinterface.media.ExifInterface;
import androidx.lifecycle.AndroidViewModel;

import com.alvizo.cropdemo.application.BaseApplication;
import com.alvizo.cropdemo.mode.Document;

import app.crop.core.PdfExport;
import app.crop.core.callback.ExportCallback;

import app.scan.main.processing.ImageProcessing;
import common.image.base.core.stats.ImageStats;
import docscan.app.geometry.Corners;
import docscan.app.geometry.CropData;
import ocr.engine.TextRecognizer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's engine: one page image at a time (load, crop, process) for the editor screens, and the
 * PDF, image and text exports of documents and pages.
 */
public class MainIdentity extends AndroidViewModel {

    /** Told the path of a written PDF, or null when it could not be written; called on the main thread. */
    public interface PdfResultHandler {
        void onResult(String pdfPath);
    }

    /** What the engine found in a loaded page image. */
    public static class ImageInfo {
        /** The page as detected in the image, in the image's own pixels. */
        public final Corners detected;

        public ImageInfo(Corners detected) {
            this.detected = detected;
        }
    }

    /** One worker for every engine: page jobs run one after the other. */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    /** The camera's scan mode, handed to ScannerActivity. */
    public int scanMode;
    /** The page file the engine works on. */
    public String imagePath;
    /** How the loaded page is cut: shared with the crop screen. */
    public CropData cropData;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Uri source;
    private int sourceWidth;
    private int sourceHeight;
    private int sampleSize = 1;
    private volatile Bitmap image;
    private ImageInfo imageInfo;
    private volatile Bitmap result;
    private volatile boolean modified;

    public MainIdentity(@NonNull Application application) {
        super(application);
    }

    /** Makes the camera's capture directory and starts with no page loaded. */
    public void initialize() {
        new File(BaseApplication.imageDir).mkdirs();
        release();
    }

    /** Drops the loaded page, so the next load reads the file again. */
    public void reload() {
        release();
    }

    // ---- the page image engine: jobs run on the worker, callbacks on the main thread

    /** The largest power-of-two reduction that keeps the long edge at least maxImageSize and the short one minImageSize. */
    public static int sampleFor(int width, int height) {
        int longEdge = Math.max(width, height);
        int shortEdge = Math.min(width, height);
        int sample = 1;
        while (longEdge / (sample * 2) >= BaseApplication.maxImageSize && shortEdge / (sample * 2) >= BaseApplication.minImageSize) {
            sample *= 2;
        }
        return sample;
    }

    private void post(Runnable done) {
        if (done != null) {
            mainHandler.post(done);
        }
    }

    /** Tells the crop screen that a page job failed. */
    private void fail() {
        Context context = getApplication();
        context.sendBroadcast(new Intent("crop_error").setPackage(context.getPackageName()));
    }

    /** Reads the page image, restores its stored crop settings and renders it with {@code profile}. */
    public void loadImage(Context context, final Uri uri, final int profile, final Runnable done) {
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                Context app = getApplication();
                String path = uri.getPath();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                decode(path, options);
                int width = options.outWidth;
                int height = options.outHeight;
                int sample = sampleFor(width, height);
                options = new BitmapFactory.Options();
                options.inSampleSize = sample;
                Bitmap decoded = decode(path, options);
                if (decoded == null) {
                    resetSource();
                    resetResult();
                    fail();
                    post(done);
                    return;
                }
                CropData data = new CropData(decoded.getWidth(), decoded.getHeight());
                data.orientation = ImageStats.getOrientation(app, path);
                if (data.orientation < 0) {
                    data.orientation = exifRotation(path);
                }
                data.flags = ImageStats.getFlags(app, path);
                data.corners = ImageStats.getCorners(app, path);
                source = uri;
                imagePath = path;
                sourceWidth = width;
                sourceHeight = height;
                sampleSize = sample;
                cropData = data;
                imageInfo = null;
                image = decoded;
                result = ImageProcessing.render(decoded, data, profile);
                modified = true;
                post(done);
            }
        });
    }

    private static Bitmap decode(String path, BitmapFactory.Options options) {
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    private static int exifRotation(String path) {
        try {
            return new ExifInterface(path).getRotationDegrees();
        } catch (IOException e) {
            return 0;
        }
    }

    public boolean isImageLoaded() {
        return image != null;
    }

    /** Finds the page in the loaded image and gives the crop data corners: the stored ones, else the detected ones. */
    public void prepareCropData(Context context, final Runnable done) {
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap loaded = image;
                if (loaded == null) {
                    fail();
                    return;
                }
                Corners detected = ImageProcessing.detectPage(loaded);
                imageInfo = new ImageInfo(detected);
                if (!cropData.fits(cropData.corners)) {
                    cropData.corners = detected;
                }
                post(done);
            }
        });
    }

    /**
     * Lets the corners of {@code data} cut the page, which keeps {@code profile} from now; a bad quad fails. The
     * caller renders and writes the cut page (ImageProcessing.process).
     */
    public void applyCrop(Context context, final CropData data, final int profile, final Runnable done) {
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                if (image == null || !data.fits(data.corners) || !ImageProcessing.isConvex(data.corners.points)) {
                    fail();
                    return;
                }
                data.flags |= CropData.FLAG_CROP;
                ImageStats.saveProfile(getApplication(), imagePath, profile);
                post(done);
            }
        });
    }

    /** Renders the loaded page again with {@code profile}. */
    public void processImage(Context context, final int profile, final Runnable done) {
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap loaded = image;
                if (loaded != null) {
                    result = ImageProcessing.render(loaded, cropData, profile);
                    modified = true;
                }
                post(done);
            }
        });
    }

    public CropData getCropData() {
        return cropData;
    }

    /** The loaded page image, as read (not turned or cut). */
    public Bitmap getImage() {
        return image;
    }

    public ImageInfo getImageInfo() {
        return imageInfo;
    }

    /** The rendered page. */
    public Bitmap getResult() {
        return result;
    }

    public boolean hasResult() {
        return result != null;
    }

    /** Whether a page was rendered since the last reset. */
    public boolean isModified() {
        return modified;
    }

    /** Whether the loaded image is a reduced preview of a larger file. */
    public boolean hasPreview() {
        return image != null && sampleSize > 1;
    }

    /** Whether the image size settings now call for another reduction of the file than the loaded one. */
    public boolean needsPreviewUpdate() {
        return image != null && sampleFor(sourceWidth, sourceHeight) != sampleSize;
    }

    public Uri getSource() {
        return source;
    }

    public void resetResult() {
        result = null;
        modified = false;
    }

    public void resetSource() {
        image = null;
        source = null;
        cropData = null;
        imageInfo = null;
        sampleSize = 1;
    }

    /** The stored flags, less the crop when the stored corners do not fit the loaded image. */
    public int resolveFlags(Context context, String path, int flags) {
        if ((flags & CropData.FLAG_CROP) != 0) {
            Corners corners = ImageStats.getCorners(context, path);
            if (cropData == null || !cropData.fits(corners)) {
                flags &= ~CropData.FLAG_CROP;
            }
        }
        return flags;
    }

    /** Drops the loaded page and its rendering. */
    public void release() {
        resetResult();
        resetSource();
    }

    /** Writes one PDF of a document's pages (or of one page). Mode 0 writes it to the cache, 1 to the save directory. */
    public static void createPdf(Context context, String path, int mode, PdfResultHandler handler) {
        createPdf(context, Collections.singletonList(path), mode, handler);
    }

    /** Writes one PDF of the pages of every document or page in {@code paths}. */
    public static void createPdf(Context context, List<String> paths, int mode, PdfResultHandler handler) {
        PdfExport.createPdf(context, paths, mode, handler);
    }

    /** Writes one PDF named {@code name} of the page images, adds it to {@code outputs} and hands them to the callback. */
    public static void exportPdf(Context context, List<Uri> pages, String name, List<PdfExport.OutputFile> outputs, int mode,
                                 ExportCallback callback) {
        PdfExport.exportPdf(context, pages, name, outputs, mode, callback);
    }

    /** Copies the page images of a document (or one page) into the save directory, then messages the handler. */
    public static void exportImages(String path, Handler handler) {
        PdfExport.exportImages(path, handler);
    }

    /** Recognizes the text of the pages of each document into the text directory, then messages the handler. */
    public static void extractText(Context context, List<String> paths, Handler handler) {
        new Thread(() -> {
            for (String path : paths) {
                StringBuilder text = new StringBuilder();
                for (Document page : ImageStats.listPages(path)) {
                    Bitmap bitmap = decode(ImageStats.imageOf(page.path).getAbsolutePath(), null);
                    if (bitmap != null) {
                        text.append(TextRecognizer.recognize(bitmap)).append('\n');
                    }
                }
                File out = new File(BaseApplication.textDir, new File(path).getName() + ".txt");
                try (Writer writer = new OutputStreamWriter(new FileOutputStream(out), StandardCharsets.UTF_8)) {
                    writer.write(text.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            handler.sendEmptyMessage(0);
        }).start();
    }
}
