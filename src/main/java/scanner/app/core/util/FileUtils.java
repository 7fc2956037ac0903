package scanner.app.core.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.alvizo.cropdemo.R;
import com.alvizo.cropdemo.mode.Document;

import common.image.base.core.stats.ImageStats;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** File helpers of documents and pages. */
public final class FileUtils {
    private FileUtils() {
    }

    /** The next free N for a new document named {@code <default_title>_N} in {@code parentDir}. */
    public static int nextFolderIndex(Context context, String parentDir) {
        String prefix = context.getString(R.string.default_title) + "_";
        int index = 1;
        while (new File(parentDir, prefix + index).exists()) {
            index++;
        }
        return index;
    }

    /** Renames a file or directory; false when the target exists or the rename fails. */
    public static boolean renameFile(String fromPath, String toPath) {
        File to = new File(toPath);
        return !to.exists() && new File(fromPath).renameTo(to);
    }

    public static boolean delete(Context context, Uri uri) {
        return new File(uri.getPath()).delete();
    }

    /**
     * Writes a page's processed image to {@code <page>_thumbnail} (through a temporary file, so that readers never
     * see it half written), tells the screens that show it to reload ({@code update_ui}), then runs {@code done} (if
     * any) on this thread.
     */
    public static void saveBitmap(Context context, Document document, Bitmap bitmap, Runnable done) {
        File page = new File(document.path);
        File temp = new File(page.getParentFile(), "." + page.getName() + ImageStats.THUMBNAIL_SUFFIX);
        try (OutputStream out = new FileOutputStream(temp)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        temp.renameTo(new File(document.path + ImageStats.THUMBNAIL_SUFFIX));
        if (context != null) {
            context.sendBroadcast(new Intent("update_ui"));
        }
        if (done != null) {
            done.run();
        }
    }
}
