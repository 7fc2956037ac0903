package com.scanner.app.callback;

import com.alvizo.cropdemo.activity.ShareActivity;

import app.crop.core.PdfExport;
import app.crop.core.callback.ExportCallback;
import common.image.base.core.stats.ImageStats;
import com.scanner.app.util.ShareUtils;

import java.util.List;

/** The shared PDF is written: the progress closes, the PDF goes to the share sheet, the list may be read again. */
public class ShareResultListener implements ExportCallback {
    private final ShareActivity activity;
    private final boolean refreshFolder;

    public ShareResultListener(ShareActivity activity, boolean refreshFolder) {
        this.activity = activity;
        this.refreshFolder = refreshFolder;
    }

    @Override
    public void onComplete(List<PdfExport.OutputFile> outputs) {
        ImageStats.hideProgress();
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (outputs != null && !outputs.isEmpty()) {
            ShareUtils.share(activity, outputs.get(0).path, outputs.get(0).mimeType);
        }
        if (refreshFolder) {
            ShareActivity.refreshFragment(activity);
        }
    }
}
