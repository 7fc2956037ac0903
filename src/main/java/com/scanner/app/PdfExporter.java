package com.scanner.app;

import android.app.Activity;
import android.net.Uri;

import com.scanner.app.callback.ShareResultListener;

import app.crop.core.PdfExport;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The share screen's PDF: the pages, written by the app's PDF writer as {@code <document name>.pdf}. */
public final class PdfExporter {
    private PdfExporter() {
    }

    public static void export(Activity activity, String folderPath, List<Uri> pages, int mode, ShareResultListener listener) {
        PdfExport.exportPdf(activity, pages, new File(folderPath).getName(), new ArrayList<PdfExport.OutputFile>(), mode, listener);
    }
}
