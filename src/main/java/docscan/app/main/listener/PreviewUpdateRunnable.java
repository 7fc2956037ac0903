package docscan.app.main.listener;

import com.alvizo.cropdemo.fragment.ImageDetailFragment;

/** Runs when a page was read again for a new preview: its stored crop applies, then its profile. */
public class PreviewUpdateRunnable implements Runnable {
    private final ImageDetailFragment fragment;

    public PreviewUpdateRunnable(ImageDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.processor.isImageLoaded()) {
            ImageDetailFragment.applyCorners(fragment);
            ImageDetailFragment.processWithProfile(fragment, fragment.processingProfile);
        }
    }
}
