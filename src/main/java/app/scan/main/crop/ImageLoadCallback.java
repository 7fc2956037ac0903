package app.scan.main.crop;

import com.alvizo.cropdemo.fragment.CropFragment;

/** Runs when the crop screen's page image is loaded: the screen goes on to find the page corners. */
public class ImageLoadCallback implements Runnable {
    private final CropFragment fragment;

    public ImageLoadCallback(CropFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.isAdded()) {
            fragment.loadImage();
        }
    }
}
