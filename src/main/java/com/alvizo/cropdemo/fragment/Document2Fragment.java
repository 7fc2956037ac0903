/*
 * Shows the pages stored in one folder as a two-column grid and runs page actions from each page's
 * popup menu. The actions are share, save, move, copy, print, delete, rename and preview.
 * LoadDocumentsTask reads the pages off the main thread and hands them to setDocuments, which
 * keeps one shared list behind the adapter. Edit mode, selection and counts come from
 * Document2Adapter, and Document2Activity calls the public methods to drive them. Results from
 * started activities, and each "update_ui" broadcast received while the view exists, go through
 * loadDocuments to refresh the grid.
 */
package com.alvizo.cropdemo.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import common.image.base.core.stats.ImageStats;
import ui.view.MediaScanHelper;

import com.alvizo.cropdemo.R;
import app.scanner.core.callback.DeleteClickListener;
import app.scanner.core.callback.OpenEditImageCallback;
import app.scanner.core.callback.PrintPdfCallback;
import app.scanner.core.callback.RenameCancelListener;
import app.scanner.core.callback.RenameConfirmListener;
import app.scanner.core.callback.RenameTextWatcher;
import app.scanner.core.callback.SavePdfCallback;
import app.scanner.core.callback.SharePdfCallback;
import com.alvizo.cropdemo.mode.Document;
import doc.scanner.app.callback.ItemClickListener;
import scanner.app.core.util.UiUtils;
import com.scanner.app.util.ShareUtils;
import app.text.format.path.PathUtils;

import com.alvizo.cropdemo.MainIdentity;
import com.alvizo.cropdemo.activity.Document2Activity;
import com.alvizo.cropdemo.activity.EditImageActivity;
import com.alvizo.cropdemo.activity.MoveCopyDocumentActivity;
import com.alvizo.cropdemo.activity.PDFBrowseActivity;
import com.alvizo.cropdemo.adapter.list.Document2Adapter;
import com.alvizo.cropdemo.application.BaseApplication;

import common.task.flow.gate.manager.TaskCallback;
import promotion.sdk.core.api.ads.TaskManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Acts as the adapter's ItemClickListener, so taps and long presses on grid items arrive in
 * onItemClick and onItemLongClick.
 */
public class Document2Fragment extends Fragment implements ItemClickListener {

    public static String TAG = Document2Fragment.class.getSimpleName();
    public MainIdentity mainIdentity;
    public String folderPath = "";
    public RecyclerView recyclerView;
    public Document2Adapter adapter;
    /**
     * One list instance shared with the adapter once it is created; setDocuments refills it in
     * place instead of replacing it.
     */
    public List<Document> documents;
    /**
     * Rebuilt by OpenEditImageTask on each open, then passed to EditImageActivity.
     */
    public ArrayList<Uri> imageUris;
    /**
     * Read from the arguments, with 0 when missing, and passed on to the editor and PDF browser
     * intents.
     */
    public long modifyTime = 0;
    public ProgressBar progressBar;
    public UpdateReceiver updateReceiver;
    /**
     * The most recent load; loadDocuments keeps it so it can cancel a load that is still running.
     */
    public LoadDocumentsTask loadTask;

    /**
     * A null result is ignored and the grid stays as it was. On the first call the given list
     * itself becomes this.documents, and later calls copy into that same instance, so the adapter,
     * which holds that instance, sees every refresh.
     */
    public final void setDocuments(List<Document> documents) {
        if (documents != null) {
            if (this.documents != null) {
                this.documents.clear();
                this.documents.addAll(documents);
            } else {
                this.documents = documents;
            }
            // The adapter and grid layout are set up only once; later loads just notify it.
            if (adapter == null) {
                adapter = new Document2Adapter(R.layout.item_document2, this.documents, this);
                if (recyclerView != null && adapter != null) {
                    recyclerView.setAdapter(adapter);
                    recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
                }
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onActivityResult(int requestcode, int resultcode, Intent data) {
        super.onActivityResult(requestcode, resultcode, data);
        // Only a result from the editor (request 11, which OpenEditImageTask uses) that carries
        // data and result code 20 updates the folder; any other result only reaches the reload
        // below.
        if (null != data && requestcode == 11 && resultcode == 20) {
            try {
                // The activity is told the new folder path and title; a host that is not a
                // Document2Activity throws here and only the trace is printed.
                folderPath = data.getStringExtra("newFolder");
                ((Document2Activity) getActivity()).setFolderPath(folderPath);
                ((Document2Activity) getActivity()).updateTitle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The list is reloaded after every result, including move and copy (request 2).
        reloadDocuments();
        // This broadcast also reaches this fragment's own UpdateReceiver while it is registered,
        // which calls loadDocuments again; a load still running at that moment is cancelled first.
        getActivity().sendBroadcast(new Intent("update_ui"));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflateView(inflater);
    }

    /**
     * Requires arguments with "folderPath"; without a Bundle getArguments returns null and the
     * first call throws. Starts the first load, then registers for "update_ui" on the host
     * activity, and onDestroyView removes that registration.
     */
    public View inflateView(LayoutInflater inflater) {
        Bundle arguments = getArguments();
        folderPath = arguments.getString("folderPath");
        modifyTime = arguments.getLong("modifyTime");

        View view = inflater.inflate(R.layout.fragment_document2, null);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setNestedScrollingEnabled(false);

        // The cast below holds because DefaultItemAnimator extends SimpleItemAnimator. Turning off
        // change animations makes notifyDataSetChanged redraw items without a cross-fade.
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        progressBar = view.findViewById(R.id.progress);

        mainIdentity = ViewModelProviders.of(this).get(MainIdentity.class);

        loadDocuments();

        updateReceiver = new UpdateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("update_ui");
        getActivity().registerReceiver(updateReceiver, filter);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Activity activity = getActivity();
        // The receiver is nulled after unregistering so a second call does not unregister it
        // twice.
        if (null != updateReceiver && null != activity) {
            activity.unregisterReceiver(updateReceiver);
            updateReceiver = null;
        }
    }

    @Override
    public void onItemClick(View view, final int position, final Object data) {
        try {
            Document entity = (Document) data;
            if (view.getId() == R.id.item_view) {
                if (adapter.isEditMode()) {
                    adapter.toggleSelection(position);
                    FragmentActivity activity = getActivity();
                    // The activity receives the selected count and the total page count so it can
                    // update its selection display.
                    if (activity instanceof Document2Activity) {
                        ((Document2Activity) activity).updateSelectCount(adapter.getSelectedItems().size(), documents.size());
                    }
                } else {
                    // If postpone returns false the editor task starts at once; otherwise the work
                    // is handed to TaskManager inside OpenEditImageCallback.
                    if (!TaskManager.getInstance().postpone(new OpenEditImageCallback(this, position))) {
                        new OpenEditImageTask(this,position).executeOnExecutor(Executors.newCachedThreadPool());
                    }
                }
            } else if (view.getId() == R.id.iv_more) {
                showPopupMenu(view, entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void showPopupMenu(View view, final Document entity) {
        final Document pictureEntity = entity;
        PopupMenu popupMenu = new PopupMenu(getContext(), view);
        forceShowIcons(popupMenu);
        popupMenu.getMenuInflater().inflate(R.menu.document_menu, popupMenu.getMenu());
        Menu menu = popupMenu.getMenu();
        // The rename entry is hidden, so the rename branch below is not reached from this menu.
        menu.findItem(R.id.rename).setVisible(false);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.share_pdf) { //分享
                    sharePdf(pictureEntity);
                } else if (item.getItemId() == R.id.share_image) {
                    shareImage(pictureEntity);
                } else if (item.getItemId() == R.id.save_pdf) {
                    savePdf(pictureEntity);
                } else if (item.getItemId() == R.id.save_image) {
                    saveImage(pictureEntity);
                } else if (item.getItemId() == R.id.move) {//移动
                    moveDocument(pictureEntity);
                } else if (item.getItemId() == R.id.rename) {//重命名
                    renameDocument(pictureEntity);
                } else if (item.getItemId() == R.id.copy) { //复制
                    copyDocument(pictureEntity);
                } else if (item.getItemId() == R.id.print) { //打印
                    printDocument(pictureEntity);
                } else if (item.getItemId() == R.id.delete) { //删除
                    deleteDocument(pictureEntity);
                } else if (item.getItemId() == R.id.share) { //预览
                    openDocument(pictureEntity);
                }
                // Returns false for every item.
                return false;
            }
        });
        popupMenu.show();
    }

    @SuppressLint("RestrictedApi")
    public void forceShowIcons(PopupMenu popupMenu) {
        try {
            Field field = popupMenu.getClass().getDeclaredField("mPopup");
            field.setAccessible(true);
            // Get private mPopup member from top-level PopupMenu object
            MenuPopupHelper mPopup = (MenuPopupHelper) field.get(popupMenu);
            // Set flag to force showing icons.
            mPopup.setForceShowIcon(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sharePdf(final Document entity) {
        // Progress is shown before createPdf; createPdf gets the page path, flag 0 and a callback
        // holding this fragment.
        ImageStats.showProgress(getContext());
        MainIdentity.createPdf(getContext(),
                entity.path, 0, new SharePdfCallback(Document2Fragment.this));
    }

    private void shareImage(final Document entity) {
        ShareUtils.shareImages(getContext(), entity.path);
    }

    private void savePdf(final Document entity) {
        ImageStats.showProgress(getContext());
        MainIdentity.createPdf(getContext(),
                entity.path, 1, new SavePdfCallback(Document2Fragment.this));
    }

    private void saveImage(final Document entity) {
        ImageStats.showProgress(getContext());
        // The handler is created on the calling thread, which is the main thread for menu clicks,
        // so its handleMessage runs there.
        OcrSaveHandler handler = new OcrSaveHandler();
        MainIdentity.exportImages(entity.path, handler);
    }

    private void moveDocument(final Document entity) {
        // Move and copy open the same activity with request code 2; the move variant passes true
        // as the last argument and copy passes false. On return, onActivityResult reloads the
        // list.
        Intent intent = MoveCopyDocumentActivity.newIntent(getContext(), DocumentFragment.OPEN_MOVE_IN,
                entity.path, true);
        startActivityForResult(intent, 2);
    }

    private void copyDocument(final Document entity) {
        Intent intent = MoveCopyDocumentActivity.newIntent(getContext(), DocumentFragment.OPEN_COPY_IN,
                entity.path, false);
        startActivityForResult(intent, 2);
    }

    private void printDocument(final Document entity) {
        ImageStats.showProgress(getContext());
        MainIdentity.createPdf(getContext(),
                entity.path, 0, new PrintPdfCallback(Document2Fragment.this,entity));
    }

    private void deleteDocument(final Document entity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getContext().getResources().getString(R.string.menu_title_delete));
        builder.setMessage(getContext().getResources().getString(R.string.delete_dialog_message_normal));
        // Cancel does nothing; OK hands the fragment and page to DeleteClickListener.
        builder.setPositiveButton(R.string.ok, new DeleteClickListener(Document2Fragment.this,entity));
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }

    private void openDocument(final Document entity) {
        openDocumentAfterAd(entity);
    }

    private void renameDocument(final Document entity) {
        final Context context = getContext();
        if (null != context) {
            final EditText editText = new EditText(context);
            String documentPath = entity.path;
            // The old name is everything after the last '/', e.g. "/x/Folder/page1.jpg" gives
            // "page1.jpg".
            String oldName = documentPath.substring(documentPath.lastIndexOf("/") + 1);
            editText.setText(oldName);
            editText.setSelection(oldName.length());
            editText.setSelectAllOnFocus(true);
            editText.setHint(R.string.create_folder_hint);
            editText.setTextSize(14);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getResources().getString(R.string.rename_dialog_text));
            builder.setView(editText,30,0,30,0);
            // The OK listener is attached to the button after show(), because the button exists
            // only then. A listener set straight on the button also bypasses AlertDialog's own
            // dismiss on click, and RenameConfirmListener is given the dialog itself.
            builder.setPositiveButton(R.string.ok, null);
            builder.setNegativeButton(R.string.cancel, new RenameCancelListener(Document2Fragment.this));
            final AlertDialog dialog = builder.create();
            dialog.show();
            Button buttonOk = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            buttonOk.setOnClickListener(new RenameConfirmListener(Document2Fragment.this,editText,entity,dialog,context));

            // Limits later edits to 35 characters; the filter is applied after setText, so a
            // longer old name is not cut.
            InputFilter[] filters = {new InputFilter.LengthFilter(35)};
            editText.setFilters(filters);
            int color = R.color.scanner_enable_bg;
            // The field starts out holding oldName, so the button normally starts in
            // scanner_enable_bg. It gets accent only when the trimmed text is non-empty and
            // differs from oldName, which happens here if oldName has leading or trailing spaces.
            if (!editText.getText().toString().trim().isEmpty() && !oldName.equals(editText.getText().toString().trim())){
                color = R.color.accent;
            }
            buttonOk.setTextColor(ResourcesCompat.getColor(Document2Fragment.this.getResources(), color, null));
            editText.addTextChangedListener(new RenameTextWatcher(Document2Fragment.this,buttonOk, oldName,editText));
            UiUtils.showKeyboard(Document2Fragment.this.getContext(), editText);

        }
    }

    /**
     * Sets folderPath and rewrites each page path in memory; files are not touched here and errors
     * are only printed.
     */
    public void renameFolderPaths(String newFolderPath,String oldFolderName){
        try{
            folderPath = newFolderPath;
            for (int i = 0; i < documents.size(); i++){
                String oldDocumentPath = documents.get(i).path;
                String documentName = oldDocumentPath.substring(oldDocumentPath.lastIndexOf("/") + 1);
                // Keeps the path up to the slash before the parent folder, then adds the given
                // folder name and the page name. Example: "/root/Old/p.jpg" has its last '/' at 9,
                // and searching back from 7 finds '/' at 5, so the result is "/root" + "/" +
                // oldFolderName + "/p.jpg".
                String newPath = oldDocumentPath.substring(0,oldDocumentPath.lastIndexOf("/",oldDocumentPath.lastIndexOf("/") - 2) ) + File.separator + oldFolderName + File.separator + documentName;
                documents.get(i).path = newPath;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onItemLongClick(View view, int position, Document entity) {
        try {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                if (activity instanceof Document2Activity) {
                    ((Document2Activity) activity).enterEditMode();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The browser receives a one-element list with index 0, so only this page is shown.
     */
    public final void openPdfBrowser(Document entity) {
        String title = PathUtils.getSegment(folderPath, "/", 1);
        final ArrayList<Document> folderEntities = new ArrayList<>();
        folderEntities.add(entity);
        Intent intent = PDFBrowseActivity.newIntent(getContext(),
                folderEntities, 0, title,modifyTime);
        startActivity(intent);
    }

    public void selectAll(boolean selected){
        if (null != adapter){
            adapter.selectAll(selected);
        }
    }

    public void onEditStarted(){
    }

    public void onEditFinished(){
    }


    /**
     * Same pattern as opening the editor: the browser opens at once when postpone returns false,
     * otherwise it opens from the callback's onFinish.
     */
    public final void openDocumentAfterAd(final Document entity) {
        if (!TaskManager.getInstance().postpone(new TaskCallback() {
            @Override
            public void onFinish() {
                openPdfBrowser(entity);
            }
        })) {
            openPdfBrowser(entity);
        }
    }

    /**
     * Only a RUNNING load is cancelled; a cancelled task skips setDocuments, so its result cannot
     * overwrite a newer one. Each call makes a new cached thread pool, so a load never waits
     * behind an earlier one.
     */
    public final void loadDocuments() {
        if (null != loadTask && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
            loadTask = null;
        }

        loadTask = new LoadDocumentsTask();
        loadTask.executeOnExecutor(Executors.newCachedThreadPool());
    }

    public void toggleEditMode() {
        if (adapter != null) {
            // Flips the adapter's mode and redraws every item so each item can change its look.
            adapter.setEditMode(!adapter.isEditMode());
            adapter.refreshMode(getContext());
            adapter.notifyDataSetChanged();
        }
    }

    public void exitEditMode(){
        if (null != adapter){
            // Selection is cleared before the toggle. Since this toggles, calling it outside edit
            // mode switches edit mode on.
            adapter.clearSelection();
            toggleEditMode();
        }
    }

    public boolean isEditMode() {
        boolean isEditMode = false;
        if (adapter != null) {
            isEditMode = adapter.isEditMode();
        }
        return isEditMode;
    }

    public List<Document> getDocuments() {
        return documents;
    }

    public List<Document> getSelectedDocuments(){
        // Needs the adapter, which exists only after the first load has finished.
        return adapter.getSelectedItems();
    }

    public boolean isAllSelected() {
        boolean isSelected = false;
        if (adapter != null) {
            isSelected = adapter.isAllSelected();
        }
        return isSelected;
    }

    public boolean hasCheckedItems() {
        boolean hasCheckedItems = false;
        if (adapter != null) {
            hasCheckedItems = adapter.hasCheckedItems();
        }
        return hasCheckedItems;
    }

    public void reloadDocuments() {
        loadDocuments();
    }

    /**
     * Each sort method stores a sort type through ImageStats, then reloads the list.
     */
    public void sortByName() {
        ImageStats.setSortType(getContext(), 0);
        loadDocuments();
    }

    public void sortByDate() {
        ImageStats.setSortType(getContext(), 2);
        loadDocuments();
    }

    public void sortBySize() {
        ImageStats.setSortType(getContext(), 1);
        loadDocuments();
    }

    public void sortByTime() {
        ImageStats.setSortType(getContext(), 3);
        loadDocuments();
    }


    /**
     * Static, holding the fragment only weakly, so a pending task does not keep a destroyed
     * fragment alive. The page list is copied on the calling thread when the task is built, so a
     * later refill of documents does not change what the editor receives.
     */
    public static class OpenEditImageTask extends AsyncTask<Void,Void,List<Uri>>{
        public WeakReference<Document2Fragment> fragmentRef;
        public int position;
        public ArrayList<Document> documents;

        public OpenEditImageTask(Document2Fragment fragment,int position){
            this.fragmentRef = new WeakReference(fragment);
            this.position = position;
            this.documents = new ArrayList<>(fragment.documents);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Document2Fragment fragment = fragmentRef.get();
            if (null != fragment){
                fragment.progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected List<Uri> doInBackground(Void... voids) {
            // Builds a file Uri for every page in the copied list, not just the tapped one; the
            // editor gets the whole folder plus the tapped position. The fragment's imageUris list
            // is reused: it is cleared, or created if null.
            Document2Fragment fragment = fragmentRef.get();
            if (null != fragment){
                if (null != fragment.imageUris){
                    fragment.imageUris.clear();
                }
                if (null == fragment.imageUris){
                    fragment.imageUris = new ArrayList<>();
                }
                for (int i = 0; i < documents.size();i++){
                    File oldFile = new File(documents.get(i).path);
                    Uri uri = Uri.fromFile(oldFile);
                    if (null != uri){
                        fragment.imageUris.add(uri);
                    }
                }
                return fragment.imageUris;
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<Uri> uris) {
            super.onPostExecute(uris);
            Document2Fragment fragment = fragmentRef.get();
            // isAdded is checked because startActivityForResult fails on a fragment no longer
            // attached to its activity; request code 11 brings the result back to
            // onActivityResult.
            if (null != fragment && fragment.isAdded()){
                fragment.progressBar.setVisibility(View.GONE);
                Intent intent = EditImageActivity.newIntent(fragment.getContext(),documents,fragment.imageUris,
                        fragment.folderPath,position,fragment.modifyTime);
                fragment.startActivityForResult(intent, 11);
            }
        }
    }

    public final class LoadDocumentsTask extends AsyncTask<Void, Void, List<Document>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<Document> doInBackground(Void... voids) {
            // Runs on the pool thread; the result reaches the main thread in onPostExecute.
            return ImageStats.listPages(folderPath);
        }

        @Override
        protected void onPostExecute(List<Document> result) {
            super.onPostExecute(result);
            if (!isCancelled()) {
                setDocuments(result);
            }
        }
    }

    public class OcrSaveHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            ImageStats.hideProgress();
            Toast.makeText(getContext(), String.format(getContext().getResources().getString(R.string.a_msg_dlg_save_ocr_text),
                    BaseApplication.saveDirectory), Toast.LENGTH_SHORT).show();
            MediaScanHelper.scanFile(getContext(), folderPath, null);
        }
    }

    public class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the "update_ui" action triggers a reload.
            if (intent != null && intent.getAction().equals("update_ui")) {
                reloadDocuments();
            }
        }
    }
}
