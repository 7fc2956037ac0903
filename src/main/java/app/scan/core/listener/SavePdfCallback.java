package app.scan.core.listener;

import android.content.Context;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.alvizo.cropdemo.MainIdentity;
import com.alvizo.cropdemo.R;

import common.image.base.core.stats.ImageStats;

/** Hides the progress and tells where the PDF was saved. */
public class SavePdfCallback implements MainIdentity.PdfResultHandler {
    protected final Fragment fragment;

    public SavePdfCallback(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(String pdfPath) {
        ImageStats.hideProgress();
        Context context = fragment.getContext();
        if (pdfPath != null && context != null) {
            Toast.makeText(context, context.getString(R.string.a_msg_dlg_save_pdf_to, pdfPath), Toast.LENGTH_LONG).show();
        }
    }
}
