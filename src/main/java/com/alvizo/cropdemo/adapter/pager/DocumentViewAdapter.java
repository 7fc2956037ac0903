/*
 * Pages through documents one image at a time, creating a zoomable PhotoView for each page as it
 * is needed and loading the document's image into it at 250x250. The PhotoView is also the page
 * key, so isViewFromObject compares identity and destroyItem simply removes that view.
 */
package com.alvizo.cropdemo.adapter.pager;

import common.image.base.core.stats.ImageStats;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.alvizo.cropdemo.mode.Document;

import io.getstream.photoview.PhotoView;

import java.util.ArrayList;

public class DocumentViewAdapter extends PagerAdapter {
    public ArrayList<Document> documents;
    public Context context;

    public DocumentViewAdapter(Context context, ArrayList<Document> documents){
        this.documents = documents;
        this.context = context;
    }
    @Override
    public int getCount() {
        return this.documents == null ? 0: this.documents.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the view itself as the key, so both sides are the same object.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // A new PhotoView is made for every page, with no reuse, and it is added to the container
        // before its image is loaded.
        PhotoView photoView = new PhotoView(this.context);
        container.addView(photoView);
        ImageStats.loadImage(this.context,documents.get(position),photoView,null,250,250);
        return photoView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View)object);
    }
}
