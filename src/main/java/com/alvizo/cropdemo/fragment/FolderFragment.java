/*
 * Lists the subfolders of one folder path in a RecyclerView, either for browsing or as a picker
 * for moving or copying documents into or out of a folder. createFolderView reads the arguments
 * that newInstance packed, registers an "update_ui" receiver and starts a FolderLoadTask. That
 * task loads folders off the main thread through ImageStats and hands them to setFolders, which
 * rebuilds the adapter in refreshAdapter. A click on an item toggles its check mark, opens
 * FolderActivity, or starts a move/copy runnable on a new thread, and FolderHandler turns that
 * runnable's result into a toast and finishes the host activity. The sort methods store a sort
 * type and then reload the list.
 */
package com.alvizo.cropdemo.fragment;

import common.image.base.core.stats.ImageStats;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvizo.cropdemo.R;
import doc.scanner.app.callback.ItemClickListener;
import doc.scanner.app.listener.CopyFromFolderRunnable;
import doc.scanner.app.listener.CopyToFolderRunnable;
import doc.scanner.app.listener.DeleteCancelListener;
import doc.scanner.app.listener.DeleteConfirmListener;
import doc.scanner.app.listener.FolderMenuItemListener;
import doc.scanner.app.listener.FolderOpenCallback;
import doc.scanner.app.listener.MoveFromFolderRunnable;
import doc.scanner.app.listener.MoveToFolderRunnable;
import doc.scanner.app.listener.RenameCancelListener;
import doc.scanner.app.listener.RenameConfirmListener;
import app.scan.core.listener.RenameTextWatcher;
import com.alvizo.cropdemo.mode.Document;
import scanner.app.core.util.UiUtils;

import com.alvizo.cropdemo.MainIdentity;
import com.alvizo.cropdemo.activity.FolderActivity;
import com.alvizo.cropdemo.activity.MainActivity;
import com.alvizo.cropdemo.adapter.list.FolderAdapter;

import promotion.sdk.core.api.ads.TaskManager;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class FolderFragment extends Fragment implements ItemClickListener{

    /**
     * These open-type values also serve as Message.what codes in FolderHandler, where the four
     * move/copy values (1 to 4) tell which operation has finished.
     */
    public static int OPEN_BROWSE = 0;
    public static int OPEN_MOVE_IN = 1;
    public static int OPEN_COPY_IN = 2;
    public static int OPEN_MOVE_OUT = 3;
    public static int OPEN_COPY_OUT = 4;
    public static String TAG = FolderFragment.class.getSimpleName();
    public RecyclerView recyclerView;
    public FolderAdapter adapter;
    /**
     * After the first load, setFolders keeps this same list object and refills it in place, so the
     * adapter and any getFolders caller hold the current data.
     */
    public List<Document> folders; //文件夹的Document集合
    public String folderPath = "";//文件夹路徑
    public int openType = OPEN_BROWSE;//打开类型，浏览，移動到，復制到，移動出來，復制出來
    public boolean listMode = true;//列表類型 list grid
    public String optionPath = "";//移動出來或者复制出來的document的路徑，可以通過這個路徑獲取到list,移動出來或復制出來篩選移動出來的path所屬的這個document的圖片是哪些
    public ArrayList<String> optionPaths;//多選的時候同級選中的文件夾可以同時移動或復制但是要刷新各自的界面，所以要用到各自的路徑optionPath

    public boolean deleteSource;
    public MainIdentity mainIdentity;
    public FolderHandler handler;
    public View shadowView;//分散上下view的間隔，用於查看頁的陰影

    public FolderLoadTask loadTask; //異步加載查詢表

    public FolderUpdateReceiver receiver; //接受廣播刷新界面receiver

    /**
     * optionPaths is not put in the Bundle here, so createFolderView reads it as null unless a
     * caller adds "optionPaths" to the arguments itself.
     */
    public static FolderFragment newInstance(String folderPath, int openType, String optionPath, boolean deleteSource) {
        FolderFragment fragment = new FolderFragment();
        Bundle args = new Bundle();
        args.putString("folderPath", folderPath);
        args.putInt("openType", openType);
        args.putString("optionPath", optionPath);
        args.putBoolean("deleteSource", deleteSource);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * getArguments() is used without a null check, so arguments must be set before the view is
     * created, as newInstance does.
     */
    public View createFolderView(LayoutInflater inflater) {
        Bundle args = getArguments();
        this.folderPath = args.getString("folderPath");
        this.openType = args.getInt("openType");
        this.optionPath = args.getString("optionPath");
        this.deleteSource = args.getBoolean("deleteSource");
        this.optionPaths = args.getStringArrayList("optionPaths");

        View view = inflater.inflate(R.layout.fragment_folder, null);

        recyclerView = view.findViewById(R.id.recyclerView);
        shadowView = view.findViewById(R.id.v_shadow);

        recyclerView.setNestedScrollingEnabled(false);  // 禁止嵌套滑动

        // The view model is scoped to this fragment. It is handed to every adapter refreshAdapter
        // builds and is reloaded by FolderUpdateReceiver.
        mainIdentity = ViewModelProviders.of(this).get(MainIdentity.class);
        mainIdentity.initialize();

        //获取到保存的list type 再刷新recyclerView
        listMode = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("main_list_type", true);

        // The handler is built on the main thread here, so it is bound to the main looper and
        // worker runnables can post results that touch the UI.
        handler = new FolderHandler(this);

        // onPostExecute runs on the main thread after this method has returned, so recyclerView is
        // assigned by the time setFolders uses it.
        startLoadTask();

        // 添加廣播監聽
        receiver = new FolderUpdateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("update_ui");
        // This registration pairs with the unregister in onDestroyView. Because it runs on every
        // onCreateView, each view lifetime registers one receiver.
        getActivity().registerReceiver(receiver, filter);

        return view;
    }

    /**
     * A new FolderAdapter is built on every call rather than notifying the old one, so any state
     * kept by the previous adapter is not carried over. List mode uses a linear layout with no
     * side margins. Grid mode uses 3 columns with a 3 dp margin on each side.
     */
    public final void refreshAdapter() {
        int itemLayout = listMode ? R.layout.item_folder : R.layout.item_folder_grid;
        adapter = new FolderAdapter(itemLayout, folders, mainIdentity, listMode, openType, this);
        if (recyclerView != null && adapter != null) {
            recyclerView.setAdapter(adapter);
            if (listMode) {
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                setListMargins(0);
            }
            else {
                recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3)); //设置每行3列
                setListMargins(3);
            }
        }

        Fragment parentFragment = getParentFragment();
        if (parentFragment != null && parentFragment instanceof MainFragment) {
            ((MainFragment) parentFragment).updateEmptyView();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 comes from openFolder. After returning from FolderActivity the list
        // reloads, and result code 1212 also refreshes the sibling DocumentFragment, found by its
        // tag in MainFragment's child fragment manager.
        if (requestCode == 14) {
            startLoadTask();
        }
        else if (requestCode == 0) {
            startLoadTask();
            if (getActivity() instanceof MainActivity && resultCode == 1212) {
                Fragment parentFragment = getParentFragment();
                if (parentFragment != null && parentFragment instanceof MainFragment) {
                    DocumentFragment documentFragment = (DocumentFragment) ((MainFragment) parentFragment).getChildFragmentManager().findFragmentByTag(DocumentFragment.TAG);
                    if (documentFragment != null) {
                        documentFragment.refresh();
                    }
                }
            }
        }
    }

    /**
     * Acts only once both the adapter and the RecyclerView exist. It flips listMode and saves it
     * under "main_list_type", the same key createFolderView reads with a default of true (list),
     * then rebuilds the adapter.
     */
    public void toggleListType() {
        if (adapter != null && recyclerView != null) {
            // 記錄list grid type
            SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
            listMode = !listMode;
            edit.putBoolean("main_list_type", listMode);
            edit.apply();
            refreshAdapter();
        }
    }

    /**
     * Flips the adapter's selection mode, lets the adapter update its selection with the context,
     * then redraws every item.
     */
    public void toggleSelectionMode() {
        if (adapter != null) {
            adapter.setSelectionMode(!adapter.isSelectionMode());
            adapter.updateSelection(getContext());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Uses request code 0 so that onActivityResult reloads the list when FolderActivity returns.
     */
    public final void openFolder(Document folder) {
        Intent intent = new Intent(getActivity(), FolderActivity.class); //封裝成Intent，并傳值：文件夹的路径
        intent.putExtra("folderPath", folder.path);
        startActivityForResult(intent, 0);
    }

    @Override
    public void onItemClick(final View view, int position, Object item) {
        // Dispatches on the clicked view's id: the row body (item_view) selects or acts, and
        // iv_more opens the popup menu. Any exception is printed and leaves the screen as it was.
        try {
            if (item instanceof Document) {
                final Document document = (Document) item;
                if (view.getId() == R.id.item_view) {
                    // 選択界面
                    if (adapter.isSelectionMode()) {
                        adapter.toggleChecked(position);
                        MainFragment mainFragment = (MainFragment) getParentFragment();
                        if (mainFragment != null) {
                            mainFragment.updateSelectionCount();
                        }
                    }
                    // 瀏覽界面 點击了folder打开文件夹
                    else {
                        if (openType == OPEN_BROWSE) {    // 瀏覽階段
                            // TaskManager gets a FolderOpenCallback for this folder. When
                            // intercept returns true the opening is left to that callback;
                            // otherwise the folder opens at once.
                            if (!TaskManager.getInstance().intercept(new FolderOpenCallback(this, document))) {
                                openFolder(document);
                            }
                        }
                        else if (openType == OPEN_MOVE_IN) {    // 移動到文件夹
                            // The progress indicator shown here is hidden by FolderHandler when it
                            // receives a message whose what is one of the four move/copy codes.
                            ImageStats.showProgress(getContext());
                            // Each runnable gets this fragment and the clicked folder as the
                            // target, and runs on its own plain thread rather than an executor.
                            new Thread(new MoveToFolderRunnable(this, document)).start();
                        }
                        else if (openType == OPEN_COPY_IN) {    // 復制到文件夹
                            ImageStats.showProgress(getContext());
                            new Thread(new CopyToFolderRunnable(this, document)).start();
                        }
                        else if (openType == OPEN_MOVE_OUT) {   // 移動出來
                            ImageStats.showProgress(getContext());
                            new Thread(new MoveFromFolderRunnable(this, document)).start();
                        }
                        else if (openType == OPEN_COPY_OUT) {   // 復制出來
                            ImageStats.showProgress(getContext());
                            new Thread(new CopyFromFolderRunnable(this, document)).start();
                        }
                    }
                }
                else if (view.getId() == R.id.iv_more) {
                    // Create a PopupMenu, giving it the clicked view(  for proper positioning)
                    PopupMenu popup = new PopupMenu(getContext(), view);
                    // 强制显示icon
                    forceMenuIcons(popup);
                    // Inflate the menu from xml
                    popup.getMenuInflater().inflate(R.menu.folder_menu, popup.getMenu());
                    // Setup menu item selection
                    popup.setOnMenuItemClickListener(new FolderMenuItemListener(this, document));
                    // Show the menu
                    popup.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemLongClick(View view, int position, Document document) {
        try {
            Fragment parentFragment = getParentFragment();
            if (parentFragment != null && parentFragment instanceof MainFragment) {
                ((MainFragment) parentFragment).refreshSelection();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Declared as an inner class so it can reach mainIdentity. On "update_ui" it reloads the view
     * model and does not restart FolderLoadTask.
     */
    public class FolderUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals("update_ui")) {
                mainIdentity.reload();
            }
        }
    }

    /**
     * Declared static and holds the fragment only weakly, so queued messages do not keep it alive.
     * A message that arrives after the fragment is gone is dropped.
     */
    public static class FolderHandler extends Handler {
        public WeakReference<FolderFragment> fragmentRef;

        public FolderHandler(FolderFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            try {
                if (fragmentRef == null) {
                    return;
                }
                FolderFragment fragment = fragmentRef.get();
                if (fragment == null) {
                    return;
                }

                if (msg != null) {
                    // Only codes 1 to 4 are handled; OPEN_BROWSE (0) and any other what value are
                    // ignored.
                    if (msg.what == OPEN_MOVE_IN || msg.what == OPEN_COPY_IN || msg.what == OPEN_COPY_OUT || msg.what == OPEN_MOVE_OUT) {
                        ImageStats.hideProgress();   // 關閉Bar

                        // msg.obj must be a Boolean. A null or any other type throws here and the
                        // catch below swallows it, after the progress indicator has already been
                        // hidden.
                        boolean isSuccess = (boolean) msg.obj;

                        Activity activity = fragment.getActivity();
                        // If the fragment is detached, the progress indicator is still hidden but
                        // no toast is shown and nothing is finished.
                        if (activity != null) {
                            if (msg.what == OPEN_COPY_IN || msg.what == OPEN_COPY_OUT) {
                                Toast toast = Toast.makeText(activity, isSuccess ? R.string.copy_success : R.string.copy_fail, Toast.LENGTH_SHORT);
                                toast.show();
                            }
                            else if (msg.what == OPEN_MOVE_IN || msg.what == OPEN_MOVE_OUT) {
                                Toast toast = Toast.makeText(activity, isSuccess ? R.string.move_success : R.string.move_fail, Toast.LENGTH_SHORT);
                                toast.show();
                            }
                            // 1211 is the result code the caller waiting on this activity receives
                            // when the picker screen closes.
                            activity.setResult(1211);  // 刷新list
                            activity.finish();   // 結束拷貝界面
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses reflection to read PopupMenu's private "mPopup" field and force icons on. If that field
     * is missing or of another type, the exception is printed and the menu shows without icons.
     */
    @SuppressLint("RestrictedApi")
    public void forceMenuIcons(PopupMenu popupMenu) {
        try {
            Field field = popupMenu.getClass().getDeclaredField("mPopup");
            field.setAccessible(true);
            ((MenuPopupHelper) field.get(popupMenu)).setForceShowIcon(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog does no deleting itself: OK hands the fragment and document to
     * DeleteConfirmListener, and Cancel hands the fragment to DeleteCancelListener.
     */
    public static void showDeleteDialog(final FolderFragment fragment, final Document document) {

        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext());
        builder.setTitle(fragment.getContext().getResources().getString(R.string.delete_dialog_alert));
        builder.setMessage(fragment.getContext().getResources().getString(R.string.delete_folder_tips));

        builder.setPositiveButton(R.string.ok, new DeleteConfirmListener(fragment, document));
        builder.setNegativeButton(R.string.cancel, new DeleteCancelListener(fragment));
        // Create the AlertDialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Returns silently when the fragment has no context, for example after it is detached.
     */
    public static void showRenameDialog(final FolderFragment fragment, final Document document) {

        final Context context = fragment.getContext();
        if (context == null) {
            return;
        }

        final EditText inputText = new EditText(context);
        // The field is filled with the last path segment: "/root/A/Receipts" gives "Receipts". A
        // path without "/" yields the whole path, because lastIndexOf returns -1 and adding 1
        // gives 0.
        String folderName = document.path.substring(document.path.lastIndexOf("/") + 1);
        inputText.setText(folderName);
        inputText.setSelection(folderName.length());
        // Places the cursor at the end, but selects all text once focused, so typing replaces the
        // old name.
        inputText.setSelectAllOnFocus(true);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.rename_dialog_text));

        inputText.setHint(R.string.create_folder_hint);
        inputText.setTextSize(14f);
        // The 30 values are spacing in pixels on the left and right of the input field.
        builder.setView(inputText, 30, 0, 30, 0);

        // A null listener here, with a click listener set on the button after show(), keeps the
        // dialog's automatic dismiss from running. RenameConfirmListener gets the dialog so it can
        // decide when to close it.
        builder.setPositiveButton(R.string.ok, null);
        builder.setNegativeButton(R.string.cancel, new RenameCancelListener(fragment));

        // Create the AlertDialog
        final AlertDialog dialog = builder.create();
        dialog.show();
        // 默認 按钮不可用
        final Button btnPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // getButton is called after show() because the dialog's buttons only exist once the dialog
        // has been created.
        btnPositive.setOnClickListener(new RenameConfirmListener(fragment, inputText, document, dialog, context));

        // 设置文件名不超过35个字符
        inputText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(35)});
        // The button starts in the scanner_enable_bg color, because the field still holds the
        // original name. The accent color is used only when the trimmed text is non-empty and
        // differs from folderName. RenameTextWatcher updates the color as the user types.
        btnPositive.setTextColor(ResourcesCompat.getColor(fragment.getResources(), inputText.getText().toString().trim().isEmpty() || folderName.equals(inputText.getText().toString().trim()) ? R.color.scanner_enable_bg : R.color.accent, null));
        // 添加文本监听，限制按钮的使用
        inputText.addTextChangedListener(new RenameTextWatcher(fragment, btnPositive, folderName, inputText));
        UiUtils.showKeyboard(fragment.getContext(), inputText);
    }

    /**
     * A null checked list counts as 0. The adapter must already exist, which is only the case
     * after the first load has finished.
     */
    public int getCheckedCount() {
        List<Document> checkedFolders = adapter.getCheckedItems();
        return checkedFolders == null ? 0 : checkedFolders.size();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return createFolderView(inflater);
    }

    /**
     * 刷新文檔夾,重新加載界面數據
     */
    public final class FolderLoadTask extends AsyncTask<Void, String, List<Document>> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public List<Document> doInBackground(Void... voids) {

            List<Document> folders = new ArrayList<>();
            // In every move/copy mode one folder is left out of the list. These checks compare
            // against DocumentFragment's constants, not the ones in this class.
            if (openType == DocumentFragment.OPEN_COPY_IN ||
                    openType == DocumentFragment.OPEN_MOVE_IN ||
                    openType == DocumentFragment.OPEN_COPY_OUT ||
                    openType == DocumentFragment.OPEN_MOVE_OUT) {    // 複製粘貼類文件夾

                // 过滤当前文件夹
                if (openType == DocumentFragment.OPEN_COPY_IN ||
                        openType == DocumentFragment.OPEN_MOVE_IN) {
                    // The excluded folder is optionPath up to its last "/": "/root/A/page1.jpg"
                    // gives "/root/A". optionPath must be non-null and contain "/" for this
                    // substring to succeed.
                    String[] foldersPath = {optionPath.substring(0, optionPath.lastIndexOf("/"))};
                    folders = ImageStats.loadFoldersExcluding(getContext(), folderPath, foldersPath[0]);
                }
                // 过滤多选的文件夹
                else {
                    String[] foldersPath = null;
                    try {
                        // Only the first entry of optionPaths decides the excluded parent. The
                        // field's comment says all selected folders sit at the same level.
                        if (optionPaths != null && optionPaths.size() > 0) {
                            String optionPath = optionPaths.get(0);
                            foldersPath = new String[]{optionPath.substring(0, optionPath.lastIndexOf("/"))};
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // If optionPaths is empty, absent or its first entry fails to parse,
                    // foldersPath stays null and the list loads with no folder left out.
                    folders = foldersPath == null ? ImageStats.loadFolders(getContext(), folderPath) : ImageStats.loadFoldersExcluding(getContext(), folderPath, foldersPath[0]);
                }
            }
            else {    // 瀏覽文件夾
                folders = ImageStats.loadFolders(getContext(), folderPath);
            }
            return folders;
        }

        @Override
        public void onPostExecute(List<Document> folders) {
            super.onPostExecute(folders);
            // The result of a cancelled task is thrown away, so an older load can never overwrite
            // a newer one.
            if (!isCancelled()) {
                setFolders(folders);
            }
        }
    }

    /**
     * margins is in dp and is converted to pixels for both sides. The RecyclerView's parent must
     * be a RelativeLayout for this cast to work. Returns without change when the fragment is
     * detached.
     */
    public final void setListMargins(int margins) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
        layoutParams.leftMargin = UiUtils.dpToPx(context, margins);
        layoutParams.rightMargin = UiUtils.dpToPx(context, margins);
        recyclerView.setLayoutParams(layoutParams);
    }

    public final void startLoadTask() {
        // A previous task that is still running is cancelled with interruption so its result is
        // discarded. A task that has not started yet is not cancelled.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new FolderLoadTask();
        // 全部异步加载
        loadTask.executeOnExecutor(Executors.newCachedThreadPool());
    }

    public boolean isSelectionMode() {
        if (adapter != null) {
            return adapter.isSelectionMode();
        }
        return false;
    }

    public List<Document> getFolders() {
        return folders;
    }

    public List<Document> getCheckedFolders() {
        // Unlike isSelectionMode, this calls the adapter with no null check, so it needs the first
        // load to have finished.
        return adapter.getCheckedItems();
    }

    public boolean isAllSelected() {
        if (adapter != null) {
            return adapter.isAllChecked();
        }
        return false;
    }

    public void prepareData() {
        startLoadTask();
    }

    /**
     * 設置內容並刷新UI顯示
     * @param folders 當前界面的數據
     */
    public final void setFolders(List<Document> folders) {
        // A null result leaves the current list and the adapter untouched.
        if (folders == null || folders.size() < 0) {
            return;
        }
        if (this.folders != null) {
            this.folders.clear();
            this.folders.addAll(folders);
        }
        else {
            this.folders = folders;
        }

        refreshAdapter();

        if (shadowView != null) {
            // The shadow divider is shown only when at least one folder exists.
            shadowView.setVisibility(folders == null || folders.size() == 0 ? View.GONE : View.VISIBLE);
        }
    }

    public void sortByTime() {
        // Sort type codes passed to ImageStats: 0 name, 1 size, 2 date, 3 time. Each sort method
        // stores its code and then reloads.
        ImageStats.setSortType(getContext(), 3);
        startLoadTask();
    }

    public void sortByDate() {
        ImageStats.setSortType(getContext(), 2);
        startLoadTask();
    }

    public void resetSelection() {
        if (adapter != null) {
            adapter.clearChecked();
            // toggleSelectionMode flips the mode, so this leaves selection mode only when it is
            // on; called while it is off, it turns it on.
            toggleSelectionMode();
        }
    }

    public void sortBySize() {
        ImageStats.setSortType(getContext(), 1);
        startLoadTask();
    }

    public void sortByName() {
        ImageStats.setSortType(getContext(), 0);
        startLoadTask();
    }

    public void onShown() {}

    public void onHidden() {}

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 反注册廣播
        if (receiver != null) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.unregisterReceiver(receiver);
            }
            receiver = null;
        }
    }
}
