/*
 * Binds Document items to rows or grid cells from a given layout. The selection-mode flag is kept
 * here, while the checked state is the selected flag on each Document. The list is held by
 * reference, so checks set here are seen by whoever owns it. Taps on the row or its menu button go
 * to the listener. Long presses go to it only when openType is 0.
 */
package com.alvizo.cropdemo.adapter.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alvizo.cropdemo.R;
import com.alvizo.cropdemo.mode.Document;

import common.image.base.core.stats.ImageStats;
import doc.scanner.app.callback.ItemClickListener;
import scanner.app.core.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

/** Documents as a list or grid: thumbnail, name, page count, date; check boxes in selection mode. */
public class DocumentAdapter extends RecyclerView.Adapter<DocumentAdapter.ViewHolder> {
    private final int layout;
    /**
     * The caller's list is kept, not copied, so the selected flags written here change the
     * caller's objects.
     */
    protected final List<Document> documents;
    /**
     * Long presses reach the listener only when this is 0.
     */
    private final int openType;
    private final ItemClickListener listener;
    /**
     * Read at bind time; changing it redraws nothing until rows are bound again.
     */
    private boolean selectionMode;

    public DocumentAdapter(int layout, List<Document> documents, boolean listMode, int openType, ItemClickListener listener) {
        this.layout = layout;
        this.documents = documents;
        this.openType = openType;
        this.listener = listener;
    }

    public DocumentAdapter(int layout, List<Document> documents, boolean listMode, ItemClickListener listener) {
        this(layout, documents, listMode, 0, listener);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    /** What the count shows: a document's page count. */
    protected String countOf(int position, Document document) {
        // Subclasses override this to show something else in the count view, as Document2Adapter
        // does.
        return String.valueOf(document.pageCount);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Document document = documents.get(position);
        holder.title.setText(document.title);
        holder.count.setText(countOf(position, document));
        // Layouts without a tv_size view leave date null, and the date is skipped.
        if (holder.date != null) {
            holder.date.setText(UiUtils.formatDate(document.modifyTime, "yyyy-MM-dd HH:mm"));
        }
        // The thumbnail is requested at 250 by 250.
        ImageStats.loadImage(holder.itemView.getContext(), document, holder.icon, null, 250, 250);
        holder.checkBox.setChecked(document.selected);
        // INVISIBLE keeps the view's space, so switching modes does not shift the row's layout.
        holder.checkBox.setVisibility(selectionMode ? View.VISIBLE : View.INVISIBLE);
        holder.more.setVisibility(selectionMode ? View.INVISIBLE : View.VISIBLE);
        // The position is read when the click happens, so it reflects later inserts and removals,
        // while the document is the one bound here.
        View.OnClickListener click = view -> listener.onItemClick(view, holder.getAdapterPosition(), document);
        holder.itemView.setOnClickListener(click);
        holder.more.setOnClickListener(click);
        holder.itemView.setOnLongClickListener(view -> {
            if (openType == 0) {
                listener.onItemLongClick(view, holder.getAdapterPosition(), document);
            }
            // Returns true even when openType is not 0, so the long press is consumed and no click
            // follows it.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return documents == null ? 0 : documents.size();
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    /** Leaving selection mode drops the checks. */
    public void updateSelection(Context context) {
        if (!selectionMode) {
            // setAllChecked notifies a full data change, so the cleared boxes are redrawn.
            clearChecked();
        }
    }

    public void toggleChecked(int position) {
        documents.get(position).selected = !documents.get(position).selected;
        // Only this row is rebound.
        notifyItemChanged(position);
    }

    public void setAllChecked(boolean checked) {
        for (Document document : documents) {
            document.selected = checked;
        }
        notifyDataSetChanged();
    }

    public void clearChecked() {
        setAllChecked(false);
    }

    public List<Document> getCheckedItems() {
        List<Document> checked = new ArrayList<>();
        for (Document document : documents) {
            if (document.selected) {
                checked.add(document);
            }
        }
        return checked;
    }

    public boolean isAllChecked() {
        // An empty list never counts as all checked: 3 of 3 checked gives true, 0 of 0 gives
        // false.
        return !documents.isEmpty() && getCheckedItems().size() == documents.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView count;
        public TextView date;
        public CheckBox checkBox;
        public ImageView more;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_icon);
            title = itemView.findViewById(R.id.tv_title);
            count = itemView.findViewById(R.id.tv_num);
            date = itemView.findViewById(R.id.tv_size);
            checkBox = itemView.findViewById(R.id.check_box);
            more = itemView.findViewById(R.id.iv_more);
        }
    }
}
