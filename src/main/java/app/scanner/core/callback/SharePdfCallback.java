package app.scanner.core.callback;

import com.alvizo.cropdemo.fragment.Document2Fragment;

/** Hides the progress and shares the written PDF of a page. */
public class SharePdfCallback extends app.scan.core.listener.SharePdfCallback {
    public SharePdfCallback(Document2Fragment fragment) {
        super(fragment);
    }
}
