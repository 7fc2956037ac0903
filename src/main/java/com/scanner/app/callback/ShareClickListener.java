package com.scanner.app.callback;

import android.view.View;

import com.alvizo.cropdemo.R;
import com.alvizo.cropdemo.activity.ShareActivity;

/** The share screen's title bar: back, the share menu (OK), share as one PDF, share as images. */
public class ShareClickListener implements View.OnClickListener {
    private final ShareActivity activity;

    public ShareClickListener(ShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_back) {
            activity.onBackPressed();
        } else if (id == R.id.iv_ok) {
            ShareActivity.showShareMenu(activity);
        } else if (id == R.id.iv_share_pdf) {
            ShareActivity.sharePdfAction(activity);
        } else if (id == R.id.iv_share_image) {
            ShareActivity.shareImages(activity);
        }
    }
}
