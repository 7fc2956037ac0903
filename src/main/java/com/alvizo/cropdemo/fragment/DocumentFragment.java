/*
 * Shows the documents of one folder in a RecyclerView, as a list or a three-column grid, and lets
 * the user open, share, save, print, rename, move, copy or delete them. The fragment arguments
 * pick a mode: in browse mode a tap opens the document, while in the move and copy modes a tap
 * starts a background Runnable, and ResultHandler turns messages carrying those same mode codes
 * into a toast and finishes the host activity. Loading runs through loadDocuments, which starts a
 * LoadTask off the main thread; its result goes to setDocuments, which either rebuilds the adapter
 * through setupAdapter or only notifies it. An "update_ui" broadcast, sort changes and returns
 * from child activities all trigger a reload, and the receiver registered in createView is
 * unregistered in onDestroyView. Selection state lives in the adapter, and counts are pushed to a
 * parent MainFragment or to a FolderActivity host.
 */
package com.alvizo.cropdemo.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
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
import android.view.MenuItem;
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
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.alvizo.cropdemo.R;
import app.scan.core.listener.RenameClickListener;
import app.scan.core.listener.RenameTextWatcher;
import app.scan.core.listener.SharePdfCallback;
import app.scan.core.listener.SavePdfCallback;
import app.scan.core.listener.OpenDocumentTask;
import app.scan.core.listener.MoveOutRunnable;
import app.scan.core.listener.CopyOutRunnable;
import app.scan.core.listener.CopyInRunnable;
import app.scan.core.listener.MoveInRunnable;
import app.scan.core.listener.PrintCallback;
import app.scan.core.listener.DeleteClickListener;
import app.scan.core.listener.CancelClickListener;
import app.scan.core.listener.ShowPdfTask;
import com.alvizo.cropdemo.mode.Document;
import scanner.app.core.util.UiUtils;
import com.scanner.app.util.ShareUtils;
import doc.scanner.app.callback.ItemClickListener;
import common.image.base.core.stats.ImageStats;
import ui.view.MediaScanHelper;
import promotion.sdk.core.api.ads.TaskManager;
import app.text.format.path.PathUtils;

import com.alvizo.cropdemo.MainIdentity;
import com.alvizo.cropdemo.activity.Document2Activity;
import com.alvizo.cropdemo.activity.FolderActivity;
import com.alvizo.cropdemo.activity.MoveCopyFileActivity;
import com.alvizo.cropdemo.activity.PDFBrowseActivity;
import com.alvizo.cropdemo.adapter.list.DocumentAdapter;
import com.alvizo.cropdemo.application.BaseApplication;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class DocumentFragment extends Fragment implements ItemClickListener {
    public static String TAG = DocumentFragment.class.getSimpleName();

    /**
     * Paths of the documents being moved or copied out, read from the "optionPaths" argument; null
     * when that argument is absent.
     */
    public ArrayList<String> optionPaths;
    /**
     * True for the linear list layout, false for the three-column grid; set from saved preferences
     * in createView and flipped by toggleListType.
     */
    public boolean listMode = true;
    public String folderPath = "";
    /**
     * Argument value; 1 selects the main-screen list-mode preference in createView, and any other
     * value selects the folder preference.
     */
    public int where = 0;
    public MainIdentity mainIdentity;
    public RecyclerView recyclerView;
    public DocumentAdapter adapter;
    public UpdateReceiver receiver;
    public List<Document> documents;
    public LoadTask loadTask;

    /**
     * The five open modes double as Message.what codes in ResultHandler, so their values must stay
     * distinct; 0 is also what createView gets when no "openType" argument was supplied.
     */
    public static int OPEN_BROWSE = 0;
    public static int OPEN_MOVE_IN = 1;
    public static int OPEN_COPY_IN = 2;
    public static int OPEN_MOVE_OUT = 3;
    public static int OPEN_COPY_OUT = 4;

    public int openType = OPEN_BROWSE;
    public ResultHandler resultHandler;
    public boolean deleteSource;
    /**
     * Path of the single document being moved or copied in; LoadTask cuts it down to its parent
     * folder before listing.
     */
    public String optionPath = "";

    /**
     * Stores only folderPath and where, so the other keys read by createView are missing and fall
     * back to Bundle defaults: openType 0 (OPEN_BROWSE), deleteSource false, and null for
     * optionPath and optionPaths.
     */
    public static DocumentFragment newInstance(String folderPath, int where) {
        DocumentFragment fragment = new DocumentFragment();
        Bundle args = new Bundle();
        args.putString("folderPath", folderPath);
        args.putInt("where", where);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns the selected paths followed by one thumbnail path per entry, formed by appending
     * ImageStats.THUMBNAIL_SUFFIX. For optionPaths ["/d/a", "/d/b"] the result has four entries:
     * "/d/a", "/d/b", then "/d/a" and "/d/b" each with the suffix. A null optionPaths yields an
     * empty list.
     */
    public final ArrayList<String> getSelectedThumbnails() {
        if (null == optionPaths) {
            return new ArrayList<>();
        }
        ArrayList<String> list = new ArrayList<>(optionPaths);
        for (int i = 0; i < optionPaths.size(); i++) {
            String thumbnail = optionPaths.get(i) + ImageStats.THUMBNAIL_SUFFIX;
            list.add(thumbnail);
        }
        return list;
    }

    public static ArrayList thumbnailsOf(DocumentFragment fragment) {
        return fragment.getSelectedThumbnails();
    }

    public static String folderPathOf(DocumentFragment fragment) {
        return fragment.folderPath;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return createView(inflater);
    }

    /**
     * Must run before anything touches recyclerView, resultHandler or listMode, since this is
     * where they are assigned. The list loads asynchronously, so adapter stays null until the
     * first LoadTask delivers its result and setupAdapter runs.
     */
    public View createView(LayoutInflater layoutInflater) {
        Bundle bundle = getArguments();
        folderPath = bundle.getString("folderPath");
        where = bundle.getInt("where");
        openType = bundle.getInt("openType");
        optionPath = bundle.getString("optionPath");
        deleteSource = bundle.getBoolean("deleteSource");
        optionPaths = bundle.getStringArrayList("optionPaths");
        // Inflated with a null root, so the root element's layout_* attributes are not turned into
        // layout params here.
        View view = layoutInflater.inflate(R.layout.fragment_document, null);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setNestedScrollingEnabled(false);
        // Turning off change animations stops rows from cross-fading each time a single item, such
        // as its checked state, is changed.
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
        mainIdentity = ViewModelProviders.of(this).get(MainIdentity.class);
        resultHandler = new ResultHandler(this);
        // where == 1 reads the main-screen preference and any other value the folder one;
        // toggleListType writes the matching key for its tab argument.
        listMode = where == 1 ? ImageStats.isMainListMode(getContext()) : ImageStats.isFolderListMode(getContext());
        loadDocuments(true);
        receiver = new UpdateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("update_ui");
        // Registered on the activity and paired with the unregister in onDestroyView; from here on
        // any "update_ui" broadcast triggers refresh().
        getActivity().registerReceiver(receiver, filter);
        return view;
    }

    /**
     * Does nothing until both the adapter and the RecyclerView exist, that is, before the first
     * load completes. Otherwise it flips listMode and stores the new value under "main_list_type"
     * when tab is 1 or "folder_list_type" for any other tab. It then rebuilds the adapter so the
     * new row layout and layout manager take effect.
     */
    public void toggleListType(int tab) {
        if (null == adapter) {
            return;
        }
        if (null == recyclerView) {
            return;
        }
        boolean list_mode = !listMode;
        listMode = list_mode;
        if (tab == 1) {
            Context context = getContext();
            if (null != context) {
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor edit = settings.edit();
                edit.putBoolean("main_list_type", list_mode);
                edit.apply();
            }
        } else {
            Context context = getContext();
            if (null != context) {
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor edit = settings.edit();
                edit.putBoolean("folder_list_type", list_mode);
                edit.apply();
            }
        }
        setupAdapter();
    }

    /**
     * Always creates a fresh adapter over the current documents list, because the row layout
     * resource is fixed when the adapter is built. List mode uses item_document with a
     * LinearLayoutManager and no side margin; grid mode uses item_document_grid with three columns
     * and 5dp margins.
     */
    public final void setupAdapter() {
        int item_layout_res_id = R.layout.item_document;
        if (!listMode) {
            item_layout_res_id = R.layout.item_document_grid;
        }
        adapter = new DocumentAdapter(item_layout_res_id, documents, listMode, openType, this);
        if (null != recyclerView && null != adapter) {
            recyclerView.setAdapter(adapter);
            int marginDp = 0;
            if (listMode) {
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                marginDp = 0;
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
                marginDp = 5;
            }
            setListMargins(marginDp);
        }
        // A parent MainFragment is told to re-check its empty view once the adapter holds the new
        // list.
        Fragment parentFragment = getParentFragment();
        if (null != parentFragment && parentFragment instanceof MainFragment) {
            ((MainFragment) parentFragment).updateEmptyView();
        }
    }

    public boolean isSelectionMode() {
        if (null != adapter) {
            return adapter.isSelectionMode();
        }
        return false;
    }

    public List<Document> getDocuments() {
        return documents;
    }

    public List<Document> getCheckedDocuments() {
        return adapter.getCheckedItems();
    }

    public int getCheckedCount() {
        List<Document> documents = adapter.getCheckedItems();
        if (null == documents) {
            return 0;
        }
        return documents.size();
    }

    public boolean isAllSelected() {
        if (null != adapter) {
            return adapter.isAllChecked();
        }
        return false;
    }

    public void refresh() {
        loadDocuments(true);
    }

    /**
     * Flips the adapter's selection mode, lets the adapter update its selection state with the
     * context, then redraws every row in the new mode.
     */
    public void toggleSelectionMode() {
        if (adapter != null) {
            adapter.setSelectionMode(!adapter.isSelectionMode());
            adapter.updateSelection(getContext());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Dispatches on the clicked view id: the row itself either toggles a check (in selection mode)
     * or acts according to openType, while the iv_more view opens the per-document popup. Any
     * exception is printed and swallowed, so a failed action leaves the screen unchanged.
     */
    @Override
    public void onItemClick(View itemView, int position, Object item) {
        try {
            if (item instanceof Document) {
                Document document = (Document) item;
                final int id = itemView.getId();
                if (id == R.id.item_view) {
                    if (adapter.isSelectionMode()) {
                        adapter.toggleChecked(position);
                        // The new selected count goes to a parent MainFragment when there is one,
                        // otherwise to a FolderActivity host.
                        MainFragment mainFragment = (MainFragment) getParentFragment();
                        if (mainFragment != null) {
                            mainFragment.updateSelectionCount();
                        } else {
                            FragmentActivity activity = getActivity();
                            if (activity instanceof FolderActivity) {
                                ((FolderActivity) activity).updateSelectionCount();
                            }
                        }
                    } else {
                        if (openType == OPEN_BROWSE) {
                            // TaskManager gets the first chance to handle the open; only when post
                            // returns false is the document opened directly.
                            if (!TaskManager.getInstance().post(new OpenDocumentTask(this, position, document))) {
                                openDocument(position, document);
                            }
                        } else if (openType == OPEN_MOVE_IN) {
                            // Each transfer shows the progress indicator and runs on its own
                            // thread; ResultHandler hides the indicator when it receives a message
                            // whose what equals one of these open modes.
                            ImageStats.showProgress(getActivity());
                            new Thread(new MoveInRunnable(this, document)).start();
                        } else if (openType == OPEN_COPY_IN) {
                            ImageStats.showProgress(getContext());
                            new Thread(new CopyInRunnable(this, document)).start();
                        } else if (openType == OPEN_MOVE_OUT) {
                            ImageStats.showProgress(getContext());
                            new Thread(new MoveOutRunnable(this, document)).start();
                        } else if (openType == OPEN_COPY_OUT) {
                            ImageStats.showProgress(getContext());
                            new Thread(new CopyOutRunnable(this, document)).start();
                        }
                    }
                } else if (id == R.id.iv_more) {
                    showPopupMenu(itemView, document);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves the adapter unchanged and only asks the parent MainFragment, or a FolderActivity host
     * when there is no parent fragment, to refresh its selection display.
     */
    @Override
    public void onItemLongClick(View itemView, int position, Document document) {
        try {
            Fragment fragment = getParentFragment();
            if (null != fragment) {
                if (fragment instanceof MainFragment) {
                    ((MainFragment) fragment).refreshSelection();
                }
            } else {
                FragmentActivity activity = getActivity();
                if (null != activity && activity instanceof FolderActivity) {
                    ((FolderActivity) activity).refreshSelection();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Makes the popup menu show item icons through its private helper
    @SuppressLint("RestrictedApi")
    public void forceShowIcons(PopupMenu popupMenu) {
        try {
            // The reflected field name must match the AppCompat PopupMenu internals; if the lookup
            // or the cast fails, the exception is printed and the menu is shown without forced
            // icons.
            Field field = popupMenu.getClass().getDeclaredField("mPopup");
            field.setAccessible(true);
            ((MenuPopupHelper) field.get(popupMenu)).setForceShowIcon(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each sort method stores a numeric type through ImageStats.setSortType (name 0, size 1, date
     * 2, time 3) and reloads with reload=true, which rebuilds the adapter.
     */
    public void sortByName() {
        ImageStats.setSortType(getContext(), 0);
        loadDocuments(true);
    }

    public void sortByTime() {
        ImageStats.setSortType(getContext(), 3);
        loadDocuments(true);
    }

    public void sortByDate() {
        ImageStats.setSortType(getContext(), 2);
        loadDocuments(true);
    }

    public void sortBySize() {
        ImageStats.setSortType(getContext(), 1);
        loadDocuments(true);
    }

    public void onShow() {

    }

    public void onHide() {

    }

    /**
     * Clears all checks and then flips selection mode, so a call made during selection mode leaves
     * selection mode.
     */
    public void clearSelection() {
        if (null != adapter) {
            adapter.clearChecked();
            toggleSelectionMode();
        }
    }

    /**
     * A still-running load is cancelled before the new one starts, so only the latest request
     * applies its list. Each call runs its task on a newly created cached thread pool rather than
     * the default serial executor, and the reload flag is passed through to setDocuments.
     */
    public final void loadDocuments(boolean reload) {
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new LoadTask(reload);
        loadTask.executeOnExecutor(Executors.newCachedThreadPool());
    }

    public static void callLoadDocuments(DocumentFragment fragment, boolean reload) {
        fragment.loadDocuments(reload);
    }

    /**
     * A null list is ignored. The first non-null list is adopted as it is; later lists are copied
     * into the existing documents list in place, so the list object handed to the adapter in
     * setupAdapter stays the same. reload=true rebuilds the adapter, while reload=false only
     * notifies the existing one.
     */
    public final void setDocuments(List<Document> newDocuments, boolean reload) {
        if (null != newDocuments && newDocuments.size() >= 0) {
            if (documents != null) {
                documents.clear();
                documents.addAll(newDocuments);
            } else {
                documents = newDocuments;
            }
            if (reload) {
                setupAdapter();
            } else {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    public static void callSetDocuments(DocumentFragment fragment, List list, boolean reload) {
        fragment.setDocuments(list, reload);
    }

    /**
     * Non-static inner task: it reads openType, optionPath and optionPaths from the fragment on
     * the background thread and calls back into setDocuments on the main thread.
     */
    public final class LoadTask extends AsyncTask<Void, Void, List<Document>> {
        public boolean reload;

        public LoadTask(boolean reload) {
            this.reload = reload;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public List<Document> doInBackground(Void... voids) {
            List<Document> documents = new ArrayList<>();
            // In any move or copy mode the list covers both BaseApplication.documentDir and
            // folderDir instead of the current folder, and the parent folder of the item being
            // moved goes in as the second argument.
            if (openType == OPEN_COPY_IN || openType == OPEN_MOVE_IN
                    || openType == OPEN_COPY_OUT || openType == OPEN_MOVE_OUT) {
                // Cut the last path segment off to get the parent folder
                String[] excludedDirs = null;
                if (openType == OPEN_COPY_IN || openType == OPEN_MOVE_IN) {
                    // Example: optionPath "/root/Docs/Scan 3" gives "/root/Docs". optionPath must
                    // contain a '/', since substring with an end index of -1 throws.
                    excludedDirs = new String[]{optionPath.substring(0, optionPath.lastIndexOf("/"))};
                    documents = ImageStats.listDocumentsIn(new String[]{BaseApplication.documentDir, BaseApplication.folderDir}, excludedDirs[0]);
                } else {
                    // In the out modes only the first selected path decides the parent; if
                    // optionPaths is null or empty, or the substring throws, the second argument
                    // is null.
                    try {
                        if (null != optionPaths && optionPaths.size() > 0) {
                            excludedDirs = new String[]{optionPaths.get(0).substring(0, optionPaths.get(0).lastIndexOf("/"))};
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    documents = ImageStats.listDocumentsIn(new String[]{BaseApplication.documentDir, BaseApplication.folderDir}, null == excludedDirs ? null : excludedDirs[0]);
                }
            } else {
                // Browse mode lists the documents of folderPath through ImageStats.listDocuments.
                documents = ImageStats.listDocuments(getContext(), folderPath);
            }
            return documents;
        }

        @Override
        public void onPostExecute(List<Document> documents) {
            super.onPostExecute(documents);
            // A task superseded by a later loadDocuments call was cancelled, so its result is
            // dropped here.
            if (isCancelled()) {
                return;
            }
            setDocuments(documents, reload);
        }
    }

    /**
     * Casts to RelativeLayout.LayoutParams, so the RecyclerView must sit directly inside a
     * RelativeLayout in fragment_document; the same dp value is converted with UiUtils.dpToPx for
     * both sides, for example 5 in grid mode.
     */
    public final void setListMargins(int marginDp) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
        layoutParams.leftMargin = UiUtils.dpToPx(getContext(), marginDp);
        layoutParams.rightMargin = UiUtils.dpToPx(getContext(), marginDp);
        recyclerView.setLayoutParams(layoutParams);
    }

    /**
     * Icons are forced on before inflation, then items are hidden by mode. Move-in and copy-in
     * hide every share, save, move, copy and print entry, leaving entries such as rename, delete
     * and share. Other modes hide share, save and print only for a document with zero pages.
     */
    public final void showPopupMenu(View itemView, Document document) {

        PopupMenu popupMenu = new PopupMenu(getContext(), itemView);
        forceShowIcons(popupMenu);
        popupMenu.getMenuInflater().inflate(R.menu.document_menu, popupMenu.getMenu());

        if (openType == OPEN_MOVE_IN || openType == OPEN_COPY_IN) {
            popupMenu.getMenu().findItem(R.id.share_pdf).setVisible(false);
            popupMenu.getMenu().findItem(R.id.share_image).setVisible(false);
            popupMenu.getMenu().findItem(R.id.save_pdf).setVisible(false);
            popupMenu.getMenu().findItem(R.id.save_image).setVisible(false);
            popupMenu.getMenu().findItem(R.id.move).setVisible(false);
            popupMenu.getMenu().findItem(R.id.copy).setVisible(false);
            popupMenu.getMenu().findItem(R.id.print).setVisible(false);
        } else {
            if (document.pageCount == 0) {
                popupMenu.getMenu().findItem(R.id.share_pdf).setVisible(false);
                popupMenu.getMenu().findItem(R.id.share_image).setVisible(false);
                popupMenu.getMenu().findItem(R.id.save_pdf).setVisible(false);
                popupMenu.getMenu().findItem(R.id.save_image).setVisible(false);
                popupMenu.getMenu().findItem(R.id.print).setVisible(false);
            }
        }

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Every branch forwards the document to a static helper, and the share entry opens
                // the pages in the PDF browser through callOpenPdf. Returning false reports the
                // click as not consumed.
                if (item.getItemId() == R.id.share_pdf) {
                    DocumentFragment.sharePdf(DocumentFragment.this, document);
                } else if (item.getItemId() == R.id.share_image) {
                    DocumentFragment.shareImage(DocumentFragment.this, document);
                } else if (item.getItemId() == R.id.save_pdf) {
                    DocumentFragment.savePdf(DocumentFragment.this, document);
                } else if (item.getItemId() == R.id.save_image) {
                    DocumentFragment.saveImage(DocumentFragment.this, document);
                } else if (item.getItemId() == R.id.move) {
                    DocumentFragment.moveDocument(DocumentFragment.this, document);
                } else if (item.getItemId() == R.id.rename) {
                    DocumentFragment.renameDocument(DocumentFragment.this, document);
                } else if (item.getItemId() == R.id.copy) {
                    DocumentFragment.copyDocument(DocumentFragment.this, document);
                } else if (item.getItemId() == R.id.print) {
                    DocumentFragment.printDocument(DocumentFragment.this, document);
                } else if (item.getItemId() == R.id.delete) {
                    DocumentFragment.deleteDocument(DocumentFragment.this, document);
                } else if (item.getItemId() == R.id.share) {
                    DocumentFragment.callOpenPdf(DocumentFragment.this, document);
                }
                return false;
            }
        });
        popupMenu.show();
    }

    /**
     * Shows progress and calls MainIdentity.createPdf with 0 as the third argument and a
     * SharePdfCallback; savePdf and printDocument pass 1 instead.
     */
    public static void sharePdf(DocumentFragment fragment, Document document) {
        ImageStats.showProgress(fragment.getContext());
        MainIdentity.createPdf(fragment.getContext(), document.path, 0, new SharePdfCallback(fragment));
    }

    /**
     * Shares the document's images directly, with no progress indicator and no PDF step.
     */
    public static void shareImage(DocumentFragment fragment, Document document) {
        ShareUtils.shareImages(fragment.getContext(), document.path);
    }

    public static void savePdf(DocumentFragment fragment, Document document) {
        ImageStats.showProgress(fragment.getContext());
        MainIdentity.createPdf(fragment.getContext(), document.path, 1, new SavePdfCallback(fragment));
    }

    /**
     * ExportHandler is created through the fragment instance, so its handleMessage can use that
     * fragment's context and folderPath when a message arrives.
     */
    public static void saveImage(DocumentFragment fragment, Document document) {
        ImageStats.showProgress(fragment.getContext());
        ExportHandler export = fragment.new ExportHandler();
        MainIdentity.exportImages(document.path, export);
    }

    /**
     * Request code 2 is shared with copyDocument; when MoveCopyFileActivity returns,
     * onActivityResult reloads with a rebuilt adapter and refreshes the sibling FolderFragment.
     */
    public static void moveDocument(DocumentFragment fragment, Document document) {
        fragment.startActivityForResult(MoveCopyFileActivity.newIntent(fragment.getContext(), FolderFragment.OPEN_MOVE_IN, document.path, true), 2);
    }

    /**
     * Offers the last path segment as the current name, for example "/root/Docs/Scan 3" gives
     * "Scan 3" with the cursor at its end. Does nothing without a context.
     */
    public static void renameDocument(DocumentFragment fragment, Document document) {
        Context context = fragment.getContext();
        if (null != context) {
            EditText editText = new EditText(context);
            String path = document.path;
            String name = path.substring(path.lastIndexOf("/") + 1);
            editText.setText(name);
            editText.setSelection(name.length());
            editText.setSelectAllOnFocus(true);
            editText.setHint(R.string.create_folder_hint);
            editText.setTextSize(14);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(fragment.getContext().getResources().getString(R.string.rename_dialog_text));
            builder.setView(editText, 30, 0, 30, 0);
            builder.setPositiveButton(R.string.ok, null);
            builder.setNegativeButton(R.string.cancel, new CancelClickListener(fragment));
            // The positive button gets no dialog listener and is wired only after show(), because
            // getButton returns the button only once the dialog is shown. A direct click listener
            // also leaves closing the dialog to RenameClickListener.
            final AlertDialog dialog = builder.create();
            dialog.show();
            Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            button.setOnClickListener(new RenameClickListener(fragment, editText, document, dialog, context));
            // The 35-character limit is installed after the current name was set, so it governs
            // the edits made from here on.
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(35)});
            // The OK text is accent only when the trimmed text is non-empty and differs from the
            // old name; starting from an unchanged name such as "Scan 3" it gets
            // scanner_enable_bg. RenameTextWatcher receives the same button and name for later
            // edits.
            int color = ResourcesCompat.getColor(fragment.getResources(), !editText.getText().toString().trim().isEmpty() && !name.equals(editText.getText().toString().trim()) ? R.color.accent : R.color.scanner_enable_bg, null);
            button.setTextColor(color);
            editText.addTextChangedListener(new RenameTextWatcher(fragment, button, name, editText));
            UiUtils.showKeyboard(fragment.getContext(), editText);
        }
    }

    public static void copyDocument(DocumentFragment fragment, Document document) {
        fragment.startActivityForResult(MoveCopyFileActivity.newIntent(fragment.getContext(), FolderFragment.OPEN_COPY_IN, document.path, false), 2);
    }

    public static void printDocument(DocumentFragment fragment, Document document) {
        ImageStats.showProgress(fragment.getContext());
        MainIdentity.createPdf(fragment.getContext(), document.path, 1, new PrintCallback(fragment, document));
    }

    /**
     * Nothing is deleted here; DeleteClickListener runs only when the user confirms with OK, and
     * Cancel just closes the dialog.
     */
    public static void deleteDocument(DocumentFragment fragment, Document document) {
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext());
        builder.setTitle(fragment.getContext().getResources().getString(R.string.menu_title_delete));
        builder.setMessage(fragment.getContext().getResources().getString(R.string.delete_dialog_message_normal));
        builder.setPositiveButton(R.string.ok, new DeleteClickListener(fragment, document));
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }

    /**
     * Passes the document path under the "folderPath" extra, along with its modifyTime. Request
     * code 14 makes onActivityResult reload with reload=false, keeping the adapter and only
     * refreshing its rows.
     */
    public final void openDocument(int position, Document document) {
        Intent intent = new Intent(getActivity(), Document2Activity.class);
        intent.putExtra("folderPath", document.path);
        intent.putExtra("modifyTime", document.modifyTime);
        startActivityForResult(intent, 14);
    }

    public static void callOpenDocument(DocumentFragment fragment, int position, Document document) {
        fragment.openDocument(position, document);
    }

    public final void openPdf(Document document) {
        String folderPath = document.path;
        new PdfLoadTask(this, document, folderPath).executeOnExecutor(Executors.newCachedThreadPool());
    }

    public static void callOpenPdf(DocumentFragment fragment, Document document) {
        fragment.openPdf(document);
    }

    /**
     * Static with a WeakReference, so a pending page listing does not keep a destroyed fragment
     * reachable. If the fragment is gone, doInBackground skips ImageStats.listPages and returns an
     * empty list.
     */
    public static final class PdfLoadTask extends AsyncTask<String, Void, List<Document>> {

        public WeakReference<DocumentFragment> fragmentRef;
        public String path;
        public Document document;

        public PdfLoadTask(DocumentFragment fragment, Document document, String path) {
            fragmentRef = new WeakReference<>(fragment);
            this.path = path;
            this.document = document;
        }

        @Override
        public List<Document> doInBackground(String... params) {
            List<Document> list = new ArrayList<>();
            DocumentFragment fragment = fragmentRef.get();
            if (null != fragment) {
                list = ImageStats.listPages(path);
            }
            return list;
        }

        @Override
        public void onPostExecute(List<Document> documents) {
            super.onPostExecute(documents);
            // As in onItemClick, TaskManager may take over; showPdf runs directly only when post
            // returns false.
            if (!TaskManager.getInstance().post(new ShowPdfTask(this, documents))) {
                showPdf(documents);
            }
        }

        public final void showPdf(List<Document> documents) {
            DocumentFragment fragment = fragmentRef.get();
            if (null == fragment) {
                return;
            }
            // A null or empty page list opens nothing. The title is whatever PathUtils.getSegment
            // returns for index 1 of the path, and the browser starts at page 0 with the
            // document's modifyTime.
            if (null != documents && documents.size() > 0) {
                Context context = fragment.getContext();
                if (null != context) {
                    String title = PathUtils.getSegment(path, "/", 1);
                    context.startActivity(PDFBrowseActivity.newIntent(context, (ArrayList<Document>) documents, 0, title, document.modifyTime));
                }
            }
        }

        public static void callShowPdf(PdfLoadTask task, List list) {
            task.showPdf(list);
        }
    }

    public class UpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (null == intent) {
                return;
            }
            String action = intent.getAction();
            // Reloads with reload=true, which rebuilds the adapter; intents with a null value or
            // another action are ignored.
            if (action.equals("update_ui")) {
                refresh();
            }
        }
    }

    /**
     * Static with a weak reference, so queued messages cannot keep the fragment alive. It is
     * created in createView with no Looper argument, so it is bound to the thread that runs
     * createView. Messages are ignored once the fragment or its activity is gone.
     */
    public static class ResultHandler extends Handler {
        public WeakReference<DocumentFragment> fragmentRef;

        public ResultHandler(DocumentFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (null == fragmentRef) {
                return;
            }
            DocumentFragment fragment = fragmentRef.get();
            if (null == fragment) {
                return;
            }
            FragmentActivity activity = fragment.getActivity();
            if (null == activity) {
                return;
            }
            if (null == msg) {
                return;
            }
            try {
                // Only the four move and copy codes are handled; what == 0 (OPEN_BROWSE) and any
                // other value fall through. msg.obj must be a non-null Boolean success flag,
                // otherwise the cast or unboxing throws and the exception is printed with no
                // toast.
                if (msg.what == OPEN_MOVE_IN || msg.what == OPEN_COPY_IN
                        || msg.what == OPEN_COPY_OUT || msg.what == OPEN_MOVE_OUT) {
                    ImageStats.hideProgress();
                    boolean success = (Boolean) msg.obj;
                    if (msg.what == OPEN_COPY_IN || msg.what == OPEN_COPY_OUT) {
                        Toast.makeText(activity, success ? R.string.copy_success : R.string.copy_fail, Toast.LENGTH_SHORT).show();
                    } else if (msg.what == OPEN_MOVE_IN || msg.what == OPEN_MOVE_OUT) {
                        Toast.makeText(activity, success ? R.string.move_success : R.string.move_fail, Toast.LENGTH_SHORT).show();
                    }
                    // After either outcome the host activity is given result code 1211 and
                    // finished.
                    activity.setResult(1211);
                    activity.finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Request 14 (return from Document2Activity) refreshes the rows in place. Request 2 (return
     * from MoveCopyFileActivity) reloads with a rebuilt adapter and, under a MainFragment, calls
     * prepareData on the FolderFragment tagged FolderFragment.TAG. Both run regardless of
     * resultCode.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 14) {
            loadDocuments(false);
        } else if (requestCode == 2) {
            try {
                loadDocuments(true);
                Fragment parentFragment = getParentFragment();
                if (parentFragment instanceof MainFragment) {
                    // If no fragment has that tag, or it is of another type, the exception is
                    // printed and only the reload above takes effect.
                    FolderFragment folderFragment = (FolderFragment) ((MainFragment) parentFragment).getChildFragmentManager().findFragmentByTag(FolderFragment.TAG);
                    folderFragment.prepareData();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Undoes the registration made in createView; nulling the field makes a second call skip the
     * unregister.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (receiver != null) {
            Activity activity = getActivity();
            if (null != activity) {
                activity.unregisterReceiver(receiver);
            }
            receiver = null;
        }
    }

    /**
     * Inner class so it can reach the fragment's context and folderPath. On any message it hides
     * the progress shown by saveImage, reports BaseApplication.saveDirectory in a toast, and asks
     * MediaScanHelper to scan folderPath.
     */
    public class ExportHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            ImageStats.hideProgress();
            Toast.makeText(getContext(), String.format(getContext().getResources().getString(R.string.a_msg_dlg_save_ocr_text), BaseApplication.saveDirectory), Toast.LENGTH_SHORT).show();
            MediaScanHelper.scanFile(getContext(), folderPath, null);
        }
    }
}
