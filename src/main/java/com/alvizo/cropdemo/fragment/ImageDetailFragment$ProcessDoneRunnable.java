package com.alvizo.cropdemo.fragment;

public class ImageDetailFragment$ProcessDoneRunnable implements Runnable {
    public final ImageDetailFragment$ProcessRunnable processRunnable;

    public ImageDetailFragment$ProcessDoneRunnable(ImageDetailFragment$ProcessRunnable processRunnable) {
        this.processRunnable = processRunnable;
    }

    @Override
    public void run() {
        ImageDetailFragment.applyProfile(processRunnable.fragment, processRunnable.context);
        ImageDetailFragment.processWithProfile(processRunnable.fragment, processRunnable.fragment.processingProfile);
    }
}
