package scanner.app.core.listener;

import com.alvizo.cropdemo.fragment.MainFragment;

/** The same as {@link PdfShareCallback}, for the PDF item of the share popup. */
public class PdfShareMenuCallback extends PdfShareCallback {
    public PdfShareMenuCallback(MainFragment fragment) {
        super(fragment);
    }
}
