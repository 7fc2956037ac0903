/*
 * Robolectric tests of the folder screen over a folder named Receipts that holds one document,
 * checking how Back and the title bar act and which result code the activity finishes with. setUp
 * writes the document with the shared PageFiles helper, launches with the folderPath extra and
 * polls until the list adapter holds that one item.
 */
package com.alvizo.cropdemo.activity;

import static com.alvizo.cropdemo.PageFiles.document;
import static com.alvizo.cropdemo.PageFiles.item;
import static com.alvizo.cropdemo.PageFiles.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.alvizo.cropdemo.R;
import com.alvizo.cropdemo.application.BaseApplication;
import com.alvizo.cropdemo.fragment.DocumentFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FolderActivityTest {
    private File folder;
    private FolderActivity activity;
    private DocumentFragment documents;

    @Before
    public void setUp() throws Exception {
        folder = new File(BaseApplication.folderDir, "Receipts");
        document(folder, "Taxi", 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FolderActivity.class).putExtra("folderPath", folder.getPath());
        activity = Robolectric.buildActivity(FolderActivity.class, intent).setup().get();
        documents = activity.documentFragment();
        // The list fills after setup returns, so the test polls until the adapter exists and holds
        // the one document.
        waitFor(() -> documents.adapter != null && documents.adapter.getItemCount() == 1);
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void backLeavesSelectionFirstThenClosesWithoutChange() throws Exception {
        assertEquals("Receipts", title());
        // A long press enters selection mode, and a click on the same item then selects it, which
        // turns the title into "Select(1)".
        item(documents.recyclerView, 0).performLongClick();
        assertTrue(documents.isSelectionMode());
        item(documents.recyclerView, 0).performClick();
        assertEquals("Select(1)", title());
        // The title-bar back first leaves selection mode and restores the folder name without
        // finishing.
        activity.findViewById(R.id.iv_back).performClick();
        assertFalse(documents.isSelectionMode());
        assertEquals("Receipts", title());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // With no change to the folder, a second Back finishes with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void closesWithResult1212WhenTheFolderChanged() throws Exception {
        // A document added after the list loaded makes Back finish with the result code 1212.
        document(folder, "Hotel", 2);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(1212, shadowOf(activity).getResultCode());
    }

    @Test
    public void titleBarSwitchesTheListToAGridThatIsKept() throws Exception {
        activity.findViewById(R.id.iv_list_type).performClick();
        assertTrue(documents.recyclerView.getLayoutManager() instanceof GridLayoutManager);
        // A second activity built from the same intent shows the grid as well, so the layout
        // choice outlives the first activity.
        FolderActivity again = Robolectric.buildActivity(FolderActivity.class, activity.getIntent()).setup().get();
        waitFor(() -> again.documentFragment().adapter != null);
        assertTrue(again.documentFragment().recyclerView.getLayoutManager() instanceof GridLayoutManager);
    }
}
