package app.crop.core.listener;

import android.graphics.Bitmap;

import com.alvizo.cropdemo.application.BaseApplication;
import com.alvizo.cropdemo.fragment.PDFBrowseFragment;

import java.io.File;

/** Takes the image of the preview's pages and saves it (then shares or reports it, as {@code what} says). */
public class BitmapReadyCallback {
    private final PDFBrowseFragment fragment;
    private final int what;

    public BitmapReadyCallback(PDFBrowseFragment fragment, int what) {
        this.fragment = fragment;
        this.what = what;
    }

    public void onBitmapReady(Bitmap bitmap) {
        new File(BaseApplication.saveDirectory).mkdirs();
        new Thread(new PDFBrowseFragment.BitmapSaver(fragment, bitmap, what)).start();
    }
}
