/*
 * Drives the main screen end to end under Robolectric. It covers the folder and document lists,
 * the more menu, selection mode with its move, delete, share and text-extraction actions, import,
 * scan, sorting, image quality, drawer links and back handling. Setup leaves an empty Receipts
 * folder and a two-page Scan_1 document. Most tests call start, which grants storage permission,
 * builds MainActivity and polls until both child list fragments exist with adapters. Helpers wrap
 * the more menu, the latest dialog, waiting for activities started for result, and drawing frames
 * so the drawer animation advances.
 */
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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;

import com.alvizo.cropdemo.R;
import com.alvizo.cropdemo.activity.EditImageActivity;
import com.alvizo.cropdemo.activity.MainActivity;
import com.alvizo.cropdemo.activity.MoveCopyFileActivity;
import com.alvizo.cropdemo.activity.SearchActivity;
import com.alvizo.cropdemo.application.BaseApplication;
import com.alvizo.cropdemo.camera.ScannerActivity;
import com.alvizo.cropdemo.mode.Document;

import net.fenvaro.android.xmlparser.GiftActivity;
import net.fenvaro.android.xmlparser.PrivacyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {
    /** The device's media scanner, which reports each scanned file. */
    @Implements(MediaScannerConnection.class)
    public static class ScanningMediaScanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] types, MediaScannerConnection.OnScanCompletedListener listener) {
            listener.onScanCompleted(paths[0], null);
        }
    }

    private final Context app = RuntimeEnvironment.getApplication();
    private File receipts;
    private File scan1;
    private MainActivity activity;
    private MainFragment main;
    private FolderFragment folders;
    private DocumentFragment documents;

    @Before
    public void setUp() throws Exception {
        receipts = new File(BaseApplication.folderDir, "Receipts");
        // Receipts starts empty; after the move test it counts one document holding its pages.
        assertTrue(receipts.mkdirs());
        scan1 = document(new File(BaseApplication.documentDir), "Scan_1", 2);
        forgetShareRoots();
    }

    /**
     * Kept out of setUp so that a test can build the activity without the permission, or with
     * changed arguments, first.
     */
    private void start() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        main = activity.mainFragment;
        // Both child fragments are attached and loaded asynchronously, so they are looked up by
        // tag again on every poll.
        waitFor(() -> {
            folders = (FolderFragment) main.getChildFragmentManager().findFragmentByTag(FolderFragment.TAG);
            documents = (DocumentFragment) main.getChildFragmentManager().findFragmentByTag(DocumentFragment.TAG);
            return folders != null && folders.adapter != null && documents != null && documents.adapter != null;
        });
    }

    private static String[] titles(List<Document> list) {
        return list.stream().map(d -> d.title).toArray(String[]::new);
    }

    /**
     * Polls because some activities are started only after asynchronous work.
     * getNextStartedActivityForResult also removes the entry, so each started intent is read once.
     */
    private ShadowActivity.IntentForResult startedForResult() throws Exception {
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private void menu(int id) {
        main.ivMore.performClick();
        pick(id);
    }

    /**
     * Enters selection mode through the menu and ticks the first document, Scan_1, so the title
     * reads Select(1).
     */
    private void selectFirstDocument() throws Exception {
        menu(R.id.menu_select);
        item(documents.recyclerView, 0).performClick();
        assertEquals("Select(1)", main.tvTitle.getText().toString());
    }

    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses a dialog button whose listener the dialog runs through the main looper. */
    private void press(int button) {
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws frames (they run the drawer's slide) until the condition holds. */
    private void drawUntil(BooleanSupplier condition) throws Exception {
        // The canvas size does not matter, because only the drawing pass is needed and its pixels
        // are never read.
        Canvas canvas = new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        waitFor(() -> {
            activity.getWindow().getDecorView().draw(canvas);
            return condition.getAsBoolean();
        });
    }

    @Test
    public void startsWithTheAppDirectoriesAndBothLists() throws Exception {
        start();
        // The .nomedia file in the app root appears asynchronously after start.
        waitFor(() -> new File(BaseApplication.appRootDir, ".nomedia").exists());
        assertTrue(new File(BaseApplication.textDir).isDirectory());
        assertArrayEquals(new String[]{"Receipts"}, titles(folders.getFolders()));
        assertArrayEquals(new String[]{"Scan_1"}, titles(documents.getDocuments()));
        // ivEmpty is INVISIBLE rather than GONE while documents exist.
        assertEquals(View.INVISIBLE, main.ivEmpty.getVisibility());
        // the gift icon counts the promoted apps not seen yet
        assertEquals(View.VISIBLE, activity.findViewById(R.id.promotion_icon).getVisibility());
        assertEquals("3", ((TextView) activity.findViewById(R.id.newcount_tv)).getText().toString());
    }

    @Test
    public void withoutStoragePermissionTheSettingsDialogShows() {
        // Built without granting storage permission, so the activity requests it on launch.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Drops the first activity started for result at launch, so the settings intent read below
        // is the next one.
        shadowOf(activity).getNextStartedActivityForResult();
        // Denying the request shows a dialog whose positive button opens this app's details page
        // in system settings, and no text directory is created.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        press(AlertDialog.BUTTON_POSITIVE);
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        assertFalse(new File(BaseApplication.textDir).exists());
    }

    @Test
    public void createsAFolderAndRejectsAnEmptyTakenOrNestedName() throws Exception {
        start();
        menu(R.id.menu_create_folder);
        AlertDialog dialog = dialog();
        // The name field is the only child of the dialog's custom panel.
        EditText name = (EditText) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        View ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // An empty field gets the empty-title toast, and the dialog stays open for the next
        // attempt.
        ok.performClick();
        assertEquals(app.getString(R.string.a_msg_folder_title_invalid_empty), ShadowToast.getTextOfLatestToast());
        name.setText("Receipts");
        ok.performClick();
        assertEquals(app.getString(R.string.tag_errmessage_titleexists), ShadowToast.getTextOfLatestToast());
        // A name containing a slash is refused and nothing is created, not even Trips.
        name.setText("Trips/2024");
        ok.performClick();
        assertFalse(new File(BaseApplication.folderDir, "Trips").exists());
        name.setText("Trips");
        ok.performClick();
        assertTrue(new File(BaseApplication.folderDir, "Trips").isDirectory());
        assertFalse(dialog.isShowing());
        // The folder list then reloads to two folders, Receipts and Trips.
        waitFor(() -> folders.getFolders().size() == 2);
    }

    @Test
    @Config(shadows = ScanningMediaScanner.class)
    public void importsAPickedImageAsANewDocumentAndOpensTheEditor() throws Exception {
        start();
        menu(R.id.menu_import);
        ShadowActivity.IntentForResult pick = startedForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // The picked picture is a 2000x1000 PNG in the cache directory; after one halving it is
        // 1000x500, and a second halving would take the short side down to 250.
        File picked = image(new File(app.getCacheDir(), "picked.png"), "png", 2000, 1000);
        // RESULT_OK with the file URI makes the screen create the next numbered document, Scan_2,
        // and open the editor on it.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(EditImageActivity.class.getName(), startedForResult().intent.getComponent().getClassName());
        File[] pages = new File(BaseApplication.documentDir, "Scan_2").listFiles();
        assertEquals(1, pages.length);
        // halved once: the short side stays at least 500, the long side goes down towards 700
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are read, so the page size is checked without decoding the pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pages[0].getPath(), options);
        assertEquals(1000, options.outWidth);
        assertEquals(500, options.outHeight);
    }

    @Test
    public void scanAsksForStorageFirstThenStartsTheScannerAndReloadsOnReturn() throws Exception {
        start();
        // Permission is withdrawn after start and the rationale flag is set, so the photo button
        // first shows the rationale dialog; its positive button then sends the real request.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        main.fabPhoto.performClick();
        assertEquals(app.getString(R.string.permission_query_write_storage), ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        press(AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Granting the permission starts the scanner for result.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult scan = startedForResult();
        assertEquals(ScannerActivity.class.getName(), scan.intent.getComponent().getClassName());
        // Scan_2 is written to disk before the result comes back, so the reload on RESULT_OK finds
        // two documents.
        document(new File(BaseApplication.documentDir), "Scan_2", 1);
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, null);
        waitFor(() -> documents.getDocuments().size() == 2);
    }

    @Test
    public void movesTheSelectedDocumentIntoAFolder() throws Exception {
        start();
        selectFirstDocument();
        // Move opens the folder picker in OPEN_MOVE_OUT mode with deleteSource set.
        main.optionMove.performClick();
        ShadowActivity.IntentForResult move = startedForResult();
        assertEquals(MoveCopyFileActivity.class.getName(), move.intent.getComponent().getClassName());
        assertEquals(FolderFragment.OPEN_MOVE_OUT, move.intent.getIntExtra("openType", 0));
        assertTrue(move.intent.getBooleanExtra("deleteSource", false));

        // Robolectric only records started intents, so the test launches the picker itself from
        // the captured intent.
        MoveCopyFileActivity picker = Robolectric.buildActivity(MoveCopyFileActivity.class, move.intent).setup().get();
        FolderFragment target = (FolderFragment) picker.getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().findFragmentByTag(FolderFragment.TAG);
        // Tapping Receipts moves Scan_1 with both pages into it, shows move_success, and finishes
        // the picker with result 1211.
        item(target.recyclerView, 0).performClick();
        waitFor(picker::isFinishing);
        assertEquals(1211, shadowOf(picker).getResultCode());
        assertEquals(app.getString(R.string.move_success), ShadowToast.getTextOfLatestToast());
        assertFalse(scan1.exists());
        assertEquals(2, new File(receipts, "Scan_1").list().length);

        // Passing 1211 back to the main screen reloads both lists and leaves selection mode, which
        // restores the scanner title.
        shadowOf(activity).receiveResult(move.intent, 1211, null);
        waitFor(() -> documents.getDocuments().isEmpty() && folders.getFolders().get(0).pageCount == 1);
        assertEquals(app.getString(R.string.scanner), main.tvTitle.getText().toString());
    }

    @Test
    public void deletesTheCheckedFolderThenTheCheckedDocumentAfterConfirming() throws Exception {
        // A second folder is added so that only one of two folders is checked.
        assertTrue(new File(BaseApplication.folderDir, "Trips").mkdirs());
        start();
        menu(R.id.menu_select);
        // Delete with nothing checked only shows the no_document_selected toast.
        main.optionDelete.performClick();
        assertEquals(app.getString(R.string.no_document_selected), ShadowToast.getTextOfLatestToast());
        // one folder of two checked
        item(folders.recyclerView, 0).performClick();
        // While a folder is checked, the move option is hidden.
        assertEquals(View.GONE, main.optionMove.getVisibility());
        main.optionDelete.performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(receipts.exists());
        // After the folder delete the document list also leaves selection mode, so the menu must
        // enter it again before a document can be ticked.
        waitFor(() -> folders.getFolders().size() == 1 && !documents.isSelectionMode());
        menu(R.id.menu_select);
        item(documents.recyclerView, 0).performClick();
        main.optionDelete.performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(scan1.exists());
        waitFor(() -> documents.getDocuments().isEmpty());
        // Once the last document is deleted, the option bar is no longer shown.
        assertFalse(main.optionLayout.isShown());
    }

    @Test
    public void sharesTheSelectionAsOnePdf() throws Exception {
        start();
        selectFirstDocument();
        // Sharing also leaves selection mode, so the title goes back to the scanner string.
        main.ivShare.performClick();
        pick(R.id.share_pdf);
        Intent send = shared();
        assertEquals("application/pdf", send.getType());
        assertEquals(2, pdfPages(fileOf(send.getParcelableExtra(Intent.EXTRA_STREAM))));
        assertEquals(app.getString(R.string.scanner), main.tvTitle.getText().toString());
    }

    @Test
    public void sharesTheSelectedPagesAsImages() throws Exception {
        start();
        selectFirstDocument();
        main.ivShare.performClick();
        pick(R.id.share_image);
        Intent send = shared();
        // Images go out as ACTION_SEND_MULTIPLE in page order, with p1.jpg first.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(new File(scan1, "p1.jpg"), fileOf(uris.get(0)));
        assertEquals(2, uris.size());
    }

    /** A page showing {@code words} in large dark letters on white. */
    private static void page(File file, String words) throws Exception {
        // Overwrites the page file with a 900x160 JPEG showing the words in 64-point bold black at
        // x 30, y 110 on white.
        BufferedImage image = new BufferedImage(900, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, 900, 160);
        graphics.setColor(Color.BLACK);
        graphics.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 64));
        graphics.drawString(words, 30, 110);
        assertTrue(ImageIO.write(image, "jpg", file));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void extractsTheTextOfEachSelectedDocumentIntoTheTextDirectory() throws Exception {
        // Both Scan_1 pages are overwritten with text, and Scan_2 is made by hand with a single
        // page.
        page(new File(scan1, "p1.jpg"), "APPLE ORCHARD");
        page(new File(scan1, "p2.jpg"), "BLUE RIVER");
        File scan2 = new File(BaseApplication.documentDir, "Scan_2");
        assertTrue(scan2.mkdirs());
        page(new File(scan2, "p1.jpg"), "GREEN FOREST");
        start();
        menu(R.id.menu_select);
        item(documents.recyclerView, 0).performClick();
        item(documents.recyclerView, 1).performClick();
        assertEquals("Select(2)", main.tvTitle.getText().toString());
        main.ivSelectMore.performClick();
        pick(R.id.menu_extract_text);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // Each selected document gets its own <title>.txt in the text directory, holding the text
        // of that document's pages only.
        assertEquals(app.getString(R.string.a_msg_dlg_save_ocr_text, BaseApplication.textDir), ShadowToast.getTextOfLatestToast());
        String first = new String(Files.readAllBytes(new File(BaseApplication.textDir, "Scan_1.txt").toPath()), StandardCharsets.UTF_8);
        String second = new String(Files.readAllBytes(new File(BaseApplication.textDir, "Scan_2.txt").toPath()), StandardCharsets.UTF_8);
        assertTrue(first, first.contains("APPLE ORCHARD") && first.contains("BLUE RIVER") && !first.contains("GREEN"));
        assertTrue(second, second.contains("GREEN FOREST") && !second.contains("APPLE"));
    }

    @Test
    public void sortsBothListsAndSwitchesThemToGrids() throws Exception {
        assertTrue(new File(BaseApplication.folderDir, "Archive").mkdirs());
        // Archive and A_old are dated 1000 ms after the epoch, older than anything else. Name
        // order therefore puts Archive first, while time order puts the newer Receipts and Scan_1
        // first.
        assertTrue(new File(BaseApplication.folderDir, "Archive").setLastModified(1000));
        File old = document(new File(BaseApplication.documentDir), "A_old", 1);
        // Both the page file and the document directory are backdated.
        assertTrue(new File(old, "p1.jpg").setLastModified(1000) && old.setLastModified(1000));
        start();
        assertArrayEquals(new String[]{"Archive", "Receipts"}, titles(folders.getFolders()));
        menu(R.id.menu_sort);
        pick(R.id.menu_sort_time);
        waitFor(() -> folders.getFolders().get(0).title.equals("Receipts") && documents.getDocuments().get(0).title.equals("Scan_1"));

        // One list-type entry switches both lists to grids and stores false under main_list_type.
        menu(R.id.menu_list_type);
        assertTrue(folders.recyclerView.getLayoutManager() instanceof GridLayoutManager);
        assertTrue(documents.recyclerView.getLayoutManager() instanceof GridLayoutManager);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("main_list_type", true));
    }

    @Test
    public void imageQualityFromTheDrawerSetsTheImageSizes() throws Exception {
        start();
        main.navQuality.performClick();
        // Picks the third quality entry, index 2. It is saved under image_quality and sets the
        // image sizes to 200 and 400, and the dialog closes.
        dialog().getListView().performItemClick(null, 2, 2);
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(app).getInt("image_quality", 0));
        assertEquals(200, BaseApplication.minImageSize);
        assertEquals(400, BaseApplication.maxImageSize);
        assertFalse(dialog().isShowing());
    }

    @Test
    public void drawerAndTitleBarStartTheirScreens() throws Exception {
        start();
        main.navShare.performClick();
        // The app-share text ends with a store address built from the package name.
        assertTrue(shared().getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=" + app.getPackageName()));
        main.navPrivate.performClick();
        Intent privacy = started();
        assertEquals(PrivacyActivity.class.getName(), privacy.getComponent().getClassName());
        assertNotNull(privacy.getStringExtra("privacy_url"));
        main.navRate.performClick();
        // Rate opens a market URI for this package.
        assertEquals("market://details?id=" + app.getPackageName(), started().getDataString());
        main.navHotApp.performClick();
        assertEquals(GiftActivity.class.getName(), started().getComponent().getClassName());
        main.ivSearch.performClick();
        assertEquals(SearchActivity.class.getName(), started().getComponent().getClassName());
        // The promotion icon starts the gift screen for result; on return the badge shows 3.
        activity.findViewById(R.id.promotion_icon).performClick();
        ShadowActivity.IntentForResult gift = startedForResult();
        assertEquals(GiftActivity.class.getName(), gift.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(gift.intent, Activity.RESULT_OK, null);
        assertEquals("3", main.tvBadge.getText().toString());
    }

    @Test
    public void backClosesTheDrawerThenLeavesSelectionThenTheApp() throws Exception {
        start();
        main.ivHome.performClick();
        // Home opens the drawer, and drawing frames runs its slide until drawerOpen is set.
        drawUntil(() -> main.drawerOpen);
        // Back works in this order: the drawer closes first, then selection mode ends, and only
        // the next press finishes the activity.
        activity.onBackPressed();
        drawUntil(() -> !main.drawerOpen);
        menu(R.id.menu_select);
        activity.onBackPressed();
        assertFalse(documents.isSelectionMode());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingSelectionWhenOpenedToPickShowsBackAgain() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The activity is only created here, so the fragment's arguments can get openType
        // OPEN_MOVE_IN before the remaining lifecycle steps run.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        controller.get().mainFragment.getArguments().putInt("openType", FolderFragment.OPEN_MOVE_IN);
        main = controller.start().postCreate(null).resume().visible().get().mainFragment;
        menu(R.id.menu_select);
        // Cancelling selection in picking mode shows the back button again and keeps the home
        // button hidden.
        main.ivCancel.performClick();
        assertEquals(View.VISIBLE, main.ivBack.getVisibility());
        assertEquals(View.GONE, main.ivHome.getVisibility());
    }
}
