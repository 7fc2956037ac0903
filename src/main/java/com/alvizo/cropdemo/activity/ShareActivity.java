/*
 * Shows one folder's documents for sharing as PDF or images. It needs a non-empty "folderPath"
 * extra, uses the path's last segment as the title, and hosts a ShareFragment (tag
 * ShareFragment.TAG) that gets the path and document list as arguments. Most actions look that
 * fragment up by tag, read its selection, then either build file URIs for PdfExporter or pass path
 * strings to ShareUtils.shareImages. Click and menu listeners call back into the static helpers
 * here. An import result copies the picked item on a background thread, and ExportHandler, holding
 * the activity weakly, reloads the fragment and starts EditImageActivity through MediaScanHelper.
 */
package com.alvizo.cropdemo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentTransaction;

import common.image.base.core.stats.ImageStats;
import ui.view.MediaScanHelper;

import com.alvizo.cropdemo.R;

import com.scanner.app.callback.DispatchMenuListener;
import com.scanner.app.callback.ImportRunnable;
import com.scanner.app.callback.ShareClickListener;
import com.scanner.app.callback.ShareResultListener;
import com.scanner.app.ui.selection.FolderSelection;
import com.scanner.app.PdfExporter;
import com.scanner.app.fragment.ShareFragment;
import com.alvizo.cropdemo.mode.Document;
import com.scanner.app.util.ActivityUtils;
import scanner.app.core.util.UiUtils;
import com.scanner.app.util.ShareUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ShareActivity extends AppCompatActivity {

    public ImageView homeButton;
    public ImageView backButton;
    public TextView titleView;
    public ImageView searchButton;
    public ImageView shareButton;
    public ImageView moreButton;
    public ImageView okButton;
    public ImageView sharePdfButton;
    public ImageView shareImageButton;

    /**
     * Starts empty rather than null so updateTitle can always run. With "" it yields an empty
     * title, because lastIndexOf returns -1 and substring(0) is the whole string.
     */
    public String folderPath = "";
    public String folderName;

    /**
     * Taken from the "folderEntities" extra. It is null when absent and is forwarded to the
     * fragment unchanged.
     */
    public ArrayList<Document> folderEntities;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.applyDefaults(this);
        int flags ;

        Window window = getWindow();


        // Lays content out behind the status bar and asks for dark icons on both the status and
        // navigation bars.
        flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;

        window.getDecorView().setSystemUiVisibility(flags);
        window.setNavigationBarColor(getResources().getColor(R.color.scanner_colorPrimary ));

        Intent intent = getIntent();


        String extraFolderPath = intent.getStringExtra("folderPath");

        folderEntities = intent.getParcelableArrayListExtra("folderEntities");

        if (extraFolderPath != null && !extraFolderPath.isEmpty()) {
            this.folderPath = extraFolderPath;
        } else {
            // finish only schedules closing. The rest of onCreate still runs with folderPath left
            // empty.
            finish();
        }


        setContentView(R.layout.activity_share);
        homeButton = findViewById(R.id.iv_home);
        backButton = findViewById(R.id.iv_back);
        titleView = findViewById(R.id.tv_title);
        searchButton = findViewById(R.id.iv_search);
        shareButton = findViewById(R.id.iv_share);
        moreButton = findViewById(R.id.iv_more);
        okButton = findViewById(R.id.iv_ok);
        sharePdfButton = findViewById(R.id.iv_share_pdf);
        shareImageButton = findViewById(R.id.iv_share_image);
        findViewById(R.id.iv_select_more);


        // Must follow the findViewById calls, since it writes into titleView.
        updateTitle();

        FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
        Fragment shareFragment = new ShareFragment();
        Bundle arguments = new Bundle();
        arguments.putString("folderPath", folderPath);
        arguments.putParcelableArrayList("folderEntities", folderEntities);
        shareFragment.setArguments(arguments);
        // No back-stack entry is added, so the default back handling closes the activity instead
        // of removing the fragment.
        trx.add(R.id.fragment, shareFragment, ShareFragment.TAG);
        trx.commit();

        homeButton.setVisibility(View.INVISIBLE);
        backButton.setVisibility(View.VISIBLE);
        searchButton.setVisibility(View.INVISIBLE);
        shareButton.setVisibility(View.INVISIBLE);
        moreButton.setVisibility(View.INVISIBLE);
        okButton.setVisibility(View.INVISIBLE);
        shareImageButton.setVisibility(View.VISIBLE);
        sharePdfButton.setVisibility(View.VISIBLE);
        shareImageButton.setImageResource(R.drawable.ic_sharing_pictures);
        sharePdfButton.setImageResource(R.drawable.ic_share_pdf);



        // click listener
        ShareClickListener clickListener = new ShareClickListener(this);
        backButton.setOnClickListener(clickListener);
        okButton.setOnClickListener(clickListener);
        sharePdfButton.setOnClickListener(clickListener);
        shareImageButton.setOnClickListener(clickListener);

    }

    /**
     * Collects the path of every item the fragment's selection reports as selected, in selection
     * order. It returns an empty list when there are none or when getSelectedItems returns null.
     */
    public final List<String> getSelectedPaths() {
        ShareFragment fragment = (ShareFragment) getSupportFragmentManager().findFragmentByTag(ShareFragment.TAG);
        List<Document> selectedItems = fragment.selection.getSelectedItems();
        List<String> paths = new ArrayList<>();

        if (selectedItems != null && selectedItems.size() > 0) {
            for (int i = 0; i < selectedItems.size(); i++) {
                paths.add(selectedItems.get(i).path);
            }
        }
        return paths;
    }

    /**
     * Scans selection.items for any item flagged selected. If one is flagged but getSelectedPaths
     * comes back empty, it shows a toast and opens no menu. The flag is handed to
     * DispatchMenuListener, so the later menu choice knows whether to use the selection or the
     * fragment's selectedEntities.
     */
    public static void showShareMenu(ShareActivity shareActivity) {

        ShareFragment fragment = (ShareFragment) shareActivity.getSupportFragmentManager().findFragmentByTag(ShareFragment.TAG);

        boolean anySelected = false;

        FolderSelection selection = fragment.selection;
        if (selection != null) {

            List<Document> folderEntityList = selection.items;

            if (folderEntityList != null && folderEntityList.size() > 0) {
                for (int i = 0; i < selection.items.size(); i++) {
                    if (selection.items.get(i).selected) {
                        anySelected = true;
                        break;
                    }
                }
            }
        }

        if (anySelected) {
            if (shareActivity.getSelectedPaths().size() == 0) {
                Toast.makeText(shareActivity, R.string.no_document_selected, Toast.LENGTH_LONG).show();
                return;
            }
        }

        // The wrapper applies the PopupMenu style. moreButton is only INVISIBLE, not GONE, so it
        // keeps its layout position and can still serve as the anchor.
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(shareActivity, R.style.PopupMenu);
        PopupMenu shareMenu = new PopupMenu(contextThemeWrapper, shareActivity.moreButton);

        // Force icons to show up in the popup menu
        shareActivity.forceShowMenuIcons(shareMenu);
        shareMenu.getMenuInflater().inflate(R.menu.edit_image_share_menu, shareMenu.getMenu());

        shareMenu.setOnMenuItemClickListener(new DispatchMenuListener(shareActivity, anySelected));

        shareMenu.show();
    }

    public static void dispatchMenuItem(ShareActivity shareActivity, MenuItem item, boolean anySelected) {
        shareActivity.handleMenuItem(item, anySelected);
    }

    /**
     * With anySelected, both menu items work from the fragment's current selection. Otherwise they
     * fall back to its selectedEntities list. Exceptions in the fallback branches are caught and
     * only printed.
     */
    public final void handleMenuItem(MenuItem item, boolean anySelected) {
        if (item.getItemId() == R.id.share_pdf) {

            if (anySelected) {
                sharePdf();
            } else {
                try {
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(ShareFragment.TAG);

                    if (fragment != null && fragment instanceof ShareFragment) {

                        List<Document> selectedItems = ((ShareFragment) fragment).selectedEntities;
                        shareFiles(selectedItems, true);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } else if (item.getItemId() == R.id.share_image) {


            if (anySelected) {
                List<String> paths = getSelectedPaths();
                // An empty path list skips sharing, so no share sheet opens.
                if (paths.size() > 0) {
                    ShareUtils.shareImages(this, paths);
                }
            } else {
                try {
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(ShareFragment.TAG);

                    if (fragment != null && fragment instanceof ShareFragment) {

                        List<Document> selectedItems = ((ShareFragment) fragment).selectedEntities;

                        ArrayList<String> pathList = new ArrayList<>();

                        for (int i = 0; i < selectedItems.size(); i++) {
                            pathList.add(selectedItems.get(i).path);
                        }
                        ShareUtils.shareImages(this, pathList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shares the fragment's selected items as a PDF with refreshFolder set to true. A missing
     * fragment skips the export, and any exception is only printed.
     */
    public final void sharePdf() {
        try {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(ShareFragment.TAG);

            if (fragment != null && fragment instanceof ShareFragment) {

                ShareFragment shareFragment = (ShareFragment) fragment;
                List<Document> folderEntities = shareFragment.selection.getSelectedItems();

                shareFiles(folderEntities, true);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one file URI per document, preferring a sibling named path + "_thumbnail" when it
     * exists. For example, "/f/a.jpg" first checks "/f/a.jpg_thumbnail". A null or empty list
     * returns before the progress indicator is shown. refreshFolder is passed on to
     * ShareResultListener, which receives the export result.
     */
    public final void shareFiles(List<Document> selectedEntities,final boolean refreshFolder) {
        try {
            if (selectedEntities != null && selectedEntities.size() > 0) {
                ImageStats.showProgress(this);
                List<Uri> imageUris = new ArrayList<>();
                Uri uri;
                for (int i = 0; i < selectedEntities.size(); i++) {
                    Document folder = selectedEntities.get(i);
                    File thumFile = new File(folder.path + "_thumbnail");

                    if (thumFile.exists()) {
                        uri = Uri.fromFile(thumFile);
                    } else {
                        uri = Uri.fromFile(new File(folder.path));
                    }
                    imageUris.add(uri);
                }

                PdfExporter.export(this, folderPath, imageUris, 0, new ShareResultListener(this, refreshFolder));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the result of a background import. Its constructor also overwrites the activity's
     * folderPath. The WeakReference keeps a pending message from holding a finished activity.
     */
    public static class ExportHandler extends Handler {

        public ArrayList<Uri> uris;

        public final Document entity;
        public WeakReference<ShareActivity> activityRef;

        /**
         * The no-argument Handler constructor binds to the creating thread's looper. Because
         * onActivityResult builds this on the main thread, handleMessage runs there.
         */
        public ExportHandler(ShareActivity shareActivity, ArrayList<Uri> uris, String folderPath, Document entity, ShareClickListener shareClickListener) {
            super();
            this.uris = uris;
            shareActivity.folderPath = folderPath;
            this.entity = entity;
            activityRef = new WeakReference<>(shareActivity);
        }

        @Override
        public void handleMessage(Message message) {
            final ShareActivity shareActivity = activityRef.get();
            // Drops the message if the activity has already been garbage-collected.
            if (shareActivity == null) return;

            switch (message.what) {
                // Only message code 100 is handled; any other what value is ignored.
                case 100:
                    // Reloads the list first, then gives MediaScanHelper the new file's path and a
                    // runnable. The runnable starts EditImageActivity with a one-item list of the
                    // imported entity, the picked URIs and the activity's current folderPath.
                    refreshFragment(shareActivity);

                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            ArrayList<Document> folderEntities = new ArrayList<>();
                            folderEntities.add(entity);

                            shareActivity.startActivity(EditImageActivity.newIntent(shareActivity, folderEntities, uris, shareActivity.folderPath,0, System.currentTimeMillis()));
                        }
                    };

                    MediaScanHelper.scanFile(shareActivity, entity.path, runnable);
                    break;
            }
        }
    }

    // Makes the popup menu show the item icons.
    @SuppressLint("RestrictedApi")
    public void forceShowMenuIcons(PopupMenu menu) {
        try {
            // Reads PopupMenu's private "mPopup" field by reflection to turn on icon display. On
            // any failure the exception is printed and the menu is still shown, just without
            // forced icons.
            Field field = menu.getClass().getDeclaredField("mPopup");
            field.setAccessible(true);
            MenuPopupHelper mPopup = (MenuPopupHelper) field.get(menu);
            mPopup.setForceShowIcon(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the text after the last slash, so "/storage/Scans/Receipts" gives "Receipts". A path
     * without a slash is used whole.
     */
    public void updateTitle() {
        folderName = folderPath.substring(folderPath.lastIndexOf("/") + 1);
        titleView.setText(folderName);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 12 and 2 both only reload the fragment's list.
        if (requestCode == 12) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(ShareFragment.TAG);
            if (fragment != null && fragment instanceof ShareFragment) {
                ((ShareFragment) fragment).reload();
            }
        } else if (requestCode == ShareFragment.REQUEST_IMPORT) {
            // A null result intent, as from a cancelled pick, is ignored.
            if (data != null) {
                try {


                    ArrayList<Uri> uris = new ArrayList<Uri>();

                    Uri pageUri = data.getData();
                    uris.add(pageUri);

                    long created = System.currentTimeMillis();


                    // The new page path is folderPath, a separator, the creation time formatted as
                    // "yyyy-MM-dd HH:mm:ss", and the suffix ".ing". The title is the part after
                    // the last slash, which is that timestamp plus the suffix.
                    String createdDate = UiUtils.formatDate(created, "yyyy-MM-dd HH:mm:ss");
                    String path = folderPath + File.separator + createdDate + ".ing";
                    String title = path.substring(path.lastIndexOf("/") + 1);

                    final Document entity = new Document(title, 0, path, created, created, null, 0);
                    // The handler must be created here on the main thread so that ImportRunnable's
                    // messages are processed there.
                    ExportHandler exportHandler = new ExportHandler(this, uris, folderPath, entity, null);


                    ImportRunnable importRunnable = new ImportRunnable(this, pageUri, path, exportHandler, entity);
                    // The copy runs on a new plain thread, and its outcome comes back only through
                    // exportHandler.
                    new Thread(importRunnable).start();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } else if (requestCode == 2) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(ShareFragment.TAG);
            if (fragment != null && fragment instanceof ShareFragment) {
                ((ShareFragment) fragment).reload();
            }
        }
    }

    /**
     * Reloads the fragment's list if a ShareFragment is attached under the tag; otherwise it does
     * nothing.
     */
    public static void refreshFragment(ShareActivity shareActivity){
        Fragment fragment = shareActivity.getSupportFragmentManager().findFragmentByTag(ShareFragment.TAG);
        if (fragment != null && fragment instanceof ShareFragment) {
            ShareFragment share = (ShareFragment) fragment;
            share.reload();
        }
    }
    public static void sharePdfAction(ShareActivity shareActivity){
        shareActivity.sharePdf();
    }
    /**
     * Shares only currently selected paths and does nothing when the selection is empty.
     */
    public static void shareImages(ShareActivity shareActivity){
        List<String> paths = shareActivity.getSelectedPaths();
        if (paths.size() > 0) {
            ShareUtils.shareImages(shareActivity, paths);
        }
    }
    /**
     * Uses the default behaviour; with no back-stack entries this closes the activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
