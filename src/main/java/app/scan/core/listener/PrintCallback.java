package app.scan.core.listener;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.alvizo.cropdemo.MainIdentity;
import com.alvizo.cropdemo.mode.Document;

import common.image.base.core.stats.ImageStats;
import scanner.app.core.util.UiUtils;

/** Hides the progress and hands the written PDF of the document to Android's print framework. */
public class PrintCallback implements MainIdentity.PdfResultHandler {
    protected final Fragment fragment;
    protected final Document document;

    public PrintCallback(Fragment fragment, Document document) {
        this.fragment = fragment;
        this.document = document;
    }

    @Override
    public void onResult(String pdfPath) {
        ImageStats.hideProgress();
        Context context = fragment.getContext();
        if (pdfPath != null && context != null) {
            UiUtils.printPdf(context, pdfPath);
        }
    }
}
