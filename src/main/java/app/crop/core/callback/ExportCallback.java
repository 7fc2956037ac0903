package app.crop.core.callback;

import app.crop.core.PdfExport;

import java.util.List;

/** Told the files an export wrote, or null when nothing was written; called on the main thread. */
public interface ExportCallback {
    void onComplete(List<PdfExport.OutputFile> outputs);
}
