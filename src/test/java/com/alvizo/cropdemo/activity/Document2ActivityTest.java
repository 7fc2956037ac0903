/*
 * Drives Document2Activity on a "Letter" folder of two JPEG pages, where p2 also has a thumbnail,
 * and waits until the fragment's adapter lists both pages. The tests work through the PageFiles
 * helpers: taps and popup-menu picks on recycler items, then checks on started intents, toasts,
 * files on disk and PDF page counts. forgetShareRoots runs first because FileProvider caches roots
 * that name an earlier test's data directory. The last two tests pause after a tap so the
 * background result is still queued when a reload or the fragment's removal happens.
 */
package com.alvizo.cropdemo.activity;

import static com.alvizo.cropdemo.PageFiles.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.SimpleItemAnimator;

import com.alvizo.cropdemo.R;
import com.alvizo.cropdemo.application.BaseApplication;
import com.alvizo.cropdemo.fragment.Document2Fragment;
import com.alvizo.cropdemo.fragment.DocumentFragment;
import com.alvizo.cropdemo.mode.Document;

import common.image.base.core.stats.ImageStats;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class Document2ActivityTest {
    private File doc;
    private Document2Activity activity;
    private Document2Fragment fragment;

    @Before
    public void setUp() throws Exception {
        forgetShareRoots();
        doc = document(new File(BaseApplication.documentDir), "Letter", 2);
        image(new File(doc, "p2.jpg_thumbnail"), "jpg", 80, 120);
        Intent intent = new Intent().putExtra("folderPath", doc.getPath()).putExtra("modifyTime", 42L);
        activity = Robolectric.buildActivity(Document2Activity.class, intent).setup().get();
        fragment = activity.fragment;
        // Waiting for two items ensures the folder scan has finished before any test touches the
        // list.
        waitFor(() -> fragment.adapter != null && fragment.adapter.getItemCount() == 2);
    }

    private String[] names() {
        // The names come from the fragment's current document list, so they follow reloads and
        // sorting.
        return fragment.getDocuments().stream().map(d -> d.title).toArray(String[]::new);
    }

    private String title() {
        return activity.titleView.getText().toString();
    }

    @Test
    public void showsThePagesAndOpensTheEditorAtOne() throws Exception {
        assertEquals("Letter", title());
        assertArrayEquals(new String[]{"p1.jpg", "p2.jpg"}, names());
        item(fragment.recyclerView, 1).performClick();
        Intent intent = started();
        assertEquals(EditImageActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("position", -1));
        ArrayList<Uri> uris = intent.getParcelableArrayListExtra("uris");
        // The editor gets the page file p2.jpg, not its thumbnail, at the tapped position 1.
        assertEquals(Uri.fromFile(new File(doc, "p2.jpg")), uris.get(1));

        File renamed = new File(BaseApplication.documentDir, "Letter 2");
        // The folder is renamed on disk before the result arrives, so the reload under the new
        // path finds the pages.
        assertTrue(doc.renameTo(renamed));
        // The result carries newFolder. The title switches to the new folder's name and the list
        // reloads with paths under it.
        shadowOf(activity).receiveResult(intent, 20, new Intent().putExtra("newFolder", renamed.getPath()));
        assertEquals("Letter 2", title());
        waitFor(() -> fragment.getDocuments().get(0).path.startsWith(renamed.getPath()));
    }

    @Test
    public void pageMenuSharesAndSavesThePageAsPdfOrImage() throws Exception {
        // Rename is not offered for a page, so menu returns false, but the popup stays shown and
        // the next pick uses it.
        assertFalse(menu(fragment.recyclerView, 0, R.id.rename));
        pick(R.id.share_pdf);
        // The started intent wraps the share intent. fileOf maps its content URI back to the
        // cached PDF, which holds one page.
        assertEquals(1, pdfPages(fileOf(shared().getParcelableExtra(Intent.EXTRA_STREAM))));
        menu(fragment.recyclerView, 1, R.id.save_pdf);
        // The saved PDF is named after the page file, p2.pdf, in the save directory.
        File pdf = new File(BaseApplication.saveDirectory, "p2.pdf");
        assertEquals(activity.getString(R.string.a_msg_dlg_save_pdf_to, pdf.getPath()), toastAfterProgress());
        assertEquals(1, pdfPages(pdf));
        menu(fragment.recyclerView, 1, R.id.share_image);
        ArrayList<Uri> uris = shared().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, uris.size());
        // Sharing an image sends the page's thumbnail, not p2.jpg.
        assertEquals(new File(doc, "p2.jpg_thumbnail"), fileOf(uris.get(0)));
        menu(fragment.recyclerView, 1, R.id.save_image);
        waitFor(() -> activity.getString(R.string.a_msg_dlg_save_ocr_text, BaseApplication.saveDirectory).equals(toast()) && progressGone());
        // The saved image is named after the document and the 1-based page number. Only the chosen
        // page is written, so Letter_1.jpg must be absent.
        assertTrue(new File(BaseApplication.saveDirectory, "Letter_2.jpg").exists());
        assertFalse(new File(BaseApplication.saveDirectory, "Letter_1.jpg").exists());
    }

    @Test
    public void pageMenuMovesAndCopiesThroughTheDocumentPicker() throws Exception {
        menu(fragment.recyclerView, 0, R.id.move);
        Intent move = started();
        assertEquals(MoveCopyDocumentActivity.class.getName(), move.getComponent().getClassName());
        // Move and copy both open MoveCopyDocumentActivity and differ only in openType and
        // deleteSource.
        assertEquals(DocumentFragment.OPEN_MOVE_IN, move.getIntExtra("openType", -1));
        assertEquals(new File(doc, "p1.jpg").getPath(), move.getStringExtra("optionPath"));
        assertTrue(move.getBooleanExtra("deleteSource", false));
        menu(fragment.recyclerView, 0, R.id.copy);
        Intent copy = started();
        assertEquals(DocumentFragment.OPEN_COPY_IN, copy.getIntExtra("openType", -1));
        // Each default is the opposite of the expected value, so a missing extra fails the check.
        assertFalse(copy.getBooleanExtra("deleteSource", true));
    }

    @Test
    public void pageMenuPrintsPreviewsAndDeletes() throws Exception {
        menu(fragment.recyclerView, 0, R.id.print);
        // Printing first writes the page as a PDF named after it into the cache directory.
        File pdf = new File(activity.getCacheDir(), "p1.pdf");
        waitFor(() -> pdf.exists() && progressGone());
        menu(fragment.recyclerView, 0, R.id.share);
        Intent preview = started();
        assertEquals(PDFBrowseActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("Letter", preview.getStringExtra("title"));
        // The preview gets the document's title and only the one chosen page.
        assertEquals(1, preview.<Document>getParcelableArrayListExtra("folderEntities").size());
        menu(fragment.recyclerView, 1, R.id.delete);
        confirm();
        waitFor(() -> fragment.getDocuments().size() == 1);
        // Deleting a page removes its thumbnail as well.
        assertFalse(new File(doc, "p2.jpg").exists() || new File(doc, "p2.jpg_thumbnail").exists());
    }

    @Test
    public void sortsFromTheTitleBar() throws Exception {
        // p1 is cut to 100 zero bytes, below the JPEG p2, so size order puts p2 first and name
        // order puts p1 back in front.
        Files.write(new File(doc, "p1.jpg").toPath(), new byte[100]);
        activity.findViewById(R.id.tv_sort).performClick();
        pick(R.id.sort_size);
        waitFor(() -> names()[0].equals("p2.jpg"));
        activity.findViewById(R.id.tv_sort).performClick();
        pick(R.id.sort_name);
        waitFor(() -> names()[0].equals("p1.jpg"));
    }

    @Test
    public void selectsPagesAndDeletesThem() throws Exception {
        item(fragment.recyclerView, 0).performLongClick();
        assertEquals(View.VISIBLE, activity.editBar.getVisibility());
        // A long press enters selection mode without selecting the pressed page, so the count
        // starts at 0.
        assertEquals("0 / 2", title());
        item(fragment.recyclerView, 1).performClick();
        assertEquals("1 / 2", title());
        activity.findViewById(R.id.tv_select_all).performClick();
        assertEquals("2 / 2", title());
        activity.findViewById(R.id.tv_delete_pages).performClick();
        confirm();
        waitFor(() -> fragment.getDocuments().isEmpty());
        // Deleting every page empties the folder on disk. The title returns to the folder name and
        // the edit bar hides.
        assertEquals(0, doc.list().length);
        assertEquals("Letter", title());
        assertEquals(View.GONE, activity.editBar.getVisibility());
    }

    @Test
    public void reloadsOnUpdateBroadcast() throws Exception {
        image(new File(doc, "p3.jpg"), "jpg", 40, 60);
        // The "update_ui" broadcast makes the screen rescan the folder and pick up p3.
        activity.sendBroadcast(new Intent("update_ui"));
        waitFor(() -> fragment.getDocuments().size() == 3);
        // Change animations are off on the list after the reload.
        assertFalse(((SimpleItemAnimator) fragment.recyclerView.getItemAnimator()).getSupportsChangeAnimations());
    }

    /** Taps the second page and lets its background work end, its result still queued on the main thread. */
    private void tapPageAndWaitInBackground() throws Exception {
        item(fragment.recyclerView, 1).performClick();
        // The loop polls up to 1000 times 5 ms for imageUris to hold both pages, then waits 100 ms
        // for the background task to end. The main looper is never idled, so the task's result
        // stays queued.
        for (int i = 0; i < 1000 && (fragment.imageUris == null || fragment.imageUris.size() < 2); i++) Thread.sleep(5);
        Thread.sleep(100);
    }

    @Test
    public void editorGetsThePagesOfItsUrisWhenAReloadLandsMeanwhile() throws Exception {
        tapPageAndWaitInBackground();
        image(new File(doc, "p3.jpg"), "jpg", 40, 60);
        // Three pages are set while the tap's result is still queued. The editor still gets the
        // two pages captured for its URIs, so pages and URIs stay the same length.
        fragment.setDocuments(ImageStats.listPages(doc.getPath()));
        Intent intent = started();
        assertEquals(2, intent.getParcelableArrayListExtra("folderEntities").size());
        assertEquals(2, intent.getParcelableArrayListExtra("uris").size());
    }

    @Test
    public void leavingBeforeTheEditorOpensStartsNothing() throws Exception {
        tapPageAndWaitInBackground();
        // commitNow removes the fragment at once. Idling then runs the queued result, which must
        // start nothing for a fragment that is gone.
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
