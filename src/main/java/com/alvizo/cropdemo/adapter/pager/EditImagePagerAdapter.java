/*
 * Pages through images with one ImageDetailFragment per Uri, passing each fragment the documents,
 * the uris, its position and the folder path. As the pager reports its primary page, the adapter
 * records that fragment and position, notifies pageListener when the position changes, and
 * forwards refresh, path-change and processing-profile calls to that fragment. Returning
 * POSITION_NONE makes every data change rebuild all pages.
 */
package com.alvizo.cropdemo.adapter.pager;

import android.net.Uri;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.scan.main.processing.ImageProcessing;
import doc.crop.app.listener.PageSelectedListener;
import com.alvizo.cropdemo.mode.Document;

import com.alvizo.cropdemo.fragment.ImageDetailFragment;

import java.util.ArrayList;
import java.util.List;

public class EditImagePagerAdapter extends StateRemovableFragmentStatePageAdapter {


    public ImageDetailFragment currentFragment;
    public final ArrayList<Document> documents;
    /**
     * Starts at -1, so the first primary page always counts as a change and notifies the listener.
     */
    public int currentPosition = -1;
    public PageSelectedListener pageListener;

    public List<Uri> uris;
    public String folderPath;

    public EditImagePagerAdapter(FragmentManager fm, ArrayList<Document> documents, List<Uri> uris, String folderPath, PageSelectedListener listener) {
        super(fm);

        this.uris = uris;
        this.folderPath = folderPath;
        this.documents = documents;
        this.pageListener = listener;
    }

    public void refreshFragment(){
        if (currentFragment != null){
            currentFragment.refreshThumbnail();
        }
    }

    public void updatePagePath(String path){
        if (currentFragment != null){
            currentFragment.onPathChanged(path);
        }
    }

    /**
     * documents is final, so the new items are copied into the same list. Nothing happens if
     * either list is null.
     */
    public void setDocuments(ArrayList<Document> documents){
        if (documents != null && this.documents != null) {
            this.documents.clear();
            this.documents.addAll(documents);
        }
    }

    /**
     * Returns ImageProcessing.DEFAULT_PROFILE until a primary fragment has been set.
     */
    public int getProcessingProfile(){
        return this.currentFragment != null ? this.currentFragment.getProcessingProfile() : ImageProcessing.DEFAULT_PROFILE;
    }

    public void setFolderPath(String folderPath){
        this.folderPath = folderPath;
    }



    @Override
    public int getCount() {
        // The page count comes from uris, not documents.
        return this.uris == null ? 0 : this.uris.size();
    }


    @Override
    public Fragment getItem(int position) {

        // Out-of-range positions are reset to the first page.
        if (position >= this.uris.size()){
            position = 0;
        }
        try {
            return ImageDetailFragment.newInstance(this.documents, this.documents.get(position), this.uris, position, this.folderPath);
        }catch (Exception exception){
            return ImageDetailFragment.newInstance(this.documents, this.documents.get(0), this.uris, 0, this.folderPath);
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page counts as removed on notifyDataSetChanged, so each one is built again through
        // getItem.
        return POSITION_NONE;
    }

    public ImageDetailFragment getCurrentFragment() {
        return currentFragment;
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Assumes every page object came from getItem, which always returns an
        // ImageDetailFragment.
        this.currentFragment = (ImageDetailFragment) object;

        // The pager calls this often for the same page, so the listener fires only when the
        // position actually changes.
        if (this.currentPosition != position){
            if (this.pageListener != null){
                this.pageListener.onPageSelected(position);
            }
        }

        this.currentPosition = position;

        // The superclass call switches menu visibility and the user-visible hint to the new
        // fragment.
        super.setPrimaryItem(container, position, object);
    }

    public int getCurrentPosition() {
        return currentPosition;
    }
}
