/*
 * Does the file work for the four move and copy runnables, which differ only in message code and
 * source list, and reports one combined result to the fragment's handler.
 */
package doc.scanner.app.listener;

import android.os.Message;

import com.alvizo.cropdemo.fragment.FolderFragment;
import com.alvizo.cropdemo.mode.Document;

import common.image.base.core.stats.ImageStats;

import java.io.File;
import java.util.List;

/**
 * Copies documents into the picked folder, deleting each source when the picker says so, then sends
 * {@code Message(what, success)} to the picker's handler.
 */
public class FolderTransferRunnable implements Runnable {
    public final FolderFragment fragment;
    public final Document target;
    public final int what;
    public final List<String> paths;

    public FolderTransferRunnable(FolderFragment fragment, Document target, int what, List<String> paths) {
        this.fragment = fragment;
        this.target = target;
        this.what = what;
        this.paths = paths;
    }

    @Override
    public void run() {
        // A null or empty list reports failure without touching any file.
        boolean success = paths != null && !paths.isEmpty();
        if (success) {
            for (String path : paths) {
                // Each source keeps its own name inside the target, so /a/scan1 copied into /t
                // gives /t/scan1.
                String dest = target.path + File.separator + new File(path).getName();
                // The non-short-circuit &= still runs every later copy after a failure, and a
                // source is deleted only after its copy succeeded.
                success &= ImageStats.copyFolder(path, dest) && (!fragment.deleteSource || ImageStats.deleteFolder(path));
            }
        }
        fragment.handler.sendMessage(Message.obtain(fragment.handler, what, success));
    }
}
