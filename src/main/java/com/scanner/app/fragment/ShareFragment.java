/*
 * Shows a document's pages in a two-column grid. The pages come from the "folderEntities"
 * argument, or from ImageStats.listPages on folderPath when that argument is missing. A
 * FolderSelection holds the list the adapter is built from; reload refills that same list in place
 * and notifies the adapter. The import button starts the picker through the activity, so the
 * result is delivered to the activity with REQUEST_IMPORT.
 */
package com.scanner.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvizo.cropdemo.R;
import com.alvizo.cropdemo.activity.ShareActivity;
import com.alvizo.cropdemo.adapter.list.ShareAdapter;
import com.alvizo.cropdemo.mode.Document;
import com.scanner.app.ui.selection.FolderSelection;

import common.image.base.core.stats.ImageStats;
import doc.scanner.app.callback.ItemClickListener;
import scanner.app.core.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of a document to share: a tap ticks a page, a long press ticks it and opens the share menu.
 * With nothing ticked, the pages the screen was opened with are shared.
 */
public class ShareFragment extends Fragment implements ItemClickListener {
    public static final String TAG = ShareFragment.class.getSimpleName();
    /** The share screen's request for a gallery image to add as a page. */
    public static final int REQUEST_IMPORT = 10032;

    public String folderPath;
    /**
     * The pages the fragment opened with; reload does not change this list.
     */
    public List<Document> selectedEntities;
    public FolderSelection selection;
    public ShareAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = requireArguments();
        folderPath = args.getString("folderPath");
        ArrayList<Document> entities = args.getParcelableArrayList("folderEntities");
        // A missing "folderEntities" argument means the whole document as it is on disk.
        selectedEntities = entities != null ? entities : ImageStats.listPages(folderPath);
        View view = inflater.inflate(R.layout.fragment_share, container, false);
        RecyclerView list = view.findViewById(R.id.rv_pages);
        list.setLayoutManager(new GridLayoutManager(getContext(), 2));
        // The selection gets its own copy of the list, so reload can clear and refill it without
        // touching selectedEntities.
        selection = new FolderSelection(new ArrayList<>(selectedEntities));
        // The adapter is built from selection.items, the list that reload later clears and refills
        // before calling notifyDataSetChanged.
        adapter = new ShareAdapter(getContext(), selection.items, this);
        list.setAdapter(adapter);
        view.findViewById(R.id.tv_import).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started on the activity, not on the fragment, so the picked image arrives in the
                // activity's onActivityResult with this request code.
                requireActivity().startActivityForResult(UiUtils.createPickImageIntent(), REQUEST_IMPORT);
            }
        });
        return view;
    }

    /** Reads the document's pages again; ticks are kept by page file. */
    public void reload() {
        // Ticks are remembered by page path because the reload builds new Document objects.
        List<String> ticked = new ArrayList<>();
        for (Document item : selection.getSelectedItems()) {
            ticked.add(item.path);
        }
        List<Document> pages = ImageStats.listPages(folderPath);
        for (Document page : pages) {
            // For example, with a and b ticked and a and c now on disk, a stays ticked and c
            // starts unticked; b is gone.
            page.selected = ticked.contains(page.path);
        }
        // Refills the existing list object instead of replacing it, so the selection keeps the
        // list it already holds.
        selection.items.clear();
        selection.items.addAll(pages);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(View view, int position, Object item) {
        adapter.toggleSelection(position);
    }

    @Override
    public void onItemLongClick(View view, int position, Document document) {
        // Toggles only an unticked page, so a long press never removes a tick.
        if (!document.selected) {
            adapter.toggleSelection(position);
        }
        // The cast requires the host activity to be a ShareActivity; any other host throws
        // ClassCastException.
        ShareActivity.showShareMenu((ShareActivity) requireActivity());
    }
}
