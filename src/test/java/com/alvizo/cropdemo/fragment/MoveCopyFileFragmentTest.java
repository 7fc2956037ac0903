/*
 * Exercises the folder move/copy picker. setUp builds a Tax folder holding a document named Bill
 * (2020) plus an empty Receipts folder, and opens MoveCopyFileActivity in copy mode for that
 * document. The picker's child FolderFragment is looked up by tag once its adapter exists, and
 * titles() reads the listed folder names in display order. createFolder replays the menu-to-dialog
 * path and idles the main looper so the folder is made before any assertion. The tests check
 * copying into another folder and the create, sort and back actions.
 */
package com.alvizo.cropdemo.fragment;

import static com.alvizo.cropdemo.PageFiles.document;
import static com.alvizo.cropdemo.PageFiles.item;
import static com.alvizo.cropdemo.PageFiles.pick;
import static com.alvizo.cropdemo.PageFiles.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alvizo.cropdemo.R;
import com.alvizo.cropdemo.activity.MoveCopyFileActivity;
import com.alvizo.cropdemo.application.BaseApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MoveCopyFileFragmentTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private File bill;
    private MoveCopyFileActivity activity;
    private MoveCopyFileFragment picker;
    private FolderFragment folders;

    @Before
    public void setUp() throws Exception {
        // the document's name holds regex characters
        bill = document(new File(BaseApplication.folderDir, "Tax"), "Bill (2020)", 1);
        // Receipts is the only other folder and so the only copy target.
        assertTrue(new File(BaseApplication.folderDir, "Receipts").mkdirs());
        // OPEN_COPY_IN with false opens the picker in copy mode.
        activity = Robolectric.buildActivity(MoveCopyFileActivity.class,
                MoveCopyFileActivity.newIntent(app, FolderFragment.OPEN_COPY_IN, bill.getPath(), false)).setup().get();
        picker = (MoveCopyFileFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // The child fragment may not exist yet right after setup, so the tag lookup is repeated
        // inside the wait until both it and its adapter are there.
        waitFor(() -> {
            folders = (FolderFragment) picker.getChildFragmentManager().findFragmentByTag(FolderFragment.TAG);
            return folders != null && folders.adapter != null;
        });
    }

    private String[] titles() {
        // Folder titles in the order the list shows them, which the sort checks compare.
        return folders.getFolders().stream().map(d -> d.title).toArray(String[]::new);
    }

    /**
     * Names are typed as given, empty or with a slash, so the dialog's own checks decide what gets
     * created.
     */
    private void createFolder(String name) {
        picker.iv_more.performClick();
        pick(R.id.menu_create_folder);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void copiesTheDocumentIntoAFolderOtherThanItsOwn() throws Exception {
        assertEquals(app.getString(R.string.a_title_copy), ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        // Tax, the document's own folder, is not offered; Receipts is the only row.
        assertArrayEquals(new String[]{"Receipts"}, titles());
        // Copying keeps the original p1.jpg and adds Receipts/Bill (2020)/p1.jpg, the document
        // name used as it is, brackets included.
        item(folders.recyclerView, 0).performClick();
        waitFor(activity::isFinishing);
        assertEquals(1211, shadowOf(activity).getResultCode());
        assertEquals(app.getString(R.string.copy_success), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(bill, "p1.jpg").isFile());
        assertTrue(new File(BaseApplication.folderDir, "Receipts/Bill (2020)/p1.jpg").isFile());
    }

    @Test
    public void createsAFolderThereSortsAndGoesBack() throws Exception {
        // An empty name makes no folder and shows the invalid-empty toast.
        createFolder("");
        assertEquals(app.getString(R.string.a_msg_folder_title_invalid_empty), ShadowToast.getTextOfLatestToast());
        // A name with a slash creates no Trips folder.
        createFolder("Trips/2024");
        assertFalse(new File(BaseApplication.folderDir, "Trips").exists());
        createFolder("Albums");
        assertTrue(new File(BaseApplication.folderDir, "Albums").isDirectory());
        waitFor(() -> titles().length == 2);
        // The default order is by name, so Albums comes before Receipts.
        assertArrayEquals(new String[]{"Albums", "Receipts"}, titles());
        // Setting Albums' modification time to 1000 ms after the epoch makes it older than
        // Receipts, so the time sort must put Receipts, the newest, first.
        assertTrue(new File(BaseApplication.folderDir, "Albums").setLastModified(1000));
        picker.iv_more.performClick();
        pick(R.id.menu_sort_time);
        waitFor(() -> titles()[0].equals("Receipts"));
        // Back finishes the picker with RESULT_CANCELED, since no folder was picked.
        picker.iv_back.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
