package app.scan.core.listener;

import com.alvizo.cropdemo.fragment.DocumentFragment;
import com.alvizo.cropdemo.mode.Document;

import java.util.List;

/** Opens the preview of the pages once the ad gate lets it. */
public class ShowPdfTask implements Runnable {
    private final DocumentFragment.PdfLoadTask task;
    private final List<Document> pages;

    public ShowPdfTask(DocumentFragment.PdfLoadTask task, List<Document> pages) {
        this.task = task;
        this.pages = pages;
    }

    @Override
    public void run() {
        DocumentFragment.PdfLoadTask.callShowPdf(task, pages);
    }
}
