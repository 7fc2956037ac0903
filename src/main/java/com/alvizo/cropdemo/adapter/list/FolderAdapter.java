/*
 * Binds folder Documents to rows or grid cells from a given layout. The selection-mode flag is
 * kept here, while the checked state is the selected flag on each folder item. Each ViewHolder
 * sets its click and long-press listeners once and reads the adapter position when the event
 * happens, so a recycled holder reports the folder it currently shows. Any openType other than 0
 * both blocks long presses and hides the menu button.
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

import com.alvizo.cropdemo.MainIdentity;
import com.alvizo.cropdemo.R;
import com.alvizo.cropdemo.mode.Document;

import doc.scanner.app.callback.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

/** Folder rows (or grid cells): a tap, the menu button and a long press go to the listener; check boxes in selection mode. */
public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.ViewHolder> {
    public final int itemLayout;
    /**
     * Kept by reference, so the selected flags written here change the caller's items.
     */
    public final List<Document> folders;
    public final int openType;
    public final ItemClickListener listener;
    public boolean selectionMode;

    public FolderAdapter(int itemLayout, List<Document> folders, MainIdentity mainIdentity, boolean listMode, int openType,
                         ItemClickListener listener) {
        this.itemLayout = itemLayout;
        this.folders = folders;
        this.openType = openType;
        this.listener = listener;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    /** Out of selection mode no folder stays checked. */
    public void updateSelection(Context context) {
        if (!selectionMode) {
            clearChecked();
        }
    }

    public void toggleChecked(int position) {
        folders.get(position).selected = !folders.get(position).selected;
        notifyItemChanged(position);
    }

    public List<Document> getCheckedItems() {
        List<Document> checked = new ArrayList<>();
        for (int i = 0; i < getItemCount(); i++) {
            if (folders.get(i).selected) {
                checked.add(folders.get(i));
            }
        }
        return checked;
    }

    public boolean isAllChecked() {
        // An empty list never counts as all checked.
        return getItemCount() > 0 && getCheckedItems().size() == getItemCount();
    }

    public void clearChecked() {
        // Only the flags change; nothing is notified here, so the check boxes on screen keep their
        // look until rows are bound again.
        for (int i = 0; i < getItemCount(); i++) {
            folders.get(i).selected = false;
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Document folder = folders.get(position);
        holder.title.setText(folder.title);
        holder.count.setText(String.valueOf(folder.pageCount));
        // GONE takes the check box out of the layout when not in selection mode.
        holder.checkBox.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        holder.checkBox.setChecked(folder.selected);
        // The menu button shows only outside selection mode and when openType is 0.
        holder.moreButton.setVisibility(selectionMode || openType != 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return folders == null ? 0 : folders.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public final TextView title;
        public final TextView count;
        public final CheckBox checkBox;
        public final ImageView moreButton;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_title);
            count = itemView.findViewById(R.id.tv_num);
            checkBox = itemView.findViewById(R.id.check_box);
            moreButton = itemView.findViewById(R.id.iv_more);
            // Listeners are set once per holder rather than on each bind, so rebinding does not
            // add them again.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            moreButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // A holder has no position while it is being removed or before layout; taps then are
            // ignored.
            if (position != RecyclerView.NO_POSITION) {
                listener.onItemClick(view, position, folders.get(position));
            }
        }

        @Override
        public boolean onLongClick(View view) {
            int position = getAdapterPosition();
            // Returning false reports the long press as not handled.
            if (position == RecyclerView.NO_POSITION || openType != 0) {
                return false;
            }
            listener.onItemLongClick(view, position, folders.get(position));
            return true;
        }
    }
}
