/*
 * Checks the two asynchronous export calls of PdfExport under Robolectric. Each call ends by
 * calling back with its result, so the tests collect results in lists and poll them with
 * PageFiles.waitFor. createPdf takes document folders or single page files and reports the path of
 * the saved PDF, or null when it finds no page. exportPdf takes page URIs and reports its output
 * files, or null when a page cannot be read.
 */
package app.crop.core;

import static com.alvizo.cropdemo.PageFiles.*;
import static org.junit.Assert.*;

import android.net.Uri;

import com.alvizo.cropdemo.application.BaseApplication;
import com.tom_roush.pdfbox.pdmodel.PDDocument;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PdfExportTest {
    private final List<String> results = new ArrayList<>();

    @Test
    public void writesOneA4PagePerImageOfEveryPathAndNoPdfWithoutPages() throws Exception {
        File first = document(new File(BaseApplication.documentDir), "A", 2);
        // Folder A now has a p2.jpg_thumbnail beside p2.jpg, yet the expected count below is 3
        // (two pages of A plus one of B), so the thumbnail adds no fourth page.
        image(new File(first, "p2.jpg_thumbnail"), "png", 30, 30);
        File second = document(new File(BaseApplication.documentDir), "B", 1);
        // The first entry is a folder and the second a single page file. The expected A.pdf shows
        // that the output is named after the first entry.
        PdfExport.createPdf(RuntimeEnvironment.getApplication(), Arrays.asList(first.getPath(), second.getPath() + "/p1.jpg"), 1, results::add);
        File empty = new File(BaseApplication.documentDir, "Empty");
        assertTrue(empty.mkdirs());
        // The test waits for the first callback before starting the second export, so
        // results.get(0) surely belongs to the first call whatever the thread timing.
        waitFor(() -> results.size() == 1);
        PdfExport.createPdf(RuntimeEnvironment.getApplication(), Collections.singletonList(empty.getPath()), 0, results::add);
        waitFor(() -> results.size() == 2);
        assertEquals(new File(BaseApplication.saveDirectory, "A.pdf").getPath(), results.get(0));
        try (PDDocument pdf = PDDocument.load(new File(results.get(0)))) {
            assertEquals(3, pdf.getNumberOfPages());
            // Page index 1 is the second page. The delta 0.1 absorbs float rounding of the media
            // box.
            assertEquals(BaseApplication.pageHeight, pdf.getPage(1).getMediaBox().getHeight(), 0.1);
        }
        // A folder that holds no page yields a null result rather than an empty PDF.
        assertNull(results.get(1));
    }

    @Test
    public void exportsNothingWhenAPageIsMissing() throws Exception {
        File page = image(new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.png"), "png", 50, 70);
        File gone = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.jpg");
        List<List<PdfExport.OutputFile>> got = new ArrayList<>();
        // gone.jpg is never written, so one unreadable URI makes the whole export report null
        // instead of a partial list.
        PdfExport.exportPdf(RuntimeEnvironment.getApplication(), Arrays.asList(Uri.fromFile(page), Uri.fromFile(gone)), "Bad", new ArrayList<>(), 0, got::add);
        waitFor(() -> got.size() == 1);
        assertNull(got.get(0));
    }
}
