package app.scan.core.listener;

import com.alvizo.cropdemo.fragment.DocumentFragment;
import com.alvizo.cropdemo.mode.Document;

/** Opens the document once the ad gate lets it. */
public class OpenDocumentTask implements Runnable {
    private final DocumentFragment fragment;
    private final int position;
    private final Document document;

    public OpenDocumentTask(DocumentFragment fragment, int position, Document document) {
        this.fragment = fragment;
        this.position = position;
        this.document = document;
    }

    @Override
    public void run() {
        DocumentFragment.callOpenDocument(fragment, position, document);
    }
}
