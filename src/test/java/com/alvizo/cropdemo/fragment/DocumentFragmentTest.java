package com.alvizo.cropdemo.fragment;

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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;

import com.alvizo.cropdemo.R;
import com.alvizo.cropdemo.activity.Document2Activity;
import com.alvizo.cropdemo.activity.FolderActivity;
import com.alvizo.cropdemo.activity.MoveCopyDocumentActivity;
import com.alvizo.cropdemo.activity.MoveCopyFileActivity;
import com.alvizo.cropdemo.activity.PDFBrowseActivity;
import com.alvizo.cropdemo.application.BaseApplication;
import com.alvizo.cropdemo.mode.Document;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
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
        image(new File(bills, "p2.jpg_thumbnail"), "jpg", 80, 120);
        document(folder, "Notes", 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FolderActivity.class).putExtra("folderPath", folder.getPath());
        activity = Robolectric.buildActivity(FolderActivity.class, intent).setup().get();
        fragment = activity.documentFragment();
        waitFor(() -> fragment.adapter != null && fragment.adapter.getItemCount() == 2);
    }

    private String[] titles() {
        return fragment.getDocuments().stream().map(d -> d.title).toArray(String[]::new);
    }

    private void menu(int position, int id) throws Exception {
        item(fragment.recyclerView, position).findViewById(R.id.iv_more).performClick();
        pick(id);
    }

    @Test
    public void listsTheFolderDocumentsAndSwitchesToAGrid() {
        assertArrayEquals(new String[]{"Bills", "Notes"}, titles());
        assertEquals(2, fragment.getDocuments().get(0).pageCount);
        fragment.toggleListType(0);
        assertTrue(fragment.recyclerView.getLayoutManager() instanceof GridLayoutManager);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("folder_list_type", true));
    }

    @Test
    public void sortsBySizeAndByName() throws Exception {
        java.nio.file.Files.write(new File(folder, "Notes/p2.jpg").toPath(), new byte[50000]);
        fragment.sortBySize();
        waitFor(() -> titles()[0].equals("Notes"));
        fragment.sortByName();
        waitFor(() -> titles()[0].equals("Bills"));
    }

    @Test
    public void longPressSelectsAndClicksCheck() throws Exception {
        item(fragment.recyclerView, 1).performLongClick();
        assertTrue(fragment.isSelectionMode());
        item(fragment.recyclerView, 1).performClick();
        assertEquals("Notes", fragment.getCheckedDocuments().get(0).title);
        assertEquals(activity.getString(R.string.a_menu_select) + "(1)", activity.tvTitle.getText().toString());
    }

    @Test
    public void opensADocument() throws Exception {
        item(fragment.recyclerView, 0).performClick();
        Intent intent = started();
        assertEquals(Document2Activity.class.getName(), intent.getComponent().getClassName());
        assertEquals(bills.getPath(), intent.getStringExtra("folderPath"));
        assertEquals(fragment.getDocuments().get(0).modifyTime, intent.getLongExtra("modifyTime", 0));
    }

    @Test
    public void sharesADocumentAsAPdfOfItsPages() throws Exception {
        menu(0, R.id.share_pdf);
        Intent send = shared();
        assertEquals("application/pdf", send.getType());
        File pdf = fileOf(send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(new File(activity.getCacheDir(), "Bills.pdf"), pdf);
        assertEquals(2, pdfPages(pdf));
        waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void savesADocumentAsAPdf() throws Exception {
        menu(0, R.id.save_pdf);
        File pdf = new File(BaseApplication.saveDirectory, "Bills.pdf");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.a_msg_dlg_save_pdf_to, pdf.getPath()), ShadowToast.getTextOfLatestToast());
        assertEquals(2, pdfPages(pdf));
    }

    @Test
    public void savesTheImagesPreferringProcessedOnes() throws Exception {
        menu(0, R.id.save_image);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.a_msg_dlg_save_ocr_text, BaseApplication.saveDirectory), ShadowToast.getTextOfLatestToast());
        assertEquals(new File(bills, "p1.jpg").length(), new File(BaseApplication.saveDirectory, "Bills_1.jpg").length());
        assertEquals(new File(bills, "p2.jpg_thumbnail").length(), new File(BaseApplication.saveDirectory, "Bills_2.jpg").length());
    }

    @Test
    public void sharesTheImages() throws Exception {
        menu(0, R.id.share_image);
        ArrayList<Uri> uris = shared().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(new File(bills, "p2.jpg_thumbnail"), fileOf(uris.get(1)));
        assertEquals(2, uris.size());
    }

    @Test
    public void movesAndCopiesThroughTheFolderPicker() throws Exception {
        menu(0, R.id.move);
        Intent move = started();
        assertEquals(MoveCopyFileActivity.class.getName(), move.getComponent().getClassName());
        assertEquals(FolderFragment.OPEN_MOVE_IN, move.getIntExtra("openType", -1));
        assertEquals(bills.getPath(), move.getStringExtra("optionPath"));
        assertTrue(move.getBooleanExtra("deleteSource", false));
        menu(0, R.id.copy);
        Intent copy = started();
        assertEquals(FolderFragment.OPEN_COPY_IN, copy.getIntExtra("openType", -1));
        assertFalse(copy.getBooleanExtra("deleteSource", true));
    }

    @Test
    public void renamesRefusingEmptyAndTakenNames() throws Exception {
        menu(0, R.id.rename);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = (EditText) dialog.getCurrentFocus();
        name.setText(" ");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(activity.getString(R.string.a_msg_folder_title_invalid_empty), ShadowToast.getTextOfLatestToast());
        name.setText("Notes");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(activity.getString(R.string.tag_errmessage_titleexists), ShadowToast.getTextOfLatestToast());
        name.setText("Taxes");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(new File(folder, "Taxes/p2.jpg").exists());
        waitFor(() -> titles()[1].equals("Taxes"));
    }

    @Test
    public void printsAPdfOfTheDocument() throws Exception {
        menu(0, R.id.print);
        File pdf = new File(BaseApplication.saveDirectory, "Bills.pdf");
        waitFor(() -> pdf.exists() && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, pdfPages(pdf));
    }

    @Test
    public void deletesAfterConfirming() throws Exception {
        menu(1, R.id.delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> fragment.getDocuments().size() == 1);
        assertFalse(new File(folder, "Notes").exists());
    }

    @Test
    public void previewsThePages() throws Exception {
        menu(0, R.id.share);
        Intent intent = started();
        assertEquals(PDFBrowseActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Bills", intent.getStringExtra("title"));
        ArrayList<Document> pages = intent.getParcelableArrayListExtra("folderEntities");
        assertEquals(new File(bills, "p2.jpg").getPath(), pages.get(1).path);
    }

    @Test
    public void reloadsOnUpdateBroadcast() throws Exception {
        document(folder, "Cards", 1);
        activity.sendBroadcast(new Intent("update_ui"));
        waitFor(() -> fragment.getDocuments().size() == 3);
    }

    @Test
    public void movesAPageIntoThePickedDocument() throws Exception {
        File page = new File(bills, "p2.jpg");
        Intent intent = MoveCopyDocumentActivity.newIntent(activity, DocumentFragment.OPEN_MOVE_IN, page.getPath(), true);
        MoveCopyDocumentActivity picker = Robolectric.buildActivity(MoveCopyDocumentActivity.class, intent).setup().get();
        DocumentFragment list = (DocumentFragment) picker.getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().findFragmentByTag(DocumentFragment.TAG);
        waitFor(() -> list.adapter != null && list.adapter.getItemCount() == 1);
        assertEquals("Notes", list.getDocuments().get(0).title);
        item(list.recyclerView, 0).performClick();
        waitFor(picker::isFinishing);
        assertEquals(1211, shadowOf(picker).getResultCode());
        assertEquals(activity.getString(R.string.move_success), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(folder, "Notes/p2.jpg").exists() && new File(folder, "Notes/p2.jpg_thumbnail").exists());
        assertFalse(page.exists());
    }
}
