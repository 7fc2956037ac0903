package scanner.app.core.listener;

import android.content.Context;

import com.alvizo.cropdemo.MainIdentity;
import com.alvizo.cropdemo.fragment.MainFragment;

import common.image.base.core.stats.ImageStats;
import scanner.app.core.util.UiUtils;

/** The PDF of the selection is written: hide the progress, share the PDF, leave selection mode. */
public class PdfShareCallback implements MainIdentity.PdfResultHandler {
    public final MainFragment fragment;

    public PdfShareCallback(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(String pdfPath) {
        ImageStats.hideProgress();
        Context context = fragment.getContext();
        if (pdfPath != null && context != null) {
            UiUtils.sharePdf(context, pdfPath);
        }
        fragment.refreshSelection();
    }
}
