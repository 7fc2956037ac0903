package app.scan.core.listener;

import com.alvizo.cropdemo.fragment.DocumentFragment;
import com.alvizo.cropdemo.mode.Document;

import common.image.base.core.stats.ImageStats;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Copies the picker's page ({@code optionPath}, with its processed image) into the chosen document, deletes the
 * source when the picker moves, and reports to the fragment's result handler.
 */
public class CopyInRunnable implements Runnable {
    protected final DocumentFragment fragment;
    protected final Document target;
    private final int what;

    public CopyInRunnable(DocumentFragment fragment, Document target) {
        this(fragment, target, DocumentFragment.OPEN_COPY_IN);
    }

    protected CopyInRunnable(DocumentFragment fragment, Document target, int what) {
        this.fragment = fragment;
        this.target = target;
        this.what = what;
    }

    protected List<String> sources() {
        return Arrays.asList(fragment.optionPath, fragment.optionPath + ImageStats.THUMBNAIL_SUFFIX);
    }

    @Override
    public void run() {
        boolean done = true;
        for (String source : sources()) {
            File file = new File(source);
            if (done && file.exists()) {
                done &= ImageStats.copyFolder(source, target.path + File.separator + file.getName());
                if (done && fragment.deleteSource) {
                    ImageStats.deleteFolder(source);
                }
            }
        }
        fragment.resultHandler.sendMessage(fragment.resultHandler.obtainMessage(what, done));
    }
}
