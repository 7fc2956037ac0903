/*
 * Runs the scanner's home screen: a toolbar and side drawer over two child fragments, one listing
 * folders and one listing documents, plus a bottom option bar shown while items are checked.
 * createView finds and sizes the views and starts the storage permission check. Once permission is
 * granted, initialize sets image size limits, creates the app directories on a background thread,
 * starts promotion and update loading, attaches one shared MainClickListener and installs both
 * child fragments under their TAGs. Most actions are static helpers that take the fragment; each
 * looks the children up by tag and calls both. Activities started for a result report back through
 * request codes in onActivityResult, which refresh the lists, recount the badge or import a picked
 * image.
 */
package com.alvizo.cropdemo.fragment;

import common.image.base.core.stats.ImageStats;
import ui.view.MediaScanHelper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.res.ResourcesCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.legacy.app.ActionBarDrawerToggle;
import androidx.lifecycle.ViewModelProviders;

import com.bumptech.glide.Glide;

import com.alvizo.cropdemo.R;
import scanner.app.core.listener.DeleteConfirmListener;
import scanner.app.core.listener.ImportImageTask;
import scanner.app.core.listener.MainClickListener;
import scanner.app.core.listener.MainDrawerToggle;
import scanner.app.core.listener.PdfShareCallback;
import scanner.app.core.listener.PdfShareMenuCallback;
import scanner.app.core.listener.QualityChoiceListener;
import com.alvizo.cropdemo.mode.Document;
import scanner.app.core.permission.PermissionCallback;
import scanner.app.core.permission.PermissionHelper;
import scanner.app.core.util.FileUtils;
import com.scanner.app.util.ShareUtils;
import scanner.app.core.util.PermissionRequester;
import scanner.app.core.util.UiUtils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.alvizo.cropdemo.MainIdentity;
import com.alvizo.cropdemo.activity.EditImageActivity;
import com.alvizo.cropdemo.activity.MoveCopyFileActivity;
import com.alvizo.cropdemo.activity.SearchActivity;
import com.alvizo.cropdemo.application.BaseApplication;
import com.alvizo.cropdemo.camera.ScannerActivity;

import promotion.sdk.core.api.AppInfo;
import promotion.sdk.core.api.AppListCallback;
import promotion.sdk.core.api.PopupCloseRunnable;
import promotion.sdk.core.api.PopupDismissListener;
import promotion.sdk.core.api.PromotionManager;
import promotion.sdk.core.api.UpdateTaskListener;
import promotion.sdk.core.api.ads.AdCloseListener;
import promotion.sdk.core.api.ads.TaskManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import net.fenvaro.android.xmlparser.GiftActivity;
import net.fenvaro.android.xmlparser.PrivacyActivity;
import net.fenvaro.android.xmlparser.application.AbstractApplication;
import net.fenvaro.android.xmlparser.update.UpdateAsyncTask;

/**
 * Implements PermissionCallback so PermissionHelper can report grant, denial or retry. Implements
 * AppListCallback so PromotionManager can hand the loaded app list to onAppListLoaded.
 */
public class MainFragment extends Fragment implements PermissionCallback, AppListCallback {

    public static final String TAG = MainFragment.class.getSimpleName();

    /**
     * Toolbar views. setSelectionMode and initialize switch their visibility. handleBack reads the
     * visibility of ivHome and ivCancel to tell selection mode from browse mode.
     */
    public ImageView ivHome;
    public ImageView ivBack;
    public TextView tvTitle;
    public ImageView ivMore;
    public ImageView ivCancel;

    /**
     * Drawer views. navView is set to 80% of the display width, in createView and again in
     * initialize.
     */
    public RelativeLayout navQuality;
    public DrawerLayout drawerLayout;
    public NavigationView navView;
    public ActionBarDrawerToggle drawerToggle;

    /**
     * Starts a scan through MainClickListener. Hidden while items are checked.
     */
    public FloatingActionButton fabPhoto;
    public PopupMenu editMenu;
    public PopupMenu sortMenu;

    /**
     * Bottom option bar, shown only in selection mode. updateSelectionCount hides the move and
     * copy options whenever a folder is checked.
     */
    public LinearLayout optionLayout;
    public LinearLayout optionShare;
    public ImageView ivMove;
    public ImageView ivDelete;
    public ImageView ivCopy;
    public ImageView ivShare;
    public LinearLayout optionMove;
    public LinearLayout optionCopy;
    public LinearLayout optionDelete;
    /**
     * Shows the count of new promoted apps in the drawer header. Set by updateBadge.
     */
    public TextView tvBadge;

    public ImageView ivSearch;
    public ImageView ivSelectMore;
    /**
     * Placeholder image that updateEmptyView shows only when both child lists are empty.
     */
    public ImageView ivEmpty;
    public RelativeLayout navRate;
    public RelativeLayout navPrivate;
    public RelativeLayout navShare;
    public RelativeLayout navHotApp;

    /**
     * Container for the banner that TaskManager shows. setSelectionMode hides it while items are
     * checked.
     */
    public LinearLayout adLayout;
    /**
     * Only read in this class: while it is true, handleBackPress closes the drawers and consumes
     * the press.
     */
    public boolean drawerOpen = false;

    /**
     * Promotion row in the drawer header. createView sets the size and margins of its icon and
     * text in code.
     */
    public View promotionPlayIconLayout;
    public ImageView promotionPlayIcon;
    public TextView promotionAppInfo;

    // Main data model.
    public MainIdentity identity;

    /**
     * Taken from the fragment arguments. 0 shows the home button and unlocks the drawer; any other
     * value shows a back button and keeps the drawer locked closed.
     */
    public int openType;

    /**
     * All view setup happens in createView. The container is not used, so the returned root is not
     * attached to it here.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return createView(inflater);
    }

    /**
     * Needs arguments holding an int under openType, since getArguments() is dereferenced at once.
     * Finds every view, sizes the drawer and lays out the promotion row, then hands off to
     * PermissionHelper.check, whose callbacks lead to initialize.
     */
    public View createView(LayoutInflater inflater) {
        openType = getArguments().getInt("openType");
        // The layout is inflated with a null root, so no parent applies the layout_* attributes of
        // the root element.
        View view = inflater.inflate(R.layout.fragment_main, null);

        ivHome = view.findViewById(R.id.iv_home);
        ivBack = view.findViewById(R.id.iv_back);
        tvTitle = view.findViewById(R.id.tv_title);
        ivMore = view.findViewById(R.id.iv_more);
        ivCancel = view.findViewById(R.id.iv_cancel);
        optionLayout = view.findViewById(R.id.option_layout);
        optionShare = view.findViewById(R.id.option_share);
        optionMove = view.findViewById(R.id.option_move);
        optionCopy = view.findViewById(R.id.option_copy);
        optionDelete = view.findViewById(R.id.option_delete);

        ivMove = view.findViewById(R.id.iv_move);
        ivDelete = view.findViewById(R.id.iv_delete);
        ivCopy = view.findViewById(R.id.iv_copy);
        ivSearch = view.findViewById(R.id.iv_search);

        drawerLayout = view.findViewById(R.id.drawerLayout);
        navView = view.findViewById(R.id.nav_view);
        // The drawer rows live in the navigation header view, not in a menu, so they are found
        // through the header at index 0.
        LinearLayout headerLayout = (LinearLayout) navView.getHeaderView(0);
        Display display = getActivity().getWindowManager().getDefaultDisplay();

        ViewGroup.LayoutParams layoutParams = navView.getLayoutParams();
        // The drawer width is 80% of the display width. For example, a display 1080 pixels wide
        // gives (int) 864.0 = 864 pixels.
        layoutParams.width = (int) (display.getWidth() * 0.8);
        navView.setLayoutParams(layoutParams);
        navRate = headerLayout.findViewById(R.id.nav_rate);
        navPrivate = headerLayout.findViewById(R.id.nav_private);
        navShare = headerLayout.findViewById(R.id.nav_share);
        navHotApp = headerLayout.findViewById(R.id.nav_hot_app);

        navQuality = headerLayout.findViewById(R.id.nav_quality);
        tvBadge = headerLayout.findViewById(R.id.tv_badge);
        // The hot-app and rate rows appear only when ImageStats reports that promotion is enabled
        // for this context.
        navHotApp.setVisibility(ImageStats.isPromotionEnabled(getContext()) ? View.VISIBLE : View.GONE);
        navRate.setVisibility(ImageStats.isPromotionEnabled(getContext()) ? View.VISIBLE : View.GONE);
        promotionPlayIconLayout = headerLayout.findViewById(R.id.promotion_play_icon_layout);
        promotionPlayIcon = headerLayout.findViewById(R.id.promotion_play_icon_layout_icon);
        promotionAppInfo = headerLayout.findViewById(R.id.promotion_play_icon_layout_app_info);

        Context context = this.getContext();
        // dpToPx needs a Context, so the container's 20 dp top margin and 40 dp height are applied
        // only while one is available.
        if (context != null) {
            RelativeLayout.LayoutParams promotionPlayIconLayoutParam = (RelativeLayout.LayoutParams) promotionPlayIconLayout.getLayoutParams();
            promotionPlayIconLayoutParam.topMargin = UiUtils.dpToPx(context, 20);
            promotionPlayIconLayoutParam.height = UiUtils.dpToPx(context, 40);
            promotionPlayIconLayout.setLayoutParams(promotionPlayIconLayoutParam);
        }
        RelativeLayout.LayoutParams promotionPlayIconParam = (RelativeLayout.LayoutParams) promotionPlayIcon.getLayoutParams();
        // Sizes are converted from dp by multiplying by the display density and truncating. At
        // density 2.0 the icon becomes 40 by 40 pixels with a 40-pixel start margin.
        promotionPlayIcon.getLayoutParams().width = (int) (20 * getResources().getDisplayMetrics().density);
        promotionPlayIcon.getLayoutParams().height = (int) (20 * getResources().getDisplayMetrics().density);
        promotionPlayIconParam.setMargins((int) (20 * getResources().getDisplayMetrics().density), 0, 0, 0);
        promotionPlayIconParam.setMarginStart((int) (20 * getResources().getDisplayMetrics().density));
        promotionAppInfo.setTextSize(14);
        promotionAppInfo.setTextColor(Color.BLACK);
        RelativeLayout.LayoutParams promotionAppInfoParam = (RelativeLayout.LayoutParams) promotionAppInfo.getLayoutParams();
        // The app-info text gets a left margin of 140 dp and a start margin of 30 dp. At density
        // 3.0 these are 420 and 90 pixels.
        promotionAppInfoParam.setMargins((int) (140 * getResources().getDisplayMetrics().density), 0, 0, 0);
        promotionAppInfoParam.setMarginStart((int) (30 * getResources().getDisplayMetrics().density));
        ivShare = view.findViewById(R.id.iv_share);

        fabPhoto = view.findViewById(R.id.iv_photo);

        ivSelectMore = view.findViewById(R.id.iv_select_more);
        ivEmpty = view.findViewById(R.id.iv_empty);

        adLayout = view.findViewById(R.id.ad_layout);
        // Starts the permission flow. PermissionHelper reports back through onPermissionsGranted,
        // onPermissionsDenied or onPermissionsRetry, and those lead to initialize.
        PermissionHelper.check(getActivity(), this);
        // Reset the VM policy to an empty one
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();

        return view;
    }

    /**
     * Clears the static promotion and ad state that belongs to this screen, so the static fields
     * stop holding activities, views, handlers and callbacks once the view is gone. The play-icon
     * index is saved first, because the reset below would lose it.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        PromotionManager.initialized = false;
        if (PromotionManager.preferences != null) {
            // Saves the current play-icon index under PLAY_ICON_INDEX; apply() writes it
            // asynchronously.
            PromotionManager.preferences.edit().putInt("PLAY_ICON_INDEX", PromotionManager.playIconIndex).apply();
        }
        PromotionManager.leavingApp = false;
        PromotionManager.appList = null;
        PromotionManager.contextRef = null;
        PromotionManager.appList = null;
        PromotionManager.activityRef = null;
        PromotionManager.callbackRef = null;
        PromotionManager.popupWindowRef = null;
        PromotionManager.iconViewRef = null;
        PromotionManager.titleViewRef = null;
        PromotionManager.layoutRef = null;
        PromotionManager.handlerRef = null;
        PromotionManager.dialogRef = null;
        PromotionManager.adapterRef = null;
        // The ad references are cleared on the current TaskManager instance before the static
        // instance itself is dropped.
        TaskManager taskManager = TaskManager.getInstance();
        if (taskManager.bannerAd != null) {
            taskManager.bannerAd = null;
        }
        if (taskManager.interstitialAd != null) {
            taskManager.interstitialAd = null;
        }
        TaskManager.instance = null;
    }

    /**
     * When PromotionManager has set leavingApp, shows a leaving popup at the top-left of the
     * window and posts a PopupCloseRunnable that closes it 1500 ms later. A null activity, a
     * missing package or any other exception is caught and ignored, so onResume ends normally.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (PromotionManager.leavingApp) {
            Activity activity = getActivity();
            try {
                if (!activity.isFinishing()) {
                    // The label comes from this package's ApplicationInfo. For example, a label of
                    // Scanner gives the popup text "You're leaving Scanner".
                    String applicationName = activity.getPackageManager().getPackageInfo(
                            activity.getApplication().getPackageName(), 0).applicationInfo
                            .loadLabel(activity.getPackageManager()).toString();
                    PopupWindow leavingPopup = PromotionManager.createLeavingPopup(activity, "You're leaving " + applicationName);
                    leavingPopup.showAtLocation(activity.getWindow().getDecorView(), Gravity.START | Gravity.TOP, 0, 0);
                    leavingPopup.setOnDismissListener(new PopupDismissListener(activity));
                    // Handler() binds to the main thread's looper here, so the close runnable
                    // later runs on the UI thread.
                    Handler handler = new Handler();
                    handler.postDelayed(new PopupCloseRunnable(leavingPopup, handler), 1500L);
                }
            } catch (Exception e) {}
        }

    }

    /**
     * Receives the completion message from MainIdentity.extractText. It hides the progress
     * indicator, leaves selection mode and shows a toast built from a format string and
     * BaseApplication.textDir; the message itself is not read. Handler() binds it to the looper of
     * the thread that creates it.
     */
    public class OcrHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            ImageStats.hideProgress();
            refreshSelection();
            // The a_msg_dlg_save_ocr_text string is a format whose placeholder is filled with the
            // text output directory.
            Toast.makeText(getContext(), String.format(getContext().getResources().
                    getString(R.string.a_msg_dlg_save_ocr_text), BaseApplication.textDir), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Carries the picked image URIs, the target folder and the new Document from onActivityResult
     * to ImportImageTask, which receives this handler. Only what == 100 is acted on; other codes
     * are ignored.
     */
    public class ImageSaveHandler extends Handler {
        public ArrayList<Uri> uris;
        public String folderPath;
        public final Document document;

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 100:
                    // The editor is opened inside the scan callback, so it starts only after the
                    // file at document.path has been scanned. EditImageActivity gets a one-element
                    // document list and request code 105, and that result refreshes the document
                    // list.
                    MediaScanHelper.scanFile(getContext(), document.path, new Runnable() {
                        @Override
                        public void run() {
                            ArrayList<Document> documents = new ArrayList<>();
                            documents.add(document);
                            Intent intent = EditImageActivity.newIntent(getContext(),
                                    documents, uris, folderPath, 0, System.currentTimeMillis());
                            startActivityForResult(intent, 105);
                        }
                    });
                    break;
            }
        }

        public ImageSaveHandler(ArrayList<Uri> uris, String folderPath, Document document) {
            this.uris = uris;
            this.folderPath = folderPath;
            this.document = document;
        }
    }

    /**
     * Runnable for the thread that initialize starts. It holds the fragment through a
     * WeakReference, so the thread does not keep a discarded fragment alive, and it does nothing
     * once the fragment has been collected.
     */
    public static class DirectoryTask implements Runnable {
        public WeakReference<MainFragment> fragmentRef;

        public DirectoryTask(MainFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void run() {
            MainFragment fragment = fragmentRef.get();
            if (fragment != null)
                MainFragment.createAppDirectoriesFor(fragment);
        }
    }

    /**
     * Static bridge that DirectoryTask uses to reach createAppDirectories.
     */
    public static void createAppDirectoriesFor(MainFragment mainFragment) {
        mainFragment.createAppDirectories();
    }

    /**
     * Creates the root, folder, document and text directories from BaseApplication where they are
     * missing, then an empty .nomedia file in the root. Existing directories are left as they are.
     * Runs on the thread started by initialize, not on the main thread.
     */
    public final void createAppDirectories() {
        File newFolder = new File(BaseApplication.appRootDir);
        if (!newFolder.exists()) {
            newFolder.mkdirs();
        }

        newFolder = new File(BaseApplication.folderDir);
        if (!newFolder.exists()) {
            newFolder.mkdirs();
        }

        newFolder = new File(BaseApplication.documentDir);
        if (!newFolder.exists()) {
            newFolder.mkdirs();
        }

        newFolder = new File(BaseApplication.textDir);
        if (!newFolder.exists()) {
            newFolder.mkdirs();
        }

        // Create .nomedia to avoid scanning in gallery
        newFolder = new File(BaseApplication.appRootDir, ".nomedia");
        if (!newFolder.exists()) {
            try {
                // createNewFile returns false if the file already exists, and then nothing is
                // written. The stream is opened and closed without writing, so the file stays at
                // zero bytes; only its presence matters.
                if (!newFolder.exists() && newFolder.createNewFile()) {
                    FileOutputStream fos = new FileOutputStream(newFolder);
                    fos.flush();
                    fos.close();
                }
            } catch (IOException ex) {
                // An IOException is printed and otherwise ignored. The directories made above stay
                // in place.
                ex.printStackTrace();
            }
        }

    }

    /**
     * Runs after storage permission is granted, or directly below Android M. Size limits and the
     * view model come first. Next come background directory creation and promotion and update
     * loading, then the toolbar for openType, the listeners and the drawer toggle, and last the
     * two child fragments. The children are added with replace, so a repeat call swaps in fresh
     * instances instead of stacking them.
     */
    public final void initialize() {
        int imageQuality = ImageStats.getImageQuality(getContext());
        // Maps the saved quality setting to image size limits: 0 gives 500 to 700, 1 gives 400 to
        // 600 and 2 gives 200 to 400. Any other value leaves the previous BaseApplication limits
        // as they were.
        switch (imageQuality) {
            case 0:
                BaseApplication.minImageSize = 500;
                BaseApplication.maxImageSize = 700;
                break;
            case 1:
                BaseApplication.minImageSize = 400;
                BaseApplication.maxImageSize = 600;
                break;
            case 2:
                BaseApplication.minImageSize = 200;
                BaseApplication.maxImageSize = 400;
                break;
        }

        // ViewModelProviders scopes MainIdentity to this fragment, so repeated calls return the
        // same instance while the fragment lives.
        identity = ViewModelProviders.of(this).get(MainIdentity.class);
        // Begin to initialize the model
        identity.initialize();

        DirectoryTask task = new DirectoryTask(this);
        // Directory creation runs on its own thread, and this method does not wait for it.
        new Thread(task).start();
        Context context = this.getContext();
        if (context != null) {
            // Loads the promotion app list with this fragment as the callback. The result arrives
            // in onAppListLoaded.
            PromotionManager.loadAppList(this, context, "V2/MediaAppList.xml");
            // Init UpdateAsyncTask
            final Activity activity = getActivity();
            WeakReference<Activity> reference = new WeakReference<>(activity);
            AbstractApplication abstractApplication = AbstractApplication.getApplication();
            // The update check runs only when the application object exists and names a non-empty
            // update list. It runs on a newly created cached thread pool.
            if (abstractApplication != null && !TextUtils.isEmpty(abstractApplication.getUpdateListName())) {
                UpdateTaskListener onUpdateTaskListener = new UpdateTaskListener(reference);
                new UpdateAsyncTask(context, onUpdateTaskListener).executeOnExecutor(Executors.
                        newCachedThreadPool(), abstractApplication.getUpdateListName());
            }
            // Relies on the fragment being attached: a non-null context is taken to mean
            // getActivity() is non-null too.
            PromotionManager.initCache(activity.getPackageManager(), activity.getFilesDir().getPath());
        }

        // openType 0 is the root screen, with a home button and a drawer that can be swiped open.
        // Any other value is a nested screen, with a back button and the drawer locked closed.
        if (openType == 0) {
            ivHome.setVisibility(View.VISIBLE);
            ivBack.setVisibility(View.GONE);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            ivHome.setVisibility(View.GONE);
            ivBack.setVisibility(View.VISIBLE);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        optionShare.setVisibility(View.GONE);
        // Recomputes the drawer width at 80% of the display, the same way createView does.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        ViewGroup.LayoutParams layoutParams = navView.getLayoutParams();
        layoutParams.width = (int) (display.getWidth() * 0.8);
        navView.setLayoutParams(layoutParams);

        //Refresh ad layout
        TaskManager.getInstance().showBanner(getContext(), adLayout);

        // One MainClickListener instance receives clicks from every toolbar button, option row,
        // the FAB and each drawer row below.
        MainClickListener clickListener = new MainClickListener(this);
        ivHome.setOnClickListener(clickListener);
        ivMore.setOnClickListener(clickListener);
        ivSelectMore.setOnClickListener(clickListener);
        ivSearch.setOnClickListener(clickListener);
        ivBack.setOnClickListener(clickListener);
        ivCancel.setOnClickListener(clickListener);
        optionMove.setOnClickListener(clickListener);
        optionCopy.setOnClickListener(clickListener);
        optionDelete.setOnClickListener(clickListener);
        fabPhoto.setOnClickListener(clickListener);
        ivShare.setOnClickListener(clickListener);
        navShare.setOnClickListener(clickListener);
        navHotApp.setOnClickListener(clickListener);
        navRate.setOnClickListener(clickListener);
        navPrivate.setOnClickListener(clickListener);
        ivCopy.setOnClickListener(clickListener);
        ivMove.setOnClickListener(clickListener);
        ivDelete.setOnClickListener(clickListener);
        navQuality.setOnClickListener(clickListener);
        drawerToggle = new MainDrawerToggle(this, this.getActivity(), drawerLayout, R.drawable.crop_thumb, R.string.about_ok, R.string.about_ok);
        // setDrawerListener makes the toggle the drawer's listener, replacing any listener set the
        // same way before.
        drawerLayout.setDrawerListener(drawerToggle);
        // Every lookup in this class finds the children by FolderFragment.TAG and
        // DocumentFragment.TAG, so these tags must match. The folder list opens folderDir in
        // browse mode, and the document list opens documentDir.
        getChildFragmentManager().beginTransaction().replace(R.id.rl_folder_fragment, FolderFragment.newInstance(BaseApplication.folderDir,
                FolderFragment.OPEN_BROWSE,"",false), FolderFragment.TAG).commit();
        getChildFragmentManager().beginTransaction().replace(R.id.rl_document_fragment, DocumentFragment.newInstance(BaseApplication.documentDir, 1), DocumentFragment.TAG).commit();
    }

    /**
     * Applies one sort to both lists. Each child is looked up by tag and skipped if absent, so a
     * call before initialize does nothing.
     */
    public static void sortFragmentsByTime(MainFragment mainFragment) {
        Fragment fragment = mainFragment.getChildFragmentManager().findFragmentByTag(FolderFragment.TAG);
        if (null != fragment && fragment instanceof FolderFragment) {
            ((FolderFragment) fragment).sortByTime();
        }
        fragment = mainFragment.getChildFragmentManager().findFragmentByTag(DocumentFragment.TAG);
        if (null != fragment && fragment instanceof DocumentFragment) {
            ((DocumentFragment) fragment).sortByTime();
        }
    }

    /**
     * Same lookup as sortFragmentsByTime, sorting both lists by date.
     */
    public static void sortFragmentsByDate(MainFragment mainFragment) {
        Fragment fragment = mainFragment.getChildFragmentManager().findFragmentByTag(FolderFragment.TAG);
        if (null != fragment && fragment instanceof FolderFragment) {
            ((FolderFragment) fragment).sortByDate();
        }
        fragment = mainFragment.getChildFragmentManager().findFragmentByTag(DocumentFragment.TAG);
        if (null != fragment && fragment instanceof DocumentFragment) {
            ((DocumentFragment) fragment).sortByDate();

        }

    }

    /**
     * Same lookup as sortFragmentsByTime, sorting both lists by size.
     */
    public static void sortFragmentsBySize(MainFragment mainFragment) {
        Fragment fragment = mainFragment.getChildFragmentManager().findFragmentByTag(FolderFragment.TAG);
        if (null != fragment && fragment instanceof FolderFragment) {
            ((FolderFragment) fragment).sortBySize();
        }
        fragment = mainFragment.getChildFragmentManager().findFragmentByTag(DocumentFragment.TAG);
        if (null != fragment && fragment instanceof DocumentFragment) {
            ((DocumentFragment) fragment).sortBySize();

        }
    }

    /**
     * Same lookup as sortFragmentsByTime, sorting both lists by name.
     */
    public static void sortFragmentsByName(MainFragment mainFragment) {
        Fragment fragment = mainFragment.getChildFragmentManager().findFragmentByTag(FolderFragment.TAG);
        if (null != fragment && fragment instanceof FolderFragment) {
            ((FolderFragment) fragment).sortByName();
        }
        fragment = mainFragment.getChildFragmentManager().findFragmentByTag(DocumentFragment.TAG);
        if (null != fragment && fragment instanceof DocumentFragment) {
            ((DocumentFragment) fragment).sortByName();

        }
    }

    /**
     * Reloads both lists: the folder list through prepareData and the document list through
     * refresh.
     */
    public static void notifyFragmentsUpdate(MainFragment mainFragment) {
        Fragment fragment = mainFragment.getChildFragmentManager().findFragmentByTag(FolderFragment.TAG);
        if (null != fragment && fragment instanceof FolderFragment) {
            ((FolderFragment) fragment).prepareData();
        }
        fragment = mainFragment.getChildFragmentManager().findFragmentByTag(DocumentFragment.TAG);
        if (null != fragment && fragment instanceof DocumentFragment) {
            ((DocumentFragment) fragment).refresh();

        }
    }

    /**
     * Ends selection in both lists by resetting folder checks and clearing document checks. Unlike
     * refreshSelection, it leaves the toolbar as it is.
     */
    public static void toggleFragmentsSelectionMode(MainFragment mainFragment) {
        Fragment fragment = mainFragment.getChildFragmentManager().findFragmentByTag(FolderFragment.TAG);
        if (null != fragment && fragment instanceof FolderFragment) {
            ((FolderFragment) fragment).resetSelection();
        }
        fragment = mainFragment.getChildFragmentManager().findFragmentByTag(DocumentFragment.TAG);
        if (null != fragment && fragment instanceof DocumentFragment) {
            ((DocumentFragment) fragment).clearSelection();

        }
    }

    /**
     * Switches the list layout of each child that is present.
     */
    public static void toggleFragmentsListType(MainFragment mainFragment) {
        Fragment fragment = mainFragment.getChildFragmentManager().findFragmentByTag(FolderFragment.TAG);
        if (null != fragment && fragment instanceof FolderFragment) {
            ((FolderFragment) fragment).toggleListType();
        }
        fragment = mainFragment.getChildFragmentManager().findFragmentByTag(DocumentFragment.TAG);
        if (null != fragment && fragment instanceof DocumentFragment) {
            ((DocumentFragment) fragment).toggleListType(1);

        }
    }

    /**
     * Reloads only the folder list. Used after a folder is created and after a move or copy
     * returns. instanceof is false for null, so a missing child is skipped.
     */
    public static void refreshFolder(MainFragment mainFragment) {
        Fragment fragment = mainFragment.getChildFragmentManager().findFragmentByTag(FolderFragment.TAG);
        if (fragment instanceof FolderFragment) {
            ((FolderFragment) fragment).prepareData();
        }
    }

    /**
     * Does nothing while the fragment is detached from an activity.
     */
    public static void openMoreApps(MainFragment mainFragment) {
        FragmentActivity activity = mainFragment.getActivity();
        if (activity != null) {
            PromotionManager.openMoreApps(activity);
        }
    }

    /**
     * Asks for write-storage permission through the PermissionRequester singleton, with
     * permission_query_write_storage as the explanation; getActivity() must be an
     * AppCompatActivity. On a grant, documentDir is created if missing and the launch goes on
     * through launchCameraFor. On a denial, or if the directory cannot be made, nothing happens.
     */
    public void requestStoragePermission() {
        File scanFolder = new File(BaseApplication.documentDir);

        PermissionRequester.Holder.HOLDER.instance.request((AppCompatActivity) getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE,
                R.string.permission_query_write_storage, new PermissionRequester.Callback() {

                    @Override
                    public void onResult(String permission, boolean granted) {
                        if (granted) {
                            if (scanFolder.exists() || scanFolder.mkdirs()) {
                                launchCameraFor(MainFragment.this, scanFolder);
                            }
                        }
                    }
                });
    }

    /**
     * Starts SearchActivity with startActivity, so no result comes back to onActivityResult.
     */
    public static void openSearch(MainFragment mainFragment) {
        Intent intent = SearchActivity.newIntent(mainFragment.getContext(), "", true);
        mainFragment.startActivity(intent);
    }

    /**
     * Collects the path of each checked document, in list order. Only the document list is read;
     * checked folders add nothing. Returns an empty list, never null, when nothing is checked. The
     * lookup result is cast and dereferenced directly, so the document child must be attached
     * under its tag.
     */
    public final List<String> getSelectedPaths() {
        List<Document> selectedDocument = ((DocumentFragment) getChildFragmentManager()
                .findFragmentByTag(DocumentFragment.TAG)).getCheckedDocuments();
        List<String> paths = new ArrayList<>();
        if (selectedDocument != null && selectedDocument.size() > 0) {
            for (int i = 0; i < selectedDocument.size(); i++) {
                String path = selectedDocument.get(i).path;
                paths.add(path);
            }
        }
        return paths;
    }

    public static List<String> selectedPathsFor(MainFragment mainFragment) {
        return mainFragment.getSelectedPaths();
    }

    /**
     * Runs only if hasSelection passes; hasSelection also shows the nothing-selected toast. The
     * cast to ArrayList holds because getSelectedPaths builds an ArrayList. Request code 2 is
     * shared with moveSelected. onActivityResult refreshes the selection, documents and folders
     * when the result code is 1211.
     */
    public static void copySelected(MainFragment mainFragment) {
        if (mainFragment.hasSelection()) {
            List<String> selectedDocument = mainFragment.getSelectedPaths();
            mainFragment.startActivityForResult(MoveCopyFileActivity.newIntent(mainFragment.getContext(),
                    FolderFragment.OPEN_COPY_OUT, (ArrayList<String>) selectedDocument, false), 2);
        }
    }
    /**
     * Same flow as copySelected, but uses the move-out mode and true for the last flag. Both use
     * request code 2.
     */
    public static void moveSelected(MainFragment mainFragment) {
        if(mainFragment.hasSelection()) {
            List<String> selectedDocument = mainFragment.getSelectedPaths();
            mainFragment.startActivityForResult(MoveCopyFileActivity.newIntent(mainFragment.getContext(),
                    FolderFragment.OPEN_MOVE_OUT, (ArrayList<String>) selectedDocument, true), 2);
        }
    }

    /**
     * Asks for confirmation first. DeleteConfirmListener on the OK button does the delete; Cancel
     * has no listener and just dismisses.
     */
    public static void confirmDelete(MainFragment mainFragment) {
        if (mainFragment.hasSelection()){
            AlertDialog.Builder builder = new AlertDialog.Builder(mainFragment.getContext());
            builder.setTitle(mainFragment.getContext().getResources().
                    getString(R.string.menu_title_delete));
            builder.setMessage(mainFragment.getContext().getResources().
                    getString(R.string.delete_dialog_message_normal));
            builder.setPositiveButton(R.string.ok, new DeleteConfirmListener(mainFragment));
            builder.setNegativeButton(R.string.cancel, null);
            builder.create().show();
        }

    }

    /**
     * Shows the quality options as a single-choice list with the current setting checked;
     * QualityChoiceListener handles the choice. The checked index is the same stored value that
     * initialize maps to size limits.
     */
    public static void showQualityDialog(MainFragment mainFragment) {
        Context context = mainFragment.getContext();
        if (context != null) {
            int imageQuality = ImageStats.getImageQuality(context);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setSingleChoiceItems(R.array.quality, imageQuality,
                    new QualityChoiceListener(mainFragment, context));
            builder.create().show();
        }

    }

    /**
     * True when at least one document or folder is checked. If either child is missing, the cast
     * or the call throws, and the method returns false without a toast. With both children present
     * and nothing checked, it shows no_document_selected and returns false.
     */
    public final boolean hasSelection() {
        boolean hasSelectedDocuments = false;
        boolean hasSelectedFolders = false;
        try {

            hasSelectedDocuments = ((DocumentFragment) getChildFragmentManager().findFragmentByTag
                    (DocumentFragment.TAG)).getCheckedCount() > 0;
            hasSelectedFolders = ((FolderFragment) getChildFragmentManager().findFragmentByTag(FolderFragment.TAG))
                    .getCheckedCount() > 0;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }

        if (!hasSelectedDocuments && !hasSelectedFolders) {
            Toast.makeText(getContext(), R.string.no_document_selected,
                    Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    public static void openDrawerFor(MainFragment mainFragment) {
        mainFragment.openDrawer();
    }

    /**
     * Reloads only the document list. Used after the scanner (101), the editor (105) and move or
     * copy (2) return.
     */
    public final void refreshDocuments() {
        Fragment fragment = getChildFragmentManager().findFragmentByTag(DocumentFragment.TAG);
        if (null != fragment && fragment instanceof DocumentFragment) {
            ((DocumentFragment) fragment).refresh();

        }
    }

    /**
     * Dispatches on the request code: 2 is move or copy, 101 the scanner, 105 the editor, 122 the
     * gift screen, 10032 the image picker and 12306 the app settings screen. Other codes are
     * ignored. Only code 2 looks at resultCode.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {
            case 2:
                if (resultCode == 1211) {
                    refreshSelection();
                    refreshDocuments();
                    refreshFolder(this);
                }
                break;

            case 101: {
                refreshDocuments();
                break;
            }

            case 122:
                updateBadge();
                break;

            case 10032:
                // A picked image becomes a new scan. The folder is documentDir plus the default
                // title, an underscore and the next free index; the file name is the pick time
                // formatted as yyyy-MM-dd HH:mm:ss with .ing appended. For example, index 3 and a
                // title of Doc give documentDir/Doc_3/<formatted time>.ing.
                if (intent != null) {
                    try {
                        Context context = this.getContext();
                        if (context != null) {
                            ArrayList<Uri> uris = new ArrayList<>();
                            Uri selectedImage = intent.getData();
                            uris.add(selectedImage);
                            // The same millisecond timestamp serves as the scan id and, through
                            // the formatted title, names the file. It also fills both time fields
                            // of the Document.
                            long scanId = System.currentTimeMillis();
                            String scanTitle = UiUtils.formatDate(scanId, "yyyy-MM-dd HH:mm:ss");
                            int subdir = FileUtils.nextFolderIndex(context, BaseApplication.documentDir);
                            String scanFolder = BaseApplication.documentDir + File.separator + getResources().
                                    getString(R.string.default_title) + "_" + subdir;
                            String scanFilePath = scanFolder + File.separator + scanTitle + ".ing";
                            Document document = new Document(scanTitle, 0, scanFilePath, scanId, scanId, null, 0);
                            ImageSaveHandler imageSaveHandler = new ImageSaveHandler(uris, scanFolder, document);
                            ImportImageTask imageSaveRun = new ImportImageTask(this, selectedImage, scanFolder, scanFilePath, imageSaveHandler, document);
                            // The import runs on a plain thread. ImportImageTask receives
                            // imageSaveHandler, whose message 100 opens the editor.
                            new Thread(imageSaveRun).start();
                        }
                    } catch (Exception e) {
                        // Any failure while setting up the import is printed, and the picked image
                        // is not imported.
                        e.printStackTrace();
                    }
                }
                break;

            case 105:
                refreshDocuments();
                break;

            case 12306:
                // Returning from the app settings screen runs the permission check again rather
                // than assuming access was granted.
                ensurePermissionsThenInit();
                break;
        }
    }

    /**
     * Clears the checks in both lists, then sets the toolbar from the document list's selection
     * mode as read after clearing. If the document list is absent, selectionMode stays false and
     * the toolbar returns to browse mode.
     */
    public void refreshSelection() {
        boolean selectionMode = false;
        Fragment fragment = getChildFragmentManager().findFragmentByTag(FolderFragment.TAG);
        if (null != fragment && fragment instanceof FolderFragment) {
            ((FolderFragment) fragment).resetSelection();
        }

        fragment = getChildFragmentManager().findFragmentByTag(DocumentFragment.TAG);
        if (null != fragment && fragment instanceof DocumentFragment) {
            ((DocumentFragment) fragment).clearSelection();
            selectionMode = ((DocumentFragment) fragment).isSelectionMode();
        }
        setSelectionMode(selectionMode);
    }

    /**
     * Adds checked folders and documents for the title. For example, 2 folders and 3 documents
     * give the select label followed by (5). Move and copy are hidden whenever at least one folder
     * is checked; getSelectedPaths, which feeds them, returns only document paths.
     */
    public void updateSelectionCount() {
        int selectionFolderCount = 0;
        int selectionDocCount = 0;

        FolderFragment folderFragment = (FolderFragment) getChildFragmentManager().findFragmentByTag(FolderFragment.TAG);
        if (folderFragment != null) {
            selectionFolderCount = folderFragment.getCheckedCount();
        }

        DocumentFragment documentFragment = (DocumentFragment) getChildFragmentManager().findFragmentByTag(DocumentFragment.TAG);
        if (documentFragment != null) {
            selectionDocCount = documentFragment.getCheckedCount();
        }

        if (selectionFolderCount > 0) {
            optionMove.setVisibility(View.GONE);
            optionCopy.setVisibility(View.GONE);
        } else {
            optionMove.setVisibility(View.VISIBLE);
            optionCopy.setVisibility(View.VISIBLE);
        }

        String selectedCount = "(" + (selectionFolderCount + selectionDocCount) + ")";
        String selectTitle = getResources().getString(R.string.a_menu_select) + selectedCount;
        tvTitle.setText(selectTitle);
    }

    /**
     * Switches the toolbar between selection and browse mode. In selection mode the title shows
     * the select label with (0), home becomes INVISIBLE, cancel and the option bar show, and
     * search, more, the FAB and the banner hide. In browse mode, home and back follow openType as
     * in initialize. handleBack depends on the INVISIBLE home with a visible cancel.
     */
    @SuppressLint("RestrictedApi")
    public void setSelectionMode(boolean isSelection) {
        String selectTitle = getResources().getString(R.string.a_menu_select) + "(0)";
        tvTitle.setText(isSelection ? selectTitle : getResources()
                .getString(R.string.scanner));
        ivHome.setVisibility(isSelection ? View.INVISIBLE : openType == 0 ? View.VISIBLE : View.GONE);
        // Back is INVISIBLE, not GONE, in selection mode and on the root screen, so it still takes
        // up space in the toolbar.
        ivBack.setVisibility(isSelection || openType == 0 ? View.INVISIBLE : View.VISIBLE);
        ivCancel.setVisibility(isSelection ? View.VISIBLE : View.GONE);
        optionLayout.setVisibility(isSelection ? View.VISIBLE : View.GONE);
        adLayout.setVisibility(!isSelection ? View.VISIBLE : View.GONE);
        ivSearch.setVisibility(isSelection ? View.GONE : View.VISIBLE);
        if (!isSelection) {
            // The share icon is only hidden here, never shown; select-more is hidden in both
            // modes.
            ivShare.setVisibility(View.GONE);
        }
        ivMore.setVisibility(isSelection ? View.GONE : View.VISIBLE);
        ivSelectMore.setVisibility(View.GONE);
        fabPhoto.setVisibility(isSelection ? View.GONE : View.VISIBLE);
    }

    /**
     * Starts ScannerActivity with the model's scanMode and the folder path; request code 101
     * refreshes the documents on return. identity is set in initialize, so that must run first.
     * Does nothing while the fragment is detached.
     */
    public final void launchScanner(File scanFolder) {
        FragmentActivity context=getActivity();
        if(context!=null) {
            startActivityForResult(ScannerActivity.newIntent(context, identity.scanMode, scanFolder
                    .getAbsolutePath(), "camera-prefs", false, false), 101);
        }
    }

    /**
     * Static bridge used by the permission callback in requestStoragePermission.
     */
    public static void launchCameraFor(MainFragment mainFragment, File scanFolder) {
        mainFragment.launchCameraWithPermission(scanFolder);
    }

    public static void launchScannerFor(MainFragment mainFragment, File scanFolder) {
        mainFragment.launchScanner(scanFolder);
    }

    /**
     * Reached from requestStoragePermission after the grant, by which time the scan folder has
     * already been created.
     */
    public final void launchCameraWithPermission(File scanFolder) {
        // Open the scanner once the interstitial ad is closed, or at once if none is shown
        if (!TaskManager.getInstance().showInterstitial(
                new AdCloseListener() {
                    @Override
                    public void onAdClosed() {
                        launchScannerFor(MainFragment.this, scanFolder);
                    }
                })) {
            launchScanner(scanFolder);
        }
    }

    public static void pickImageFor(MainFragment mainFragment) {
        mainFragment.pickImage();
    }

    /**
     * Request code 10032 sends the chosen image to the import branch of onActivityResult.
     */
    public final void pickImage() {
        Intent pickPhoto = UiUtils.createPickImageIntent();
        startActivityForResult(pickPhoto, 10032);
    }

    public static void openPrivacyFor(MainFragment mainFragment) {
        mainFragment.openPrivacy();
    }

    /**
     * Passes the policy address to PrivacyActivity in the privacy_url extra. The activity starts
     * it, so no result returns to this fragment.
     */
    public final void openPrivacy() {
        Intent privacyIntent = new Intent(getActivity(), PrivacyActivity.class);
        privacyIntent.putExtra("privacy_url", "http://policy.example/protocol/privacy.txt");
        getActivity().startActivity(privacyIntent);
    }

    public static void openGiftFor(MainFragment mainFragment) {
        mainFragment.openGift();
    }

    /**
     * Opened for a result with code 122, so the new-app badge is recounted on return.
     */
    public final void openGift() {
        startActivityForResult(new Intent(getContext(), GiftActivity.class), 122);
    }


    /**
     * Shows the number of new promoted apps on tvBadge once a non-empty app list is loaded; a
     * count of 0 hides the badge. With no list loaded yet, or an empty one, the badge is left as
     * it was. Exceptions are printed and ignored.
     */
    public final void updateBadge() {
        try {
            if (PromotionManager.appList != null && !PromotionManager.appList.isEmpty()
                    && PromotionManager.getNewAppCount() > 0) {
                int count = PromotionManager.getNewAppCount();
                tvBadge.setText(String.valueOf(count));
                tvBadge.setVisibility(View.VISIBLE);
            } else if (PromotionManager.appList != null && !PromotionManager.appList.isEmpty()
                    && PromotionManager.getNewAppCount() == 0) {
                tvBadge.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Stores the list, then updates the new-count indicator, found through the activity's view
     * tree rather than this fragment's. Counts above 9, such as 12, use the smaller background and
     * 9 sp text; counts from 1 to 9 use the regular background and 11 sp. Zero hides the promotion
     * icon. A missing activity or view throws, and the exception is ignored.
     */
    @Override
    public void onAppListLoaded(ArrayList<AppInfo> apps) {
        PromotionManager.saveAppList(apps);
        Activity activity = getActivity();
        try {
            TextView newcountTv = activity.findViewById(R.id.newcount_tv);
            int count = PromotionManager.getNewAppCount();
            if (count > 0) {
                activity.findViewById(R.id.promotion_icon).setVisibility(
                        View.VISIBLE);
                if (count > 9) {
                    newcountTv.setBackgroundResource(R.drawable.newcount_bg_little);
                    newcountTv.setText(count + "");
                    newcountTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
                } else {
                    newcountTv.setBackgroundResource(R.drawable.newcount_bg);
                    newcountTv.setText(count + "");
                    newcountTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                }
                newcountTv.setVisibility(View.VISIBLE);
                Animation newCount = AnimationUtils.loadAnimation(activity,
                        R.anim.newcount_in);
                newcountTv.startAnimation(newCount);
            } else {
                activity.findViewById(R.id.promotion_icon).setVisibility(
                        View.GONE);
            }
        } catch (Exception e) {
        }
    }

    // Make the popup menu show its item icons
    @SuppressLint("RestrictedApi")
    public void forceShowIcons(PopupMenu popupMenu) {
        // Reads the private mPopup field of the AppCompat PopupMenu by reflection and turns on
        // forced icons. If the field is missing or has another type, the exception is printed and
        // the menu shows without icons.
        try {
            Field field = popupMenu.getClass().getDeclaredField("mPopup");
            field.setAccessible(true);
            ((MenuPopupHelper) field.get(popupMenu)).setForceShowIcon(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Static bridge from the share menu listener to handleShareMenuItem.
     */
    public static void handleMenuItemFor(MainFragment mainFragment, MenuItem item) {
        mainFragment.handleShareMenuItem(item);
    }

    /**
     * share_pdf shows a progress indicator and builds one PDF from the checked documents' paths;
     * PdfShareMenuCallback receives the result. share_image shares the image files directly and
     * then leaves selection mode. With nothing checked, it only leaves selection mode. Other items
     * do nothing.
     */
    public final void handleShareMenuItem(MenuItem item) {
        if (item.getItemId() == R.id.share_pdf) {
            ImageStats.showProgress(getContext());
            List<String> selectedDocument = getSelectedPaths();
            MainIdentity.createPdf(getContext(), selectedDocument, 0, new PdfShareMenuCallback(MainFragment.this));
        } else if (item.getItemId() == R.id.share_image) {
            List<String> selectedDocument = getSelectedPaths();
            if (selectedDocument.size() > 0) {
                ShareUtils.shareImages(getContext(), selectedDocument);
            }
            refreshSelection();
        }
    }

    /**
     * Same PDF flow as the share_pdf menu item, but the result goes to PdfShareCallback instead of
     * PdfShareMenuCallback.
     */
    public static void sharePdf(MainFragment mainFragment) {
        ImageStats.showProgress(mainFragment.getContext());
        List<String>selectedDocuments=mainFragment.getSelectedPaths();
        MainIdentity.createPdf(mainFragment.getContext(), selectedDocuments, 0, new PdfShareCallback(mainFragment));
    }

    public static void showShareMenuFor(MainFragment mainFragment) {
        mainFragment.showShareMenu();
    }

    /**
     * Builds a new themed popup anchored to ivShare on every call. The click listener returns
     * false after dispatching, so the item click is not reported as consumed.
     */
    public final void showShareMenu() {
        Context wrapper = new ContextThemeWrapper(getContext(), R.style.PopupMenu);
        PopupMenu shareMenu = new PopupMenu(wrapper, ivShare);
        forceShowIcons(shareMenu);
        shareMenu.getMenuInflater().inflate(R.menu.edit_image_share_menu, shareMenu.getMenu());
        shareMenu.setOnMenuItemClickListener(
                new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        handleMenuItemFor(MainFragment.this, menuItem);
                        return false;
                    }
                });

        shareMenu.show();
    }

    /**
     * Runs text extraction on the checked documents' paths. The OcrHandler is an inner class
     * created through the fragment instance, so it can call refreshSelection and getContext when
     * extraction completes.
     */
    public static void extractText(MainFragment mainFragment) {
        List<String>paths=mainFragment.getSelectedPaths();
        OcrHandler ocrHandler = mainFragment.new OcrHandler();
        MainIdentity.extractText(mainFragment.getContext(), paths, ocrHandler);
    }

    public static void shareAppFor(MainFragment mainFragment) {
        mainFragment.shareApp();
    }

    /**
     * Sends share_txt as plain text through a chooser, with FLAG_ACTIVITY_NEW_TASK on the inner
     * intent. Failures, including those of a detached fragment, are printed and ignored.
     */
    public final void shareApp() {
        try {
            Activity activity = getActivity();
            String shareText = getResources().getString(R.string.share_txt);
            try {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Scanner");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(Intent.createChooser(shareIntent, "Share app via"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows ivEmpty only when both the document list and the folder list are empty; a missing list
     * counts as non-empty. Each check has its own try, so an exception in one leaves only that
     * flag at 0. When not empty, the image is set INVISIBLE, so it keeps its space in the layout.
     */
    public void updateEmptyView() {
        int onlyEmptyFolder = 0;
        int onlyEmptyDoc = 0;
        Fragment documentFragment = getChildFragmentManager().findFragmentByTag(
                DocumentFragment.TAG);
        Fragment folderFragment = getChildFragmentManager().findFragmentByTag(FolderFragment.TAG);

        try {
            if (null != documentFragment && documentFragment instanceof DocumentFragment) {
                List<Document> documents = ((DocumentFragment) documentFragment).getDocuments();
                if (documents == null || documents.size() == 0) {
                    onlyEmptyDoc = 1;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            if (null != documentFragment && folderFragment instanceof FolderFragment) {
                List<Document> folders = ((FolderFragment) folderFragment).getFolders();
                if (folders == null || folders.size() == 0) {
                    onlyEmptyFolder = 1;
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        boolean empty = onlyEmptyDoc != 0 && onlyEmptyFolder != 0;
        ivEmpty.setVisibility(empty ? View.VISIBLE : View.INVISIBLE);

        if (empty) {
            Context context = getContext();
            // Glide loads the placeholder only when it is about to be shown.
            Glide.with(context).load(R.drawable.brg_01).into(ivEmpty);
        }

    }

    /**
     * Returns false when it handled the press and true when the caller should. An open drawer is
     * closed first. Otherwise, if the folder list is in selection mode, both lists end selection
     * and the toolbar returns to browse mode. Selection mode is judged by the folder list alone,
     * so checks only in the document list fall through as unhandled.
     */
    public boolean handleBackPress() {
        boolean unhandled = true;
        if (drawerOpen) {
            if (drawerLayout != null) {
                drawerLayout.closeDrawers();
            }
            return false;
        }

        FolderFragment folderFragment = (FolderFragment) getChildFragmentManager().findFragmentByTag(FolderFragment.TAG);
        if (null != folderFragment && folderFragment.isSelectionMode()) {
            folderFragment.resetSelection();
            setSelectionMode(false);

            DocumentFragment documentFragment = (DocumentFragment) getChildFragmentManager().findFragmentByTag(DocumentFragment.TAG);
            if (null != documentFragment) {
                if (documentFragment.isSelectionMode()) {
                    documentFragment.clearSelection();
                }

            }
            unhandled = false;
        }
        return unhandled;
    }

    public static void openCreateFolder(MainFragment mainFragment) {
        mainFragment.showCreateFolderDialog();
    }

    /**
     * The positive button gets its listener after show(), which replaces the default dismissing
     * behaviour. The dialog stays open when a name is rejected and closes only after a folder is
     * created. This setView overload with spacing is restricted API, hence the SuppressLint; it
     * pads the field by 30 on the left and right.
     */
    @SuppressLint("RestrictedApi")
    public final void showCreateFolderDialog() {
        EditText tagEditText = new EditText(getContext());
        tagEditText.setHint(R.string.create_folder_hint);
        tagEditText.setTextSize(14);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getContext().getResources().getString(R.string.a_menu_create_folder));
        builder.setView(tagEditText, 30, 0, 30, 0);
        builder.setPositiveButton(R.string.ok, null);
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        final AlertDialog dialog = builder.create();
        dialog.show();
        final Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Names are trimmed, so typing " Receipts " creates folderDir/Receipts. The
                // LengthFilter set below caps input at 35 characters.
                String folderTitle = tagEditText.getText().toString().trim();
                if (!folderTitle.isEmpty()) {
                    String newFolderPath = BaseApplication.folderDir + File.separator + folderTitle;
                    File newFolder = new File(newFolderPath);
                    // the typed name stays one folder in the folders directory ("." and ".." exist, so make none)
                    if (!newFolder.exists() && new File(BaseApplication.folderDir).equals(newFolder.getParentFile())) {
                        newFolder.mkdirs();
                        refreshFolder(MainFragment.this);
                        dialog.dismiss();
                        return;
                    } else {
                        // Shown for an existing name and also for a name that does not resolve to
                        // a direct child of folderDir.
                        Toast.makeText(getContext(), R.string.tag_errmessage_titleexists, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getContext(), R.string.a_msg_folder_title_invalid_empty, Toast.LENGTH_SHORT).show();
                }
            }
        });

        tagEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(35)});
        // The button color tracks whether the name is blank: scanner_enable_bg when blank. The
        // field starts empty, so that color applies first. After an edit, a non-blank name turns
        // it scanner_shutter_accent.
        button.setTextColor(ResourcesCompat.getColor(getResources(), tagEditText.getText().toString().trim().isEmpty() ?
                R.color.scanner_enable_bg : R.color.accent, null));
        tagEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                button.setTextColor(ResourcesCompat.getColor(getResources(), s.toString().trim().isEmpty() ?
                        R.color.scanner_enable_bg : R.color.scanner_shutter_accent, null));
            }
        });
        // Raises the soft keyboard on the field once the dialog is showing.
        UiUtils.showKeyboard(getContext(), tagEditText);
    }

    /**
     * From Android M on, runtime permissions go through PermissionHelper.request, and initialize
     * waits for onPermissionsGranted. Below M, permissions are granted at install, so initialize
     * runs at once.
     */
    public final void ensurePermissionsThenInit() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Activity activity = getActivity();
            PermissionHelper.request(activity, this);
        } else {
            initialize();
        }
    }

    @Override
    public void onPermissionsGranted() {
        initialize();
    }

    /**
     * If the system would still show a rationale, the request is simply made again. Otherwise a
     * dialog offers the app settings screen, which returns with request code 12306 so the check
     * runs again; cancelling finishes the hosting activity.
     */
    @Override
    public void onPermissionsDenied() {
        Activity activity = getActivity();

        if (PermissionHelper.shouldShowRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ensurePermissionsThenInit();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(getResources().getString(R.string.a_menu_set_rights));

            builder.setMessage(getResources().getString(R.string.permission_query_write_storage));
            builder.setPositiveButton(getResources().getString(R.string.dialog_ok),
                    new DialogInterface.OnClickListener() {
                        @RequiresApi(api = Build.VERSION_CODES.M)
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent myAppSettings = new Intent(
                                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            myAppSettings.setData(Uri.fromParts("package", getActivity()
                                    .getPackageName(), null));
                            startActivityForResult(myAppSettings, 12306);
                        }
                    });
            builder.setNegativeButton(getResources().getString(R.string.dialog_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getActivity().finish();
                        }
                    });
            builder.create().show();
        }

    }

    /**
     * A retry goes through the same version check and request as the first attempt.
     */
    @Override
    public void onPermissionsRetry() {
        ensurePermissionsThenInit();
    }

    /**
     * Gravity.LEFT opens the drawer on the physical left side whatever the layout direction. If no
     * drawer matches, DrawerLayout throws, and the exception is printed here.
     */
    public final void openDrawer() {
        try {
            if (drawerLayout != null) {
                drawerLayout.openDrawer(Gravity.LEFT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void handleBackFor(MainFragment mainFragment) {
        mainFragment.handleBack();
    }

    /**
     * Uses toolbar visibility as the mode flag. An INVISIBLE home with a visible cancel is the
     * state setSelectionMode(true) produces, and then the tap only ends selection. Otherwise the
     * hosting activity is finished; failures are printed.
     */
    public final void handleBack() {
        try {
            if (ivHome.getVisibility() == View.INVISIBLE && ivCancel.getVisibility() == View.VISIBLE) {
                refreshSelection();
                return;
            }
            if (getActivity() != null) {
                getActivity().finish();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
