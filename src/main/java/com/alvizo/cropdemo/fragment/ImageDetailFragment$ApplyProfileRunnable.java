package com.alvizo.cropdemo.fragment;

public class ImageDetailFragment$ApplyProfileRunnable implements Runnable {
    public final ImageDetailFragment fragment;
    public final int profile;

    public ImageDetailFragment$ApplyProfileRunnable(ImageDetailFragment fragment, int profile) {
        this.fragment = fragment;
        this.profile = profile;
    }

    @Override
    public void run() {
        if (fragment.processor.hasResult()) {
            boolean previewChanged = fragment.processor.isModified() && fragment.processor.hasPreview() && fragment.processor.needsPreviewUpdate();
            if (previewChanged) {
                fragment.processor.loadImage(fragment.getContext(), fragment.processor.getSource(), fragment.processingProfile, new ImageDetailFragment$ApplyProfileDoneRunnable(this));
            } else {
                ImageDetailFragment.applyCorners(fragment);
                ImageDetailFragment.processWithProfile(fragment, profile);
            }
        }
    }
}
