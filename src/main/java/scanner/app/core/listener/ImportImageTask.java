/*
 * Runs off the main thread to import one picked image. It reads the image's size, decodes it
 * downsampled by MainIdentity.sampleFor, creates the target folder if needed and writes filePath.
 * The Handler is the only way the caller learns of success; a null decode, an unusable folder or
 * an IOException sends nothing.
 */
package scanner.app.core.listener;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;

import com.alvizo.cropdemo.MainIdentity;
import com.alvizo.cropdemo.fragment.MainFragment;
import com.alvizo.cropdemo.mode.Document;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes a picked image as the first page of a new document: decoded at the size the image quality allows
 * (as the editor reads pages), saved as JPEG, then message 100 to the handler.
 */
public class ImportImageTask implements Runnable {
    public final Context context;
    public final Uri source;
    public final String folder;
    public final String filePath;
    public final Handler handler;
    public final Document document;

    public ImportImageTask(MainFragment fragment, Uri source, String folder, String filePath,
                           MainFragment.ImageSaveHandler handler, Document document) {
        // The application context is kept so the running task holds no reference to the fragment
        // or its activity.
        this.context = fragment.requireContext().getApplicationContext();
        this.source = source;
        this.folder = folder;
        this.filePath = filePath;
        this.handler = handler;
        this.document = document;
    }

    @Override
    public void run() {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // Bounds-only pass: it returns no bitmap but fills outWidth and outHeight, which set
            // the sample size.
            decode(options);
            options.inSampleSize = MainIdentity.sampleFor(options.outWidth, options.outHeight);
            options.inJustDecodeBounds = false;
            // The stream is opened again here, since the first pass used up the first one.
            Bitmap bitmap = decode(options);
            // mkdirs runs only when the folder is not already a directory; if it cannot be
            // created, the task returns without a message.
            if (bitmap == null || (!new File(folder).isDirectory() && !new File(folder).mkdirs())) {
                return;
            }
            try (OutputStream out = new FileOutputStream(filePath)) {
                // The try block closes the stream before the message is sent, so the file is
                // complete when the handler runs.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            handler.sendEmptyMessage(100);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private Bitmap decode(BitmapFactory.Options options) throws IOException {
        // Each call opens its own stream from the content resolver and closes it after decoding.
        try (InputStream in = context.getContentResolver().openInputStream(source)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }
}
