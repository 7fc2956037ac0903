package com.alvizo.cropdemo;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.alvizo.cropdemo.application.BaseApplication;
import com.alvizo.cropdemo.mode.Document;

import app.crop.core.PdfExport;
import app.crop.core.callback.ExportCallback;

import common.image.base.core.stats.ImageStats;
import ocr.engine.TextRecognizer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

/**
 * The app's engine: one page image at a time (load, crop, process) for the editor screens, and the
 * PDF, image and text exports of documents and pages.
 */
public class MainIdentity extends AndroidViewModel {

    /** Told the path of a written PDF, or null when it could not be written; called on the main thread. */
    public interface PdfResultHandler {
        void onResult(String pdfPath);
    }

    /** The camera's scan mode, handed to ScannerActivity. */
    public int scanMode;

    public MainIdentity(@NonNull Application application) {
        super(application);
    }

    public void initialize() {
    }

    public void reload() {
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
                    Bitmap bitmap = BitmapFactory.decodeFile(ImageStats.imageOf(page.path).getAbsolutePath());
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
