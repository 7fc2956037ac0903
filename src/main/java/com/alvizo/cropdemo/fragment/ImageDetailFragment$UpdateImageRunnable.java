package com.alvizo.cropdemo.fragment;

import android.view.View;

public class ImageDetailFragment$UpdateImageRunnable implements Runnable {
    public final ImageDetailFragment fragment;

    public ImageDetailFragment$UpdateImageRunnable(ImageDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.progressBar.setVisibility(View.GONE);
        if (fragment.processor.hasResult()) {
            fragment.photoView.setImageBitmap(fragment.processor.getResult());
            fragment.refreshEditor();
            fragment.saveResult();
        }
    }
}
