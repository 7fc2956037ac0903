/*
 * Drives the document move/copy picker through Robolectric. Each test builds document folders
 * under BaseApplication.documentDir with the PageFiles helpers, opens MoveCopyDocumentActivity for
 * one page, and reaches the picker fragment and its child DocumentFragment through the fragment
 * managers. Menu entries and dialog buttons are clicked, then the main looper is idled so posted
 * work runs before the list or the file system is checked. The cases are a move into a newly
 * created document, a move refused because the target already holds a page of that name, and a
 * name with a slash that creates nothing.
 */
package com.alvizo.cropdemo.fragment;

import static com.alvizo.cropdemo.PageFiles.document;
import static com.alvizo.cropdemo.PageFiles.image;
import static com.alvizo.cropdemo.PageFiles.item;
import static com.alvizo.cropdemo.PageFiles.pick;
import static com.alvizo.cropdemo.PageFiles.toast;
import static com.alvizo.cropdemo.PageFiles.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alvizo.cropdemo.R;
import com.alvizo.cropdemo.activity.MoveCopyDocumentActivity;
import com.alvizo.cropdemo.application.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MoveCopyDocumentFragmentTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void createsADocumentThereAndMovesThePageIntoIt() throws Exception {
        // The page to move is p1.jpg inside Scan_1, the folder the helper returns.
        File page = new File(document(new File(BaseApplication.documentDir), "Scan_1", 2), "p1.jpg");
        // Scan_2 gives the list a second document to sort the new one against.
        document(new File(BaseApplication.documentDir), "Scan_2", 1);
        // OPEN_MOVE_IN with the page path and true opens the picker in move mode, which the cut
        // title checked below confirms.
        MoveCopyDocumentActivity activity = Robolectric.buildActivity(MoveCopyDocumentActivity.class,
                MoveCopyDocumentActivity.newIntent(app, DocumentFragment.OPEN_MOVE_IN, page.getPath(), true)).setup().get();
        MoveCopyDocumentFragment picker = (MoveCopyDocumentFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // The document list is a child fragment of the picker found by its tag; its adapter is set
        // only after loading, so the test waits for it before reading titles.
        DocumentFragment documents = (DocumentFragment) picker.getChildFragmentManager().findFragmentByTag(DocumentFragment.TAG);
        waitFor(() -> documents.adapter != null);
        assertEquals(app.getString(R.string.menu_title_cut), ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());

        picker.iv_more.performClick();
        // The overflow menu's create-folder entry opens an AlertDialog whose custom view holds the
        // name field as its first child.
        pick(R.id.menu_create_folder);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText("Notes");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the positive button posted, so the new document can
        // appear in the list.
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> documents.getDocuments().size() == 2);
        // Only Notes and Scan_2 are listed, Notes first: Scan_1, the page's own document, is never
        // offered as a target.
        assertArrayEquals(new String[]{"Notes", "Scan_2"}, documents.getDocuments().stream().map(d -> d.title).toArray());

        // Tapping the first row, Notes, moves the page: the activity finishes with result code
        // 1211, the source file is gone and Notes now holds p1.jpg.
        item(documents.recyclerView, 0).performClick();
        waitFor(activity::isFinishing);
        assertEquals(1211, shadowOf(activity).getResultCode());
        assertFalse(page.exists());
        assertTrue(new File(BaseApplication.documentDir, "Notes/p1.jpg").isFile());
    }

    @Test
    public void aPageWhoseNameIsTakenThereStaysAndNothingOfItIsCopied() throws Exception {
        File page = new File(document(new File(BaseApplication.documentDir), "Scan_1", 1), "p1.jpg");
        // A thumbnail file sits next to the page, named by appending _thumbnail to its path, so
        // the test can see whether it follows a failed move.
        image(new File(page + "_thumbnail"), "png", 10, 10);
        // Scan_2 is the only target the list will show and already holds a page named p1.jpg, the
        // name the moved page would take.
        File target = document(new File(BaseApplication.documentDir), "Scan_2", 1);
        MoveCopyDocumentActivity activity = Robolectric.buildActivity(MoveCopyDocumentActivity.class,
                MoveCopyDocumentActivity.newIntent(app, DocumentFragment.OPEN_MOVE_IN, page.getPath(), true)).setup().get();
        MoveCopyDocumentFragment picker = (MoveCopyDocumentFragment) activity.getSupportFragmentManager().getFragments().get(0);
        DocumentFragment documents = (DocumentFragment) picker.getChildFragmentManager().findFragmentByTag(DocumentFragment.TAG);
        // The wait also requires exactly one listed document, since Scan_1 is left out as the
        // source.
        waitFor(() -> documents.adapter != null && documents.getDocuments().size() == 1);

        item(documents.recyclerView, 0).performClick();
        waitFor(activity::isFinishing);
        // The activity still finishes after the tap, but shows the move_fail toast instead of
        // moving.
        assertEquals(app.getString(R.string.move_fail), toast());
        // Both the page and its thumbnail stay in Scan_1.
        assertTrue(page.exists() && new File(page + "_thumbnail").exists());
        // the target's page keeps no processed image of another page
        assertFalse(new File(target, "p1.jpg_thumbnail").exists());
    }

    @Test
    public void aNameWithASlashMakesNoDocument() throws Exception {
        File page = new File(document(new File(BaseApplication.documentDir), "Scan_1", 1), "p1.jpg");
        // Copy mode this time, with false; the dialog is opened through the static
        // openCreateFolderDialog rather than the menu.
        MoveCopyDocumentActivity activity = Robolectric.buildActivity(MoveCopyDocumentActivity.class,
                MoveCopyDocumentActivity.newIntent(app, DocumentFragment.OPEN_COPY_IN, page.getPath(), false)).setup().get();
        MoveCopyDocumentFragment.openCreateFolderDialog((MoveCopyDocumentFragment) activity.getSupportFragmentManager().getFragments().get(0));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText("Bills 3/4");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Taken as a path, Bills 3/4 would make a Bills 3 folder with 4 inside it; no Bills 3
        // folder appears.
        assertFalse(new File(BaseApplication.documentDir, "Bills 3").exists());
    }
}
