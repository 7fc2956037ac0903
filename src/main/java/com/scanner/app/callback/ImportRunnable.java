/*
 * Copies a content Uri into destPath, creating the parent directories first, then sends empty
 * message 100 to the handler. If opening, reading or writing fails, the partly written file is
 * deleted and no message is sent. The constructor stores the entity, but run does not read it.
 */
package com.scanner.app.callback;

import android.net.Uri;

import com.alvizo.cropdemo.activity.ShareActivity;
import com.alvizo.cropdemo.mode.Document;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Copies a picked image into the document as a new page, then tells the share screen (message 100). */
public class ImportRunnable implements Runnable {
    private final ShareActivity activity;
    private final Uri source;
    private final String destPath;
    private final ShareActivity.ExportHandler handler;
    private final Document entity;

    public ImportRunnable(ShareActivity activity, Uri source, String destPath, ShareActivity.ExportHandler handler, Document entity) {
        this.activity = activity;
        this.source = source;
        this.destPath = destPath;
        this.handler = handler;
        this.entity = entity;
    }

    @Override
    public void run() {
        File dest = new File(destPath);
        // The mkdirs result is not checked; if the directory is still missing, the
        // FileOutputStream constructor throws and the catch below handles it.
        dest.getParentFile().mkdirs();
        try (InputStream in = activity.getContentResolver().openInputStream(source);
             OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int count;
            // read returns -1 at end of stream, which ends the loop.
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // Removes the half-written file so no broken page remains in the document.
            dest.delete();
            return;
        }
        // Reached only after try-with-resources has closed both streams, so the file is complete
        // when the handler sees 100.
        handler.sendEmptyMessage(100);
    }
}
