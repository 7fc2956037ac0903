/*
 * Defers opening a folder until an ad closes: it holds the fragment and the folder and calls
 * openFolder with them when onAdClosed fires.
 */
package doc.scanner.app.listener;

import com.alvizo.cropdemo.fragment.FolderFragment;
import com.alvizo.cropdemo.mode.Document;

import promotion.sdk.core.api.ads.AdCloseListener;

/** Opens the folder once the interstitial shown before it closes. */
public class FolderOpenCallback implements AdCloseListener {
    public final FolderFragment fragment;
    public final Document folder;

    public FolderOpenCallback(FolderFragment fragment, Document folder) {
        this.fragment = fragment;
        this.folder = folder;
    }

    @Override
    public void onAdClosed() {
        fragment.openFolder(folder);
    }
}
