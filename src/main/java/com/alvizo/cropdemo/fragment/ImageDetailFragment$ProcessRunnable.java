package com.alvizo.cropdemo.fragment;

import android.content.Context;

public class ImageDetailFragment$ProcessRunnable implements Runnable {
    public final ImageDetailFragment fragment;
    public final Context context;

    public ImageDetailFragment$ProcessRunnable(ImageDetailFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public void run() {
        if (fragment.processor.hasResult()) {
            boolean previewChanged = fragment.processor.isModified() && fragment.processor.hasPreview() && fragment.processor.needsPreviewUpdate();
            if (previewChanged) {
                fragment.processor.loadImage(fragment.getContext(), fragment.processor.getSource(), fragment.processingProfile, new ImageDetailFragment$ProcessDoneRunnable(this));
            } else {
                ImageDetailFragment.applyProfile(this.fragment, context);
                ImageDetailFragment.processWithProfile(this.fragment, fragment.processingProfile);
            }
        }
    }
}
