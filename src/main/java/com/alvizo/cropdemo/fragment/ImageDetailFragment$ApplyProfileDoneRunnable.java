package com.alvizo.cropdemo.fragment;

public class ImageDetailFragment$ApplyProfileDoneRunnable implements Runnable {
    public final ImageDetailFragment$ApplyProfileRunnable applyRunnable;

    public ImageDetailFragment$ApplyProfileDoneRunnable(ImageDetailFragment$ApplyProfileRunnable applyRunnable) {
        this.applyRunnable = applyRunnable;
    }

    @Override
    public void run() {
        ImageDetailFragment.applyCorners(applyRunnable.fragment);
        ImageDetailFragment.processWithProfile(applyRunnable.fragment, applyRunnable.profile);
    }
}
