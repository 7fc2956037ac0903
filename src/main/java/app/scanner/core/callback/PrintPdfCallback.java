package app.scanner.core.callback;

import com.alvizo.cropdemo.fragment.Document2Fragment;
import com.alvizo.cropdemo.mode.Document;

import app.scan.core.listener.PrintCallback;

/** Hides the progress and prints the written PDF of a page. */
public class PrintPdfCallback extends PrintCallback {
    public PrintPdfCallback(Document2Fragment fragment, Document page) {
        super(fragment, page);
    }
}
