/*
 * Robolectric tests of the search screen over two roots: "Invoice March" (two pages) and "Notes"
 * under the document directory, and "invoice april" in a Work folder. search launches a fresh
 * activity and type enters the query, then polls until the adapter holds the expected count. The
 * tests then click results or pick entries from their menus through PageFiles helpers, checking
 * the toasts, started intents, files on disk and list refreshes that follow.
 */
package com.alvizo.cropdemo.activity;

import static com.alvizo.cropdemo.PageFiles.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.alvizo.cropdemo.PageFiles;
import com.alvizo.cropdemo.R;
import com.alvizo.cropdemo.application.BaseApplication;
import com.alvizo.cropdemo.fragment.DocumentFragment;
import com.alvizo.cropdemo.fragment.FolderFragment;
import com.alvizo.cropdemo.fragment.SearchFragment;
import com.alvizo.cropdemo.mode.Document;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    private File march;
    private File work;
    private SearchActivity activity;
    private SearchFragment fragment;

    @Before
    public void setUp() throws Exception {
        forgetShareRoots();
        march = document(new File(BaseApplication.documentDir), "Invoice March", 2);
        document(new File(BaseApplication.documentDir), "Notes", 1);
        work = new File(BaseApplication.folderDir, "Work");
        document(work, "invoice april", 1);
    }

    private Intent intent(String folderPath, boolean all) {
        // folderPath and the boolean are passed straight to newIntent; the tests use an empty path
        // with true to search every document.
        return SearchActivity.newIntent(RuntimeEnvironment.getApplication(), folderPath, all);
    }

    private void search(Intent intent, String query, int results) throws Exception {
        // Each call builds a new activity and replaces the activity and fragment fields, so later
        // helpers act on the latest search.
        activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        fragment = (SearchFragment) activity.getSupportFragmentManager().findFragmentByTag(SearchFragment.TAG);
        type(query, results);
    }

    private void type(String query, int results) throws Exception {
        ((EditText) activity.findViewById(R.id.et_search)).setText(query);
        // Search results arrive after setText, so the count is polled until it matches.
        waitFor(() -> fragment.adapter != null && fragment.adapter.getItemCount() == results);
    }

    private String[] titles() {
        return fragment.documents.stream().map(d -> d.title).toArray(String[]::new);
    }

    @Test
    public void listsMatchesOfBothRootsAndNoneForAnEmptyQuery() throws Exception {
        search(intent("", true), "INV", 2);
        // "INV" matches both invoice titles regardless of case, and april is listed before March.
        assertArrayEquals(new String[]{"invoice april", "Invoice March"}, titles());
        assertEquals(View.GONE, fragment.emptyView.getVisibility());
        // An empty query lists nothing and shows the empty view.
        type("", 0);
        assertEquals(View.VISIBLE, fragment.emptyView.getVisibility());
    }

    @Test
    public void opensAResult() throws Exception {
        search(intent("", true), "march", 1);
        item(fragment.recyclerView, 0).performClick();
        Intent intent = started();
        assertEquals(Document2Activity.class.getName(), intent.getComponent().getClassName());
        // Opening a result starts Document2Activity on that document's folder.
        assertEquals(march.getPath(), intent.getStringExtra("folderPath"));
    }

    @Test
    public void resultMenuSharesSavesAndPreviews() throws Exception {
        search(intent("", true), "march", 1);
        menu(fragment.recyclerView, 0, R.id.share_pdf);
        // The shared PDF holds one page per page of the document.
        assertEquals(2, pdfPages(fileOf(shared().getParcelableExtra(Intent.EXTRA_STREAM))));
        // Each menu action waits for the previous progress to end before the next starts.
        waitFor(PageFiles::progressGone);
        menu(fragment.recyclerView, 0, R.id.save_pdf);
        File pdf = new File(BaseApplication.saveDirectory, "Invoice March.pdf");
        assertEquals(activity.getString(R.string.a_msg_dlg_save_pdf_to, pdf.getPath()), toastAfterProgress());
        menu(fragment.recyclerView, 0, R.id.save_image);
        waitFor(() -> activity.getString(R.string.a_msg_dlg_save_ocr_text, BaseApplication.saveDirectory).equals(toast()) && progressGone());
        // Saving images writes "Invoice March_2.jpg" into the save directory.
        assertTrue(new File(BaseApplication.saveDirectory, "Invoice March_2.jpg").exists());
        menu(fragment.recyclerView, 0, R.id.share);
        Intent preview = started();
        assertEquals("Invoice March", preview.getStringExtra("title"));
        // The share entry opens a preview carrying the title and both page entries.
        assertEquals(2, preview.<Document>getParcelableArrayListExtra("folderEntities").size());
    }

    @Test
    public void pdfOfAnEmptyResultEndsItsProgress() throws Exception {
        // A document with no pages; print and share-PDF on it must each still end their progress.
        document(new File(BaseApplication.documentDir), "Empty", 0);
        search(intent("", true), "empty", 1);
        menu(fragment.recyclerView, 0, R.id.print);
        waitFor(PageFiles::progressGone);
        menu(fragment.recyclerView, 0, R.id.share_pdf);
        waitFor(PageFiles::progressGone);
    }

    @Test
    public void resultMenuSharesImagesMovesCopiesAndPrints() throws Exception {
        search(intent("", true), "march", 1);
        menu(fragment.recyclerView, 0, R.id.share_image);
        // Sharing images sends one stream per page, two here.
        assertEquals(2, shared().getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        menu(fragment.recyclerView, 0, R.id.move);
        Intent move = started();
        assertEquals(MoveCopyFileActivity.class.getName(), move.getComponent().getClassName());
        assertEquals(FolderFragment.OPEN_MOVE_IN, move.getIntExtra("openType", -1));
        assertEquals(march.getPath(), move.getStringExtra("optionPath"));
        // Move opens the move screen on this document with deleteSource set, while copy uses the
        // copy open type.
        assertTrue(move.getBooleanExtra("deleteSource", false));
        menu(fragment.recyclerView, 0, R.id.copy);
        assertEquals(FolderFragment.OPEN_COPY_IN, started().getIntExtra("openType", -1));
        menu(fragment.recyclerView, 0, R.id.print);
        File pdf = new File(activity.getCacheDir(), "Invoice March.pdf");
        // Printing writes the PDF into the cache directory.
        waitFor(() -> pdf.exists() && progressGone());
    }

    @Test
    public void resultMenuRenamesAndDeletes() throws Exception {
        search(intent("", true), "april", 1);
        menu(fragment.recyclerView, 0, R.id.rename);
        // The rename dialog's focused view is its name field.
        EditText name = (EditText) ShadowDialog.getLatestDialog().getCurrentFocus();
        name.setText("");
        confirm();
        // An empty name is refused with a toast and the dialog stays usable.
        assertEquals(activity.getString(R.string.a_msg_folder_title_invalid_empty), toast());
        name.setText("april bill");
        confirm();
        // A valid name renames the document's folder inside Work, and the result list then shows
        // the new title.
        assertTrue(new File(work, "april bill/p1.jpg").exists());
        waitFor(() -> titles().length == 1 && titles()[0].equals("april bill"));
        menu(fragment.recyclerView, 0, R.id.delete);
        confirm();
        waitFor(() -> fragment.documents.isEmpty());
        // Delete, once confirmed, removes the renamed folder and empties the results.
        assertFalse(new File(work, "april bill").exists());
    }

    @Test
    public void homeScreenBelowReloadsAfterAResultIsDeleted() throws Exception {
        // The permission is granted first so that MainActivity can list documents.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        DocumentFragment[] below = new DocumentFragment[1];
        // The one-element array lets the lambda store the fragment it finds; the home list starts
        // with the two documents of the document directory.
        waitFor(() -> (below[0] = (DocumentFragment) home.mainFragment.getChildFragmentManager()
                .findFragmentByTag(DocumentFragment.TAG)) != null && below[0].getDocuments().size() == 2);
        search(intent("", true), "march", 1);
        menu(fragment.recyclerView, 0, R.id.delete);
        confirm();
        // Deleting from search makes the home list below reload to a single document.
        waitFor(() -> below[0].getDocuments().size() == 1);
    }

    @Test
    public void pickModeCopiesADocumentIntoTheFolder() throws Exception {
        // In pick mode with the Work path, clicking a result copies it into Work, keeps the source
        // and finishes the activity.
        search(intent(work.getPath(), true).putExtra("openType", SearchFragment.OPEN_TYPE_PICK), "notes", 1);
        item(fragment.recyclerView, 0).performClick();
        assertEquals(activity.getString(R.string.copy_success), toastAfterProgress());
        assertTrue(activity.isFinishing());
        assertTrue(new File(work, "Notes/p1.jpg").exists() && new File(BaseApplication.documentDir, "Notes").exists());
    }

    @Test
    public void exportModeMovesADocumentAndRefusesATakenName() throws Exception {
        File target = new File(BaseApplication.folderDir, "Archive");
        document(target, "Notes", 1);
        Intent export = intent("", true).putExtra("openType", SearchFragment.OPEN_TYPE_EXPORT).putExtra("optionPath", target.getPath());
        // The copied intent adds deleteSource, so export moves March into Archive and removes the
        // original.
        search(new Intent(export).putExtra("deleteSource", true), "march", 1);
        item(fragment.recyclerView, 0).performClick();
        assertEquals(activity.getString(R.string.move_success), toastAfterProgress());
        assertTrue(new File(target, "Invoice March/p2.jpg").exists());
        assertFalse(march.exists());

        // Without deleteSource, "notes" matches the Notes document in each root. Archive already
        // holds a Notes, and picking result 1 ends with the copy-failure toast.
        search(export, "notes", 2);
        item(fragment.recyclerView, 1).performClick();
        waitFor(() -> activity.getString(R.string.copy_fail).equals(toast()) && progressGone());
    }

    @Test
    public void searchesAgainOnUpdateBroadcast() throws Exception {
        // With the boolean false only the Work folder is searched, so one invoice matches.
        search(intent(work.getPath(), false), "invoice", 1);
        document(work, "Invoice May", 1);
        activity.sendBroadcast(new Intent("update_ui"));
        // The "update_ui" broadcast re-runs the search, which picks up the newly added document.
        waitFor(() -> fragment.documents.size() == 2);
    }
}
