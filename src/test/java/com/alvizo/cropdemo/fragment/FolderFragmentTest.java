/*
 * Tests the folder list on the main screen with two folders: Receipts, holding a one-page Taxi
 * document, and an empty Trips. Setup grants storage permission before building MainActivity, then
 * polls for the FolderFragment by tag until its adapter exists. Tests work through rows, the row's
 * more menu, its dialogs, and the results returned to the activity. They cover opening a folder
 * and reloading on return, renaming, deleting, and folder pickers that leave out only the source's
 * own folder.
 */
package com.alvizo.cropdemo.fragment;

import static com.alvizo.cropdemo.PageFiles.document;
import static com.alvizo.cropdemo.PageFiles.item;
import static com.alvizo.cropdemo.PageFiles.pick;
import static com.alvizo.cropdemo.PageFiles.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.alvizo.cropdemo.R;
import com.alvizo.cropdemo.activity.FolderActivity;
import com.alvizo.cropdemo.activity.MainActivity;
import com.alvizo.cropdemo.application.BaseApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FolderFragmentTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private File receipts;
    private MainActivity activity;
    private FolderFragment folders;

    @Before
    public void setUp() throws Exception {
        receipts = new File(BaseApplication.folderDir, "Receipts");
        document(receipts, "Taxi", 1);
        // mkdirs must succeed, so the folder did not exist before this test.
        assertTrue(new File(BaseApplication.folderDir, "Trips").mkdirs());
        // The permission must be granted before the activity is built; MainFragmentTest shows that
        // without it the screen asks for permission instead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> {
            // The folder fragment is attached as a child of mainFragment after setup, so it is
            // looked up again on each poll.
            folders = (FolderFragment) activity.mainFragment.getChildFragmentManager().findFragmentByTag(FolderFragment.TAG);
            return folders != null && folders.adapter != null;
        });
    }

    /**
     * Opens the more menu of the first row, Receipts, which the later assertions show is listed
     * before Trips. It then picks the entry and returns the dialog the entry opened.
     */
    private AlertDialog folderMenu(int id) throws Exception {
        item(folders.recyclerView, 0).findViewById(R.id.iv_more).performClick();
        pick(id);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void opensAFolderAndReloadsBothListsWhenItChanged() throws Exception {
        item(folders.recyclerView, 0).performClick();
        ShadowActivity.IntentForResult open = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FolderActivity.class.getName(), open.intent.getComponent().getClassName());
        assertEquals(receipts.getPath(), open.intent.getStringExtra("folderPath"));
        DocumentFragment documents = (DocumentFragment) activity.mainFragment.getChildFragmentManager().findFragmentByTag(DocumentFragment.TAG);
        document(new File(BaseApplication.documentDir), "Scan_1", 1);
        document(receipts, "Hotel", 1);
        // Result code 1212 from FolderActivity makes the screen reload both lists: Scan_1 appears,
        // and Receipts now counts two pages, one from Taxi and one from Hotel.
        shadowOf(activity).receiveResult(open.intent, 1212, null);
        waitFor(() -> documents.getDocuments().size() == 1 && folders.getFolders().get(0).pageCount == 2);
    }

    @Test
    public void renamesAFolderRefusingAnEmptyOrTakenName() throws Exception {
        AlertDialog dialog = folderMenu(R.id.folder_rename);
        // The rename field is the first child of the dialog's custom panel and starts with the
        // current name.
        EditText name = (EditText) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        assertEquals("Receipts", name.getText().toString());
        View ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        name.setText(" ");
        ok.performClick();
        assertEquals(app.getString(R.string.a_msg_folder_title_invalid_empty), ShadowToast.getTextOfLatestToast());
        // Trips is taken, so it gets the title-exists toast. Bills is free, and renaming to it
        // moves the whole directory, Taxi included.
        name.setText("Trips");
        ok.performClick();
        assertEquals(app.getString(R.string.tag_errmessage_titleexists), ShadowToast.getTextOfLatestToast());
        name.setText("Bills");
        ok.performClick();
        assertFalse(dialog.isShowing());
        assertTrue(new File(BaseApplication.folderDir, "Bills/Taxi").isDirectory());
        // Bills is listed before Trips, so the renamed folder stays at index 0.
        waitFor(() -> folders.getFolders().get(0).title.equals("Bills"));
    }

    @Test
    public void deletesAFolderWithItsDocumentsAfterConfirming() throws Exception {
        // The confirm listener runs through the main looper, so the looper is idled before the
        // test checks that Receipts and its documents are gone.
        folderMenu(R.id.folder_delete).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(receipts.exists());
        waitFor(() -> folders.getFolders().size() == 1 && folders.getFolders().get(0).title.equals("Trips"));
    }

    /**
     * Adds a picker fragment for folderDir over the activity content and waits until it lists
     * exactly count folders.
     */
    private FolderFragment picker(int openType, String path, int count) throws Exception {
        FolderFragment picker = FolderFragment.newInstance(BaseApplication.folderDir, openType, path, false);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, picker).commitNow();
        waitFor(() -> picker.adapter != null && picker.getFolders().size() == count);
        return picker;
    }

    @Test
    public void pickersLeaveOutOnlyTheSourcesOwnFolder() throws Exception {
        // newInstance gives no selected paths: every folder shows
        picker(FolderFragment.OPEN_COPY_OUT, "", 2);
        // the document's name starts its folder's name
        File rec = document(receipts, "Rec", 1);
        // Receipts is left out because it holds Rec, so Trips is the only folder listed.
        assertEquals("Trips", picker(FolderFragment.OPEN_MOVE_IN, rec.getPath(), 1).getFolders().get(0).title);
    }
}
