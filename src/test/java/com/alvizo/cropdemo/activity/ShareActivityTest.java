/*
 * Drives the page-sharing screen under Robolectric against a real document folder on disk. Setup
 * builds a two-page document named Bills with a processed thumbnail for its first page, then
 * launches the activity with the folder path and that folder's page list. Each test ticks pages
 * through the list, presses a share or import control, and reads the outgoing intent through the
 * shared helpers. Together they check that ticked pages become one PDF or a list of image URIs,
 * that a gallery pick is copied in and opened in the editor, and that a missing document closes
 * the screen.
 */
package com.alvizo.cropdemo.activity;

import static com.alvizo.cropdemo.PageFiles.document;
import static com.alvizo.cropdemo.PageFiles.fileOf;
import static com.alvizo.cropdemo.PageFiles.forgetShareRoots;
import static com.alvizo.cropdemo.PageFiles.image;
import static com.alvizo.cropdemo.PageFiles.item;
import static com.alvizo.cropdemo.PageFiles.pdfPages;
import static com.alvizo.cropdemo.PageFiles.pick;
import static com.alvizo.cropdemo.PageFiles.shared;
import static com.alvizo.cropdemo.PageFiles.started;
import static com.alvizo.cropdemo.PageFiles.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.alvizo.cropdemo.R;
import com.alvizo.cropdemo.application.BaseApplication;
import com.alvizo.cropdemo.fragment.MainFragmentTest;
import com.alvizo.cropdemo.mode.Document;
import com.scanner.app.fragment.ShareFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import common.image.base.core.stats.ImageStats;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    private File folder;
    private ShareActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        // Reset first, before any file of this test is written or shared, so no state from an
        // earlier test carries over.
        forgetShareRoots();
        folder = document(new File(BaseApplication.documentDir), "Bills", 2);
        // Only page 1 gets a p1.jpg_thumbnail; the first test expects the image share to send this
        // file in place of p1.jpg, while page 2 still goes out as its raw p2.jpg.
        image(new File(folder, "p1.jpg_thumbnail"), "jpg", 80, 120);
        // Both extras are needed: the folder path, which yields the title "Bills", and the page
        // list from ImageStats.listPages. The last test shows that the activity finishes at once
        // without them.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra("folderPath", folder.getPath())
                .putParcelableArrayListExtra("folderEntities", ImageStats.listPages(folder.getPath()));
        // setup() runs create, start and resume, so the list is laid out and its rows can be
        // clicked when each test begins.
        activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        list = activity.findViewById(R.id.rv_pages);
    }

    /**
     * After the click the main looper is drained, so anything the click posted runs before the
     * test reads the shared or started intent.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tickedPagesAreSharedAsOnePdfOrAsImages() throws Exception {
        assertEquals("Bills", activity.titleView.getText().toString());
        // Clicking the first row ticks it, so the PDF below holds one page of the two.
        item(list, 0).performClick();
        click(R.id.iv_share_pdf);
        Intent pdf = shared();
        assertEquals("application/pdf", pdf.getType());
        File file = fileOf(pdf.getParcelableExtra(Intent.EXTRA_STREAM));
        // The PDF is named after the document title.
        assertEquals("Bills.pdf", file.getName());
        assertEquals(1, pdfPages(file));

        // The tick from above is still in place, so the image share carries one URI, and it is the
        // thumbnail file rather than p1.jpg.
        click(R.id.iv_share_image);
        ArrayList<Uri> images = shared().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, images.size());
        assertEquals(new File(folder, "p1.jpg_thumbnail"), fileOf(images.get(0)));
    }

    @Test
    public void aTapOnThePagesCheckBoxTicksIt() throws Exception {
        // Ticks the second page through its check box rather than through the row; page 2 has no
        // thumbnail, so the raw p2.jpg is sent.
        item(list, 1).findViewById(R.id.check_box).performClick();
        click(R.id.iv_share_image);
        ArrayList<Uri> images = shared().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, images.size());
        assertEquals(new File(folder, "p2.jpg"), fileOf(images.get(0)));
    }

    @Test
    public void shareMenuTakesEveryPageWhenNoneIsTicked() throws Exception {
        // With nothing ticked, the confirm button's menu shares both pages in the PDF.
        click(R.id.iv_ok);
        pick(R.id.share_pdf);
        assertEquals(2, pdfPages(fileOf(shared().getParcelableExtra(Intent.EXTRA_STREAM))));

        // a long press ticks the page and opens the menu for it
        item(list, 1).performLongClick();
        pick(R.id.share_image);
        ArrayList<Uri> images = shared().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, images.size());
        assertEquals(new File(folder, "p2.jpg"), fileOf(images.get(0)));
    }

    @Test
    @Config(shadows = MainFragmentTest.ScanningMediaScanner.class)
    public void galleryImageBecomesAPageOfTheDocumentAndOpensInTheEditor() throws Exception {
        // The picked picture is a 30x20 PNG in the cache directory, outside the document folder.
        File picture = image(new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.png"), "png", 30, 20);
        // The import button starts a content picker for result with ShareFragment.REQUEST_IMPORT,
        // and the test answers that request itself below.
        click(R.id.tv_import);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ShareFragment.REQUEST_IMPORT, pick.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());

        // Returns the file URI as RESULT_OK. The scanner shadow set in @Config calls the
        // completion listener at once, so the import can complete.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The import finishes asynchronously, so the test polls until the list grows from two
        // pages to three.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        // The copied page is found by its .ing suffix. Its bytes must equal the picked PNG's bytes
        // exactly, so the copy is stored unchanged.
        File[] imported = folder.listFiles((dir, name) -> name.endsWith(".ing"));
        assertEquals(1, imported.length);
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(imported[0].toPath()));
        // After the import, the editor opens on the new page: entry 0 of its folderEntities is the
        // copied file.
        Intent editor = started();
        assertEquals(EditImageActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(imported[0].getPath(), editor.<Document>getParcelableArrayListExtra("folderEntities").get(0).path);
    }

    @Test
    public void withoutADocumentTheScreenCloses() {
        // The intent carries no extras. setup still runs, and by its end the activity must already
        // be finishing.
        ShareActivity empty = Robolectric.buildActivity(ShareActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)).setup().get();
        assertTrue(empty.isFinishing());
    }
}
