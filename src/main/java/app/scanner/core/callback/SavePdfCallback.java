package app.scanner.core.callback;

import com.alvizo.cropdemo.fragment.Document2Fragment;

/** Hides the progress and tells where the PDF of a page was saved. */
public class SavePdfCallback extends app.scan.core.listener.SavePdfCallback {
    public SavePdfCallback(Document2Fragment fragment) {
        super(fragment);
    }
}
