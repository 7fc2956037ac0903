package app.scan.core.listener;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.alvizo.cropdemo.MainIdentity;

import common.image.base.core.stats.ImageStats;
import scanner.app.core.util.UiUtils;

/** Hides the progress and shares the written PDF. */
public class SharePdfCallback implements MainIdentity.PdfResultHandler {
    protected final Fragment fragment;

    public SharePdfCallback(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(String pdfPath) {
        ImageStats.hideProgress();
        Context context = fragment.getContext();
        if (pdfPath != null && context != null) {
            UiUtils.sharePdf(context, pdfPath);
        }
    }
}
