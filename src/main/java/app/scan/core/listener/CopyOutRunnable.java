package app.scan.core.listener;

import com.alvizo.cropdemo.fragment.DocumentFragment;
import com.alvizo.cropdemo.mode.Document;

import java.util.List;

/** Copies the picker's pages ({@code optionPaths}, with their processed images) into the chosen document. */
public class CopyOutRunnable extends CopyInRunnable {
    public CopyOutRunnable(DocumentFragment fragment, Document target) {
        this(fragment, target, DocumentFragment.OPEN_COPY_OUT);
    }

    protected CopyOutRunnable(DocumentFragment fragment, Document target, int what) {
        super(fragment, target, what);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected List<String> sources() {
        return DocumentFragment.thumbnailsOf(fragment);
    }
}
