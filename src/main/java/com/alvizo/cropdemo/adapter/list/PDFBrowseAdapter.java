/*
 * Shows each page's image in a vertical list, loaded with Glide. The file comes from
 * ImageStats.imageOf for the page's path. The file's last-modified time is used as the cache
 * signature, so a rewritten image loads fresh instead of coming from the cache.
 */
package com.alvizo.cropdemo.adapter.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alvizo.cropdemo.R;
import com.alvizo.cropdemo.mode.Document;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;

import common.image.base.core.stats.ImageStats;

import java.io.File;
import java.util.ArrayList;

/** The preview's pages, one under another, each showing its processed image when there is one. */
public class PDFBrowseAdapter extends RecyclerView.Adapter<PDFBrowseAdapter.ViewHolder> {
    private final int layout;
    private final ArrayList<Document> pages;

    public PDFBrowseAdapter(int layout, ArrayList<Document> pages) {
        this.layout = layout;
        this.pages = pages;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        File image = ImageStats.imageOf(pages.get(position).path);
        // Same path with a new lastModified value makes a new cache key, so an edited page is not
        // served stale from Glide's cache.
        Glide.with(holder.page).load(image).signature(new ObjectKey(image.lastModified())).into(holder.page);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return pages == null ? 0 : pages.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView page;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            page = itemView.findViewById(R.id.iv_page);
        }
    }
}
