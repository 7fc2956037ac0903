/*
 * Positive button of the save-crop dialog: it dismisses the dialog, then saves through
 * CropActivity.saveCrop. The save runs only while the crop fragment is still added to its
 * activity; otherwise only the dialog closes.
 */
package com.scanner.app.callback;

import android.content.DialogInterface;

import com.alvizo.cropdemo.activity.CropActivity;
import com.alvizo.cropdemo.fragment.CropFragment;

/** "Yes" to saving the crop on leaving the crop screen. */
public class WatermarkYesListener implements DialogInterface.OnClickListener {
    private final CropActivity activity;
    private final CropFragment fragment;

    public WatermarkYesListener(CropActivity activity, CropFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (fragment.isAdded()) {
            CropActivity.saveCrop(activity);
        }
    }
}
