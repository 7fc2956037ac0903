/*
 * Shows a list of documents in a RecyclerView, each row with its title, page count, creation date
 * (yyyy-MM-dd) and a 250x250 thumbnail, and keeps a selected flag on each Document itself.
 * Selection is changed through toggleSelection or setAllSelected and read back with
 * getSelectedDocuments or hasSelection. showCheckBox decides whether rows show a checkbox or a
 * more button. Taps and long presses on the row, the checkbox and the more button go to
 * ShareItemClickListener and ShareItemLongClickListener, built with this adapter, the view, the
 * position and the document.
 */
package com.alvizo.cropdemo.adapter.list;

import common.image.base.core.stats.ImageStats;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alvizo.cropdemo.R;
import doc.crop.app.adapter.click.ShareItemClickListener;
import doc.crop.app.adapter.click.ShareItemLongClickListener;
import doc.scanner.app.callback.ItemClickListener;
import com.alvizo.cropdemo.mode.Document;
import scanner.app.core.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.ViewHolder> {

    /**
     * Holds the list passed to the constructor, not a copy, so selection changes here also alter
     * the caller's Document objects.
     */
    public List<Document> documents;

    public ItemClickListener listener;
    /**
     * When true, each row shows its checkbox and hides the more button; when false, the reverse.
     */
    public boolean showCheckBox = true;
    public final Context context;

    /**
     * A null or empty list returns with no change. Otherwise position must be a valid index.
     */
    public void toggleSelection(int position) {
        if (this.documents == null || this.documents.size() <= 0) {
            return;
        }
        Document document = this.documents.get(position);
        document.selected = !document.selected;
        this.documents.set(position, document);
        // Rebinds only this row, so onBindViewHolder updates the checkbox and the second row from
        // the new flag.
        notifyItemChanged(position);
    }
    /**
     * Returns a new list of the selected documents in list order; it is empty when the list is
     * null, empty or has no selection.
     */
    public List<Document> getSelectedDocuments() {
        List<Document> result = new ArrayList<>();
        if (this.documents == null || this.documents.size() <= 0) {
            return result;
        }
        for (int i = 0; i < this.documents.size(); i++) {
            if (this.documents.get(i).selected) {
                result.add(this.documents.get(i));
            }
        }
        return result;
    }
    /**
     * Stops at the first selected document; a null or empty list gives false.
     */
    public boolean hasSelection(){
        if (this.documents == null || this.documents.size() <= 0) {
            return false;
        }
        for (int i = 0; i < this.documents.size(); i++) {
            if (this.documents.get(i).selected) {
                return true;
            }
        }
        return false;
    }
    public ShareAdapter(Context context,List<Document> documents, ItemClickListener itemClickListener){
        this.documents = documents;
        this.listener = itemClickListener;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateViewHolder(parent);
    }

    @NonNull
    public ViewHolder inflateViewHolder(@NonNull ViewGroup parent){
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_document2,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull ShareAdapter.ViewHolder holder, final int position) {

        // Every field is read again from the list on each bind, so a row always shows the document
        // now at that position.
        holder.title.setText(documents.get(position).title);
        holder.count.setText(String.valueOf(documents.get(position).pageCount));
        holder.date.setText(UiUtils.formatDate(documents.get(position).createTime,"yyyy-MM-dd"));
        ImageStats.loadImage(context,documents.get(position),holder.icon,null,250,250);
        holder.checkBox.setChecked(documents.get(position).selected);

        // INVISIBLE rather than GONE keeps the hidden control's space, so rows keep the same
        // layout in both modes.
        holder.checkBox.setVisibility(showCheckBox?View.VISIBLE:View.INVISIBLE);
        holder.moreButton.setVisibility(showCheckBox?View.INVISIBLE:View.VISIBLE);
        // The second row appears only for selected documents, so toggling selection shows or hides
        // it on the next rebind.
        holder.secondRow.setVisibility(documents.get(position).selected?View.VISIBLE:View.INVISIBLE);

        // holder has the static type ShareAdapter.ViewHolder, so itemView here is that class's own
        // RelativeLayout field (R.id.item_view), not RecyclerView's root view.
        View view = holder.itemView;
        // Listeners are rebuilt on each bind, so they hold the position and document from the
        // latest bind of this holder.
        view.setOnClickListener(new ShareItemClickListener(this,view,position,documents.get(position)));
        view.setOnLongClickListener(new ShareItemLongClickListener(this,view,position,documents.get(position)));
        holder.checkBox.setOnClickListener(new ShareItemClickListener(this,holder.checkBox,position,documents.get(position)));
        View moreBt = holder.moreButton;
        moreBt.setOnClickListener(new ShareItemClickListener(this,moreBt,position, documents.get(position)));
        moreBt.setOnLongClickListener(new ShareItemLongClickListener(this,moreBt,position,documents.get(position)));

    }

    /**
     * Only flags are changed and no change notification is sent, so rows redraw only after the
     * caller notifies the adapter.
     */
    public void setAllSelected(boolean selected) {
        if(this.documents != null && this.documents.size() > 0){
            for (int i = 0; i < this.documents.size(); i++) {
                this.documents.get(i).selected = selected;
                this.documents.set(i, this.documents.get(i));
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return this.documents == null ? 0 : this.documents.size();
    }

    public boolean isShowCheckBox() {
        return  this.showCheckBox;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        public TextView title;
        public TextView count;
        public ImageView icon;
        public ImageView moreButton;
        public final TextView date;
        public CheckBox checkBox;
        /**
         * This field hides RecyclerView.ViewHolder.itemView. It refers to the R.id.item_view
         * child, not the row root passed to the constructor.
         */
        public RelativeLayout itemView;
        public View secondRow;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            icon =  itemView.findViewById(R.id.iv_icon);
            title = itemView.findViewById(R.id.tv_title);
            count = itemView.findViewById(R.id.tv_num);
            moreButton = itemView.findViewById(R.id.iv_more);
            date = itemView.findViewById(R.id.tv_size);
            checkBox = itemView.findViewById(R.id.check_box);
            secondRow = itemView.findViewById(R.id.rl_second);
            this.itemView = itemView.findViewById(R.id.item_view);
        }
    }
}
