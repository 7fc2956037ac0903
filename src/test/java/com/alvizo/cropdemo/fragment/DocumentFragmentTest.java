/*
 * Exercises the document list shown by a folder screen, using a Work folder with two documents:
 * Bills, with two pages and a processed thumbnail for page 2, and Notes, with one page. Setup
 * opens FolderActivity on that folder and waits until the fragment's adapter holds both rows.
 * Tests then act through rows and their item menus, and read results from started intents, toasts,
 * files on disk and the fragment's document list. The last two tests use the document picker that
 * moves a single page into another document.
 */
package com.alvizo.cropdemo.fragment;

import static com.alvizo.cropdemo.PageFiles.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.EditText;

import androidx.recyclerview.widget.GridLayoutManager;

import com.alvizo.cropdemo.PageFiles;
import com.alvizo.cropdemo.R;
import com.alvizo.cropdemo.activity.Document2Activity;
import com.alvizo.cropdemo.activity.FolderActivity;
import com.alvizo.cropdemo.activity.MoveCopyDocumentActivity;
import com.alvizo.cropdemo.activity.MoveCopyFileActivity;
import com.alvizo.cropdemo.application.BaseApplication;
import com.alvizo.cropdemo.mode.Document;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DocumentFragmentTest {
    private File folder;
    private File bills;
    private FolderActivity activity;
    private DocumentFragment fragment;

    @Before
    public void setUp() throws Exception {
        forgetShareRoots();
        folder = new File(BaseApplication.folderDir, "Work");
        bills = document(folder, "Bills", 2);
        // Only page 2 gets a thumbnail, so the share and save tests can tell a page taken from its
        // thumbnail from a page taken raw (p1.jpg).
        image(new File(bills, "p2.jpg_thumbnail"), "jpg", 80, 120);
        document(folder, "Notes", 1);
        activity = Robolectric.buildActivity(FolderActivity.class, new Intent().putExtra("folderPath", folder.getPath())).setup().get();
        fragment = activity.documentFragment();
        // Documents load asynchronously, and the adapter is null until the first load completes,
        // so both conditions are checked.
        waitFor(() -> fragment.adapter != null && fragment.adapter.getItemCount() == 2);
    }

    /**
     * Returns the titles in the order the fragment holds them, which is the order shown.
     */
    private String[] titles() {
        return fragment.getDocuments().stream().map(d -> d.title).toArray(String[]::new);
    }

    @Test
    public void listsTheFolderDocumentsAndSwitchesToAGrid() {
        assertArrayEquals(new String[]{"Bills", "Notes"}, titles());
        // Toggling switches to a grid and stores false under folder_list_type; the default read
        // here is true, so a stale or missing value would fail the check.
        fragment.toggleListType(0);
        assertTrue(fragment.recyclerView.getLayoutManager() instanceof GridLayoutManager);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("folder_list_type", true));
    }

    @Test
    public void sortsBySizeAndByName() throws Exception {
        // Adding a 50000-byte p2.jpg to Notes makes it the larger document, so size order puts
        // Notes first while name order puts Bills first.
        Files.write(new File(folder, "Notes/p2.jpg").toPath(), new byte[50000]);
        fragment.sortBySize();
        waitFor(() -> titles()[0].equals("Notes"));
        fragment.sortByName();
        waitFor(() -> titles()[0].equals("Bills"));
    }

    @Test
    public void longPressSelectsAndClicksCheck() throws Exception {
        // The long press enters selection mode, and the following click on the same row ticks it;
        // the title then shows the select label followed by the count in brackets.
        item(fragment.recyclerView, 1).performLongClick();
        assertTrue(fragment.isSelectionMode());
        item(fragment.recyclerView, 1).performClick();
        assertEquals("Notes", fragment.getCheckedDocuments().get(0).title);
        assertEquals(activity.getString(R.string.a_menu_select) + "(1)", activity.tvTitle.getText().toString());
    }

    @Test
    public void opensADocument() throws Exception {
        // Opening passes the document's folder path and its modify time, which must match the
        // value the list loaded.
        item(fragment.recyclerView, 0).performClick();
        Intent intent = started();
        assertEquals(Document2Activity.class.getName(), intent.getComponent().getClassName());
        assertEquals(bills.getPath(), intent.getStringExtra("folderPath"));
        assertEquals(fragment.getDocuments().get(0).modifyTime, intent.getLongExtra("modifyTime", 0));
    }

    @Test
    public void sharesAsAPdfOfThePagesOrAsImages() throws Exception {
        // share_pdf writes <title>.pdf into the activity's cache directory with every page and
        // sends it.
        menu(fragment.recyclerView, 0, R.id.share_pdf);
        Intent send = shared();
        assertEquals("application/pdf", send.getType());
        File pdf = fileOf(send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(new File(activity.getCacheDir(), "Bills.pdf"), pdf);
        assertEquals(2, pdfPages(pdf));
        // Waits until the progress of the PDF share has cleared before the next menu action.
        waitFor(PageFiles::progressGone);
        menu(fragment.recyclerView, 0, R.id.share_image);
        ArrayList<Uri> uris = shared().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        // The URIs keep page order, and page 2 goes out as its thumbnail file.
        assertEquals(new File(bills, "p2.jpg_thumbnail"), fileOf(uris.get(1)));
    }

    @Test
    public void savesAsAPdfOrAsImagesPreferringProcessedOnes() throws Exception {
        // save_pdf writes into BaseApplication.saveDirectory and reports the full path in a toast
        // once the progress closes.
        menu(fragment.recyclerView, 0, R.id.save_pdf);
        File pdf = new File(BaseApplication.saveDirectory, "Bills.pdf");
        assertEquals(activity.getString(R.string.a_msg_dlg_save_pdf_to, pdf.getPath()), toastAfterProgress());
        assertEquals(2, pdfPages(pdf));
        menu(fragment.recyclerView, 0, R.id.save_image);
        waitFor(() -> activity.getString(R.string.a_msg_dlg_save_ocr_text, BaseApplication.saveDirectory).equals(toast()) && progressGone());
        // Saved images are named <title>_<page number>.jpg. Comparing lengths shows that page 1
        // came from p1.jpg and page 2 from its thumbnail.
        assertEquals(new File(bills, "p1.jpg").length(), new File(BaseApplication.saveDirectory, "Bills_1.jpg").length());
        assertEquals(new File(bills, "p2.jpg_thumbnail").length(), new File(BaseApplication.saveDirectory, "Bills_2.jpg").length());
    }

    @Test
    public void movesAndCopiesThroughTheFolderPicker() throws Exception {
        // Move and copy both open MoveCopyFileActivity with the document as optionPath; only
        // openType and the deleteSource flag differ between them.
        menu(fragment.recyclerView, 0, R.id.move);
        Intent move = started();
        assertEquals(MoveCopyFileActivity.class.getName(), move.getComponent().getClassName());
        assertEquals(FolderFragment.OPEN_MOVE_IN, move.getIntExtra("openType", -1));
        assertEquals(bills.getPath(), move.getStringExtra("optionPath"));
        assertTrue(move.getBooleanExtra("deleteSource", false));
        menu(fragment.recyclerView, 0, R.id.copy);
        Intent copy = started();
        assertEquals(FolderFragment.OPEN_COPY_IN, copy.getIntExtra("openType", -1));
        assertFalse(copy.getBooleanExtra("deleteSource", true));
    }

    @Test
    public void renamesRefusingEmptyAndTakenNames() throws Exception {
        menu(fragment.recyclerView, 0, R.id.rename);
        // The rename dialog gives focus to its text field, which is how the test finds it.
        EditText name = (EditText) ShadowDialog.getLatestDialog().getCurrentFocus();
        // A blank name gets the empty-title toast and the dialog stays open. The title of another
        // document in the folder is refused as well. Only Taxes goes through, and it renames the
        // directory on disk.
        name.setText(" ");
        confirm();
        assertEquals(activity.getString(R.string.a_msg_folder_title_invalid_empty), toast());
        name.setText("Notes");
        confirm();
        assertEquals(activity.getString(R.string.tag_errmessage_titleexists), toast());
        name.setText("Taxes");
        confirm();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(new File(folder, "Taxes/p2.jpg").exists());
        // Taxes sorts after Notes, so the renamed document moves to index 1.
        waitFor(() -> titles()[1].equals("Taxes"));
    }

    @Test
    public void printsAPdfOfTheDocument() throws Exception {
        // Printing writes a PDF to the save directory; the test waits only for that file and for
        // the progress to end.
        menu(fragment.recyclerView, 0, R.id.print);
        File pdf = new File(BaseApplication.saveDirectory, "Bills.pdf");
        waitFor(() -> pdf.exists() && progressGone());
    }

    @Test
    public void deletesAfterConfirming() throws Exception {
        // Deletes the second row, Notes, once the confirm button is pressed; the whole document
        // directory is removed.
        menu(fragment.recyclerView, 1, R.id.delete);
        confirm();
        waitFor(() -> fragment.getDocuments().size() == 1);
        assertFalse(new File(folder, "Notes").exists());
    }

    @Test
    public void previewsThePages() throws Exception {
        // This share item starts a preview screen with the title and the page list. Pages keep
        // their order, so index 1 is p2.jpg.
        menu(fragment.recyclerView, 0, R.id.share);
        Intent intent = started();
        assertEquals("Bills", intent.getStringExtra("title"));
        ArrayList<Document> pages = intent.getParcelableArrayListExtra("folderEntities");
        assertEquals(new File(bills, "p2.jpg").getPath(), pages.get(1).path);
    }

    @Test
    public void reloadsOnUpdateBroadcast() throws Exception {
        document(folder, "Cards", 1);
        // The update_ui broadcast makes the fragment reload, which picks up the Cards document
        // written directly to disk.
        activity.sendBroadcast(new Intent("update_ui"));
        waitFor(() -> fragment.getDocuments().size() == 3);
    }

    @Test
    public void movesAPageIntoThePickedDocument() throws Exception {
        File page = new File(bills, "p2.jpg");
        // Opens the document picker to move p2.jpg out of Bills; the picker leaves Bills out, so
        // Notes remains.
        Intent intent = MoveCopyDocumentActivity.newIntent(activity, DocumentFragment.OPEN_MOVE_IN, page.getPath(), true);
        MoveCopyDocumentActivity picker = Robolectric.buildActivity(MoveCopyDocumentActivity.class, intent).setup().get();
        // The DocumentFragment sits inside the picker's first top-level fragment and is found by
        // tag in its child manager.
        DocumentFragment list = (DocumentFragment) picker.getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().findFragmentByTag(DocumentFragment.TAG);
        waitFor(() -> list.adapter != null && list.adapter.getItemCount() == 1);
        assertEquals("Notes", list.getDocuments().get(0).title);
        // Tapping Notes moves the page together with its thumbnail, shows move_success, sets
        // result 1211 and finishes the picker.
        item(list.recyclerView, 0).performClick();
        assertEquals(activity.getString(R.string.move_success), toastAfterProgress());
        assertEquals(1211, shadowOf(picker).getResultCode());
        assertTrue(picker.isFinishing());
        assertTrue(new File(folder, "Notes/p2.jpg").exists() && new File(folder, "Notes/p2.jpg_thumbnail").exists());
        assertFalse(page.exists());
    }

    /**
     * Builds a picker activity for the given mode and page path and waits until its list has
     * loaded at least one document.
     */
    private DocumentFragment picker(int openType, String page) throws Exception {
        DocumentFragment list = (DocumentFragment) Robolectric.buildActivity(MoveCopyDocumentActivity.class, MoveCopyDocumentActivity.newIntent(activity, openType, page, false))
                .setup().get().getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().findFragmentByTag(DocumentFragment.TAG);
        waitFor(() -> list.adapter != null && list.adapter.getItemCount() > 0);
        return list;
    }

    @Test
    public void pickersLeaveOutOnlyThePagesOwnDocument() throws Exception {
        // the page's name starts its document's name
        File scans = document(folder, "p1.jpg scans", 1);
        // Only the document holding the page is left out: Bills and Notes remain, even though each
        // of them also has a p1.jpg.
        DocumentFragment in = picker(DocumentFragment.OPEN_MOVE_IN, new File(scans, "p1.jpg").getPath());
        assertArrayEquals(new String[]{"Bills", "Notes"}, in.getDocuments().stream().map(d -> d.title).toArray());
        // opened to copy out with no selected pages: every document shows, and a tap copies none
        DocumentFragment out = picker(DocumentFragment.OPEN_COPY_OUT, null);
        // The list shows Bills, Notes and the p1.jpg scans document, three in all.
        assertEquals(3, out.getDocuments().size());
        item(out.recyclerView, 0).performClick();
        // With no page to copy, the tap still finishes the picker.
        waitFor(out.getActivity()::isFinishing);
    }
}
