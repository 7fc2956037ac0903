/*
 * Finds documents whose names match the host activity's search text and shows them as a list or a
 * three-column grid, with actions to open, share, save, print, rename, move, copy or delete each
 * one. buildView reads the fragment arguments and starts a search. A SearchTask runs the search on
 * a background executor and hands its result to showDocuments on the main thread, which rebuilds
 * the adapter. The open type decides what a tap does: document mode opens the document, while pick
 * and export modes copy its folder on a worker thread and report back through MoveResultHandler,
 * which closes the host activity. Changes made here are broadcast as "update_ui", and
 * UpdateReceiver reruns the search whenever that action arrives.
 */
package com.alvizo.cropdemo.fragment;

import common.image.base.core.stats.ImageStats;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.alvizo.cropdemo.mode.Document;
import scanner.app.core.util.FileUtils;
import com.scanner.app.util.ShareUtils;
import scanner.app.core.util.UiUtils;

import com.alvizo.cropdemo.MainIdentity;
import com.alvizo.cropdemo.activity.Document2Activity;
import com.alvizo.cropdemo.activity.MoveCopyFileActivity;
import com.alvizo.cropdemo.activity.PDFBrowseActivity;
import com.alvizo.cropdemo.activity.SearchActivity;
import com.alvizo.cropdemo.adapter.list.DocumentAdapter;
import com.alvizo.cropdemo.application.BaseApplication;

import promotion.sdk.core.api.ads.TaskManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class SearchFragment extends Fragment implements ItemClickListener {

    public static String TAG = SearchFragment.class.getSimpleName();
    public RecyclerView recyclerView;
    public MainIdentity viewModel;
    public DocumentAdapter adapter;
    /**
     * Set in buildView from a stored preference; picks both the item layout and the layout manager
     * in showDocuments.
     */
    public boolean isLinear = true;
    public String folderPath = "";
    /**
     * When 1, buildView reads the folder-list preference for isLinear; any other value reads the
     * main-list preference.
     */
    public int where = 0;
    /**
     * Holds one of the three OPEN_TYPE constants; it decides what a row tap does and which popup
     * entries are hidden.
     */
    public int openType = OPEN_TYPE_DOCUMENT;
    /**
     * The pick and export values also serve as Message.what codes, which lets MoveResultHandler
     * tell their results apart.
     */
    public static int OPEN_TYPE_DOCUMENT = 0;
    public static int OPEN_TYPE_PICK = 1;
    public static int OPEN_TYPE_EXPORT = 2;
    /**
     * Destination root for export mode only; pick mode copies into folderPath instead.
     */
    public String optionPath = "";
    public SearchTask searchTask;
    /**
     * When true, a successful copy is followed by deleting the source, which turns it into a move;
     * it also picks the toast wording.
     */
    public boolean deleteSource;
    public ImageView emptyView;
    public UpdateReceiver updateReceiver;
    public MoveResultHandler moveHandler;
    /**
     * Shared with the adapter: the first result list is adopted as is, and later results are
     * copied into it.
     */
    public List<Document> documents;
    /**
     * When true, the search covers both application document directories; otherwise it covers only
     * folderPath.
     */
    public boolean searchAll;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return buildView(inflater);

    }

    /**
     * The fragment must be created with an arguments bundle; a null bundle makes the first
     * getString throw.
     */
    public View buildView(LayoutInflater inflater) {
        Bundle bundle = getArguments();
        folderPath = bundle.getString("folderPath");
        where = bundle.getInt("where");
        openType = bundle.getInt("openType");
        optionPath = bundle.getString("optionPath");
        deleteSource = bundle.getBoolean("deleteSource");
        searchAll = bundle.getBoolean("all");
        View view = inflater.inflate(R.layout.fragment_search, null);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setNestedScrollingEnabled(false);
        emptyView = view.findViewById(R.id.iv_empty);
        viewModel = ViewModelProviders.of(this).get(MainIdentity.class);
        moveHandler = new MoveResultHandler();
        // For example, where == 1 makes the list-or-grid choice follow the folder screen's
        // setting, and any other value follows the main screen's setting.
        isLinear = where == 1 ? ImageStats.isFolderListMode(getContext()) : ImageStats.isMainListMode(getContext());
        // The first search uses the host's current text; an empty text gives an empty list, so the
        // empty image shows.
        search(getQuery());
        emptyView.setImageResource(R.drawable.brg_01);

        updateReceiver = new UpdateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("update_ui");
        // The receiver is registered on the host activity, so onDestroyView must unregister it on
        // that same activity.
        getActivity().registerReceiver(updateReceiver, intentFilter);
        return view;
    }

    /**
     * Built in buildView on the main thread, so worker threads in onItemClick post their results
     * here to touch the UI; msg.obj must be a Boolean.
     */
    public class MoveResultHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                try {
                    if (msg.what == OPEN_TYPE_PICK || msg.what == OPEN_TYPE_EXPORT) {
                        ImageStats.hideProgress();
                        boolean moveSuccess = (boolean) msg.obj;
                        // For example, deleteSource true with a failed copy shows move_fail, and
                        // deleteSource false with a successful copy shows copy_success.
                        Toast.makeText(getContext(), deleteSource ? (moveSuccess ? R.string.move_success : R.string.move_fail) : (moveSuccess ? R.string.copy_success : R.string.copy_fail), Toast.LENGTH_LONG).show();
                        // The host activity closes whether the copy worked or not, which ends the
                        // pick or export flow.
                        getActivity().finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Offers the document's last path segment for editing and renames it inside the same parent
     * folder; the dialog closes only after a rename succeeds.
     */
    @SuppressLint("RestrictedApi")
    public final void showRenameDialog(Document document) {
        EditText editText = new EditText(getContext());
        // Without a "/", lastIndexOf gives -1, so the whole path becomes the name.
        String oldName = document.path.substring(document.path.lastIndexOf("/") + 1);
        editText.setText(oldName);
        editText.setSelection(oldName.length());
        editText.setSelectAllOnFocus(true);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getContext().getResources().getString(R.string.rename_dialog_text));
        editText.setHint(R.string.create_folder_hint);
        editText.setTextSize(14f);
        builder.setView(editText, 30, 0, 30, 0);
        builder.setPositiveButton(R.string.ok, null);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        // getButton returns the button only after show() has run.
        Button btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // The positive button is wired after show() so a failed rename keeps the dialog open
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newName = editText.getText().toString().trim();
                // An empty or blank name is rejected with a toast, and the dialog stays open for
                // another try.
                if (newName.trim().isEmpty()) {
                    Toast.makeText(getContext(), R.string.a_msg_folder_title_invalid_empty, Toast.LENGTH_LONG).show();
                    return;
                }
                // For example, the path "/x/docs/Scan 1" renamed to "Receipt" gives "/x/docs" +
                // separator + "Receipt".
                String newPath = document.path.substring(0, document.path.lastIndexOf("/")) + File.separator + newName;
                if (FileUtils.renameFile(document.path, newPath)) {
                    // The list is searched again right away, and the broadcast also reaches this
                    // fragment's own receiver, which starts another search that replaces this one
                    // if it is still running.
                    search(getQuery());
                    getActivity().sendBroadcast(new Intent("update_ui"));
                    dialog.dismiss();
                } else {
                    // Any failed rename shows the title-exists message and leaves the dialog open.
                    Toast.makeText(getContext(), R.string.tag_errmessage_titleexists, Toast.LENGTH_LONG).show();
                    return;
                }
            }
        });

        // The filter applies only to later edits, so an existing name longer than 35 characters
        // stays whole until the user changes it.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(35)});
        // Only the text colour signals whether the name is usable: the greyed colour shows while
        // the text is empty or unchanged. Clicks still reach the listener, which does its own
        // empty check.
        btnPositive.setTextColor(ResourcesCompat.getColor(getResources(), editText.getText().toString().trim().isEmpty() ||
                oldName.equals(editText.getText().toString().trim()) ? R.color.scanner_enable_bg
                : R.color.accent, null));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputes the same empty-or-unchanged condition on every edit to recolour the
                // button.
                btnPositive.setTextColor(ResourcesCompat.getColor(getResources(), s.toString().trim().isEmpty() ||
                        oldName.equals(editText.getText().toString().trim()) ? R.color.scanner_enable_bg
                        : R.color.scanner_shutter_accent, null));
            }
        });
        UiUtils.showKeyboard(getContext(), editText);
    }

    /**
     * Handles only Document items. The clicked view's id tells a row tap apart from a tap on the
     * more icon, and any exception is logged and dropped.
     */
    @Override
    public void onItemClick(View view, int position, Object item) {
        try {
            if (item != null && item instanceof Document) {
                Document document = (Document) item;
                if (view.getId() == R.id.item_view) {
                    if (openType == OPEN_TYPE_DOCUMENT) {
                        Intent intent = new Intent(getActivity(), Document2Activity.class);
                        intent.putExtra("folderPath", document.path);
                        // Request code 14 makes onActivityResult run the search again when the
                        // document screen returns.
                        startActivityForResult(intent, 14);
                    } else if (openType == OPEN_TYPE_PICK) {
                        // The progress shown here is hidden by MoveResultHandler once the worker
                        // thread posts its result.
                        ImageStats.showProgress(getActivity());
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // For example, folderPath "/root/A" and document "/y/Scan" give
                                // the destination "/root/A/Scan".
                                String destPath = folderPath + File.separator + document.path.substring(document.path.lastIndexOf("/") + 1);
                                boolean success = ImageStats.copyFolder(document.path, destPath);
                                // The source is deleted only after a successful copy, so a failed
                                // copy never removes it.
                                if (success && deleteSource)
                                    ImageStats.deleteFolder(document.path);
                                Message message = new Message();
                                message.what = OPEN_TYPE_PICK;
                                message.obj = success;
                                moveHandler.sendMessage(message);
                            }
                        }).start();
                    } else if (openType == OPEN_TYPE_EXPORT) {
                        ImageStats.showProgress(getContext());
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Same as the pick branch, but the copy lands under optionPath.
                                String exportPath = optionPath + File.separator + document.path.substring(document.path.lastIndexOf("/") + 1);
                                boolean success = ImageStats.copyFolder(document.path, exportPath);
                                if (success && deleteSource)
                                    ImageStats.deleteFolder(document.path);
                                Message message = new Message();
                                message.what = OPEN_TYPE_EXPORT;
                                message.obj = success;
                                moveHandler.sendMessage(message);
                            }
                        }).start();

                    }
                } else if (view.getId() == R.id.iv_more) {
                    showPopupMenu(view, document);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * In pick and export modes the share, save, move, copy and print entries are hidden; the other
     * entries stay visible.
     */
    public final void showPopupMenu(View view, Document document) {
        PopupMenu popup = new PopupMenu(getContext(), view);
        forceShowIcons(popup);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.document_menu, popup.getMenu());
        if (openType == OPEN_TYPE_PICK || openType == OPEN_TYPE_EXPORT) {
            popup.getMenu().findItem(R.id.share_pdf).setVisible(false);
            popup.getMenu().findItem(R.id.share_image).setVisible(false);
            popup.getMenu().findItem(R.id.save_pdf).setVisible(false);
            popup.getMenu().findItem(R.id.save_image).setVisible(false);
            popup.getMenu().findItem(R.id.move).setVisible(false);
            popup.getMenu().findItem(R.id.copy).setVisible(false);
            popup.getMenu().findItem(R.id.print).setVisible(false);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.share_pdf) {
                    sharePdf(document);
                } else if (item.getItemId() == R.id.share_image) {
                    shareImage(document);
                } else if (item.getItemId() == R.id.save_pdf) {
                    savePdf(document);
                } else if (item.getItemId() == R.id.save_image) {
                    saveImage(document);
                } else if (item.getItemId() == R.id.move) {
                    moveDocument(document);
                } else if (item.getItemId() == R.id.rename) {
                    rename(document);
                }else if (item.getItemId() == R.id.copy) {
                    copyDocument(document);
                }else if (item.getItemId() == R.id.print) {
                    printDocument(document);
                }else if (item.getItemId() == R.id.delete) {
                    confirmDelete(document);
                }else if (item.getItemId() == R.id.share) {
                    // The share entry opens the PDF page browser rather than a share sheet.
                    openDocument(document);
                }
                // Every item returns false after its action has run.
                return false;
            }
        });
        popup.show();
    }

    /**
     * Each call creates a new cached thread pool to run the task.
     */
    public final void openPdfBrowser(Document document) {
        PdfShareTask task = new PdfShareTask(this, document, document.path);
        task.executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * Holds the fragment only weakly, so a pending task does not keep a closed fragment alive. It
     * lists the document's pages in the background and then opens PDFBrowseActivity with them.
     */
    public static final class PdfShareTask extends AsyncTask<String, Void, List<Document>> {
        public WeakReference<SearchFragment> mFragmentRef;
        public String folderPath;
        public Document document;

        public PdfShareTask(SearchFragment fragment, Document document, String folderPath) {
            mFragmentRef = new WeakReference<>(fragment);
            this.folderPath = folderPath;
            this.document = document;
        }

        @Override
        protected List<Document> doInBackground(String... strings) {
            List<Document> images = new ArrayList<>();
            Fragment fragment = mFragmentRef.get();
            if (fragment != null) {
                images = ImageStats.listPages(folderPath);
            }
            return images;
        }

        @Override
        protected void onPostExecute(List<Document> images) {
            super.onPostExecute(images);
            // TaskManager may take the callback; when post returns false, showResult runs here at
            // once instead.
            if (!TaskManager.getInstance().post(() -> showResult(images))) {
                showResult(images);
            }
        }

        /**
         * Nothing opens unless the fragment still exists, the list is non-empty and the fragment
         * is still attached to a context.
         */
        public final void showResult(List<Document> images) {
            SearchFragment fragment = mFragmentRef.get();
            if (fragment != null) {
                if (images != null) {
                    if (images.size() > 0) {
                        Context context = fragment.getContext();
                        if (context != null) {
                            // For example, the folder "/x/docs/Scan" gives "/x/docs/Scan/1".
                            String pdfFolderPath = folderPath + "/" + 1;
                            // The browser starts on the first page, at index 0, and uses the
                            // document title.
                            context.startActivity(PDFBrowseActivity.newIntent(context, (ArrayList<Document>) images, 0, pdfFolderPath, document.title));
                        }
                    }
                }
            }
        }
    }

    /**
     * Passes 1 to createPdf, where share and print pass 0, and shows the returned path in a toast.
     */
    private void savePdf(Document document) {
        ImageStats.showProgress(getContext());

        MainIdentity.createPdf(getContext(), document.path, 1, new MainIdentity.PdfResultHandler() {
            @Override
            public void onResult(String path) {
                ImageStats.hideProgress();
                Toast.makeText(getContext(), String.format(getContext().getResources().getString(R.string.a_msg_dlg_save_pdf_to), path), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void saveImage(Document document) {
        ImageStats.showProgress(getContext());
        // The export reports through OcrSaveHandler, which hides the progress shown above.
        MainIdentity.exportImages(document.path, new OcrSaveHandler());
    }

    /**
     * Any message, whatever its content, hides the progress and shows a toast that names the save
     * directory.
     */
    public class OcrSaveHandler extends Handler {

        @Override
        public void handleMessage(@NonNull Message msg) {
            ImageStats.hideProgress();
            Toast.makeText(getContext(), String.format(getContext().getResources().getString(R.string.a_msg_dlg_save_ocr_text), BaseApplication.saveDirectory), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * When createPdf returns a null path, only the progress is hidden and nothing is shared.
     */
    private void sharePdf(Document document) {
        ImageStats.showProgress(getContext());
        MainIdentity.createPdf(getContext(), document.path, 0, new MainIdentity.PdfResultHandler() {
            @Override
            public void onResult(String path) {
                ImageStats.hideProgress();
                if (path != null) {
                    UiUtils.sharePdf(getContext(), path);
                }
            }
        });
    }

    private void shareImage(Document document) {
        // Shares at once from the document path, with no progress indicator.
        ShareUtils.shareImages(getContext(), document.path);
    }

    private void moveDocument(Document document) {
        // Passing true marks this as a move. Request code 2 is shared with copy, and
        // onActivityResult handles both the same way.
        startActivityForResult(MoveCopyFileActivity.newIntent(getContext(), FolderFragment.OPEN_MOVE_IN, document.path, true), 2);
    }

    private void copyDocument(Document document) {
        startActivityForResult(MoveCopyFileActivity.newIntent(getContext(), FolderFragment.OPEN_COPY_IN, document.path, false), 2);
    }
    private void printDocument(Document document) {
        // Builds a PDF the same way as sharing, then hands a non-null path to the print helper.
        ImageStats.showProgress(getContext());
        MainIdentity.createPdf(getContext(), document.path, 0, new MainIdentity.PdfResultHandler() {
            @Override
            public void onResult(String path) {
                ImageStats.hideProgress();
                if (path != null) {
                    UiUtils.printPdf(getContext(), path);
                }
            }
        });
    }
    /**
     * Deletion runs on the main thread once OK is tapped. The list is then searched again and
     * other screens are told to refresh.
     */
    private void confirmDelete(Document document) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getContext().getResources().getString(R.string.menu_title_delete));
        builder.setMessage(getContext().getResources().getString(R.string.delete_dialog_message_normal));
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ImageStats.deleteFolder(document.path);
                search(getQuery());
                getActivity().sendBroadcast(new Intent("update_ui"));
            }
        });
        builder.setNegativeButton(R.string.cancel, null);

        builder.create().show();
    }
    private void openDocument(Document document) {
        openPdfBrowser(document);
    }

    private void rename(Document document) {
        showRenameDialog(document);
    }

    // PopupMenu keeps its MenuPopupHelper in the private field "mPopup"
    @SuppressLint("RestrictedApi")
    public void forceShowIcons(PopupMenu popupMenu) {

        try {
            // Any reflection failure is only logged, and the menu then shows without icons.
            Field field = popupMenu.getClass().getDeclaredField("mPopup");
            field.setAccessible(true);
            ((MenuPopupHelper) field.get(popupMenu)).setForceShowIcon(true);
        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    /**
     * Long presses do nothing on this screen.
     */
    @Override
    public void onItemLongClick(View view, int position, Document document) {
    }

    /**
     * As an inner class, it reads searchAll and folderPath from the fragment while it runs in the
     * background.
     */
    public final class SearchTask extends AsyncTask<String, Void, List<Document>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<Document> doInBackground(String... strings) {
            List<Document> documents = new ArrayList<>();
            // A null or empty query returns an empty list without searching any directory, so the
            // empty image shows.
            if (strings[0] != null && !strings[0].isEmpty()) {
                if (searchAll) {
                    documents = ImageStats.searchDocuments(new String[]{BaseApplication.documentDir, BaseApplication.folderDir}, strings[0]);
                } else {
                    documents = ImageStats.searchDocuments(new String[]{folderPath}, strings[0]);
                }

            }

            return documents;
        }

        @Override
        protected void onPostExecute(List<Document> documentList) {
            super.onPostExecute(documentList);
            // Makes sure a task cancelled by a newer search does not overwrite the list.
            if (!isCancelled()) {
                onDocumentsLoaded(documentList);
            }
        }
    }

    private void onDocumentsLoaded(List<Document> documents) {
        showDocuments(documents);
    }

    /**
     * Shows the empty image when the list has no items. It also creates a new adapter and layout
     * manager on every call.
     */
    public final void showDocuments(List<Document> documentList) {
        if (documentList != null && documentList.size() >= 0) {
            // The first load adopts the list object itself; later loads clear it and copy the new
            // items in, so the field keeps the same list object.
            if (this.documents != null) {
                this.documents.clear();
                this.documents.addAll(documentList);
            } else {
                this.documents = documentList;
            }
            emptyView.setVisibility(this.documents.size() > 0 ? View.GONE : View.VISIBLE);
            adapter = new DocumentAdapter(isLinear ? R.layout.item_document : R.layout.item_document_grid, this.documents, isLinear, this);
            if (recyclerView != null && adapter != null) {
                recyclerView.setAdapter(adapter);
                if (isLinear) {
                    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                } else {
                    // Grid mode uses three columns.
                    recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
                }
            }
        }
    }

    /**
     * Only a task in the RUNNING state is cancelled, with interruption, before a new task starts
     * on its own new executor.
     */
    public void search(String query) {
        if (searchTask != null && searchTask.getStatus() == AsyncTask.Status.RUNNING) {
            searchTask.cancel(true);
            searchTask = null;
        }
        searchTask = new SearchTask();
        searchTask.executeOnExecutor(Executors.newCachedThreadPool(), query);
    }

    /**
     * Returns "" when the host is not a SearchActivity or has no activity, because the failed cast
     * or the null call is caught.
     */
    public String getQuery() {
        try {
            SearchActivity searchActivity = (SearchActivity) getActivity();
            return searchActivity.getSearchText();
        } catch (Exception e) {
            return "";
        }
    }

    public void refresh() {
        search(getQuery());
    }

    /**
     * Reruns the search on "update_ui", including the broadcasts this fragment sends itself after
     * rename, delete, move or copy.
     */
    public class UpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action.equals("update_ui")) {
                    refresh();
                }
            }
        }
    }


    /**
     * The result code is ignored: returning from either request always searches again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 14) {
            search(getQuery());
        } else if (requestCode == 2) {
            try {
                search(getQuery());
                // After a move or copy, other screens are told to refresh. When this fragment sits
                // inside MainFragment, the FolderFragment found by its tag is also asked to
                // reload, and any failure is only logged.
                getActivity().sendBroadcast(new Intent("update_ui"));
                Fragment fragment = getParentFragment();
                if (fragment != null && fragment instanceof MainFragment) {
                    FolderFragment folderFragment = (FolderFragment) ((MainFragment) fragment).getFragmentManager().findFragmentByTag(FolderFragment.TAG);
                    folderFragment.prepareData();
                }
            } catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Setting the field to null after unregistering means a second call skips the unregister.
        if (updateReceiver != null) {
            getActivity().unregisterReceiver(updateReceiver);
            updateReceiver = null;
        }
    }
}
