package scanner.app.core.listener;

import com.alvizo.cropdemo.fragment.MainFragment;

import app.scan.core.listener.SharePdfCallback;

/** The PDF of the home screen's selection is written: hide the progress, share the PDF, leave selection mode. */
public class PdfShareCallback extends SharePdfCallback {
    public PdfShareCallback(MainFragment fragment) {
        super(fragment);
    }

    @Override
    public void onResult(String pdfPath) {
        super.onResult(pdfPath);
        ((MainFragment) fragment).refreshSelection();
    }
}
