/*
 * Negative button of the save-crop dialog: dismisses the dialog, then runs the crop screen's back
 * handling through CropActivity.handleBackPress.
 */
package com.scanner.app.callback;

import android.content.DialogInterface;

import com.alvizo.cropdemo.activity.CropActivity;

/** "No" to saving the crop: the crop screen closes unsaved. */
public class WatermarkNoListener implements DialogInterface.OnClickListener {
    private final CropActivity activity;

    public WatermarkNoListener(CropActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        CropActivity.handleBackPress(activity);
    }
}
