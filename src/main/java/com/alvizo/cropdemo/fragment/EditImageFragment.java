/*
 * Builds a pager of page fragments from the document list, Uris and folder path in its arguments,
 * and shows "n / total" beneath it. It also keeps a row of profile buttons in step with the
 * current page. Page changes come back through onPageSelected, which updates currentPosition, the
 * index text and the marked button from that page's own profile. Tool taps go to the current page
 * fragment, or open a viewer fragment above the activity's content. The adapter and all views are
 * created in onCreateView, so the public methods that use them need it to have run first.
 */
package com.alvizo.cropdemo.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alvizo.cropdemo.R;
import com.alvizo.cropdemo.adapter.pager.EditImagePagerAdapter;
import com.alvizo.cropdemo.mode.Document;

import app.scan.main.processing.ImageProcessing;
import doc.crop.app.listener.PageSelectedListener;

import java.util.ArrayList;

/** The editor's pages (one ImageDetailFragment each), the profile choice and the page tools. */
public class EditImageFragment extends Fragment implements PageSelectedListener, View.OnClickListener {
    public static final String TAG = EditImageFragment.class.getSimpleName();
    /** The profile buttons, by profile number. */
    private static final int[] PROFILE_VIEWS = {R.id.tv_original, R.id.tv_grey, R.id.tv_enhanced, R.id.tv_black_white};

    public ViewPager viewPager;
    public TextView pageView;
    public EditImagePagerAdapter adapter;
    public ArrayList<Document> documents;
    public String folderPath;
    /**
     * Zero-based index of the shown page: it starts from the "position" argument and then follows
     * onPageSelected.
     */
    public int currentPosition;
    /**
     * A profile number, which is also an index into PROFILE_VIEWS; onCreateView applies it to the
     * buttons once they exist.
     */
    public int processingProfile = ImageProcessing.DEFAULT_PROFILE;
    /**
     * Set to true by refreshImage after a crop, or to either value by callers through setModified.
     */
    public boolean modified;
    private View rootView;

    /**
     * The argument keys must match the ones onCreateView reads; "folderEntities" is also the key
     * the viewer fragment is given in onClick.
     */
    public static EditImageFragment newInstance(ArrayList<Document> documents, ArrayList<Uri> uris, String folderPath, int position) {
        EditImageFragment fragment = new EditImageFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("folderEntities", documents);
        args.putParcelableArrayList("uris", uris);
        args.putString("folderPath", folderPath);
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // requireArguments throws IllegalStateException when the fragment was built without
        // arguments, so instances should come from newInstance.
        Bundle args = requireArguments();
        documents = args.getParcelableArrayList("folderEntities");
        ArrayList<Uri> uris = args.getParcelableArrayList("uris");
        folderPath = args.getString("folderPath");
        currentPosition = args.getInt("position");
        rootView = inflater.inflate(R.layout.fragment_edit_image, container, false);
        viewPager = rootView.findViewById(R.id.view_pager);
        pageView = rootView.findViewById(R.id.tv_page_index);
        for (int id : PROFILE_VIEWS) {
            rootView.findViewById(id).setOnClickListener(this);
        }
        rootView.findViewById(R.id.tv_crop).setOnClickListener(this);
        rootView.findViewById(R.id.tv_retake).setOnClickListener(this);
        rootView.findViewById(R.id.tv_view).setOnClickListener(this);
        adapter = new EditImagePagerAdapter(getChildFragmentManager(), documents, uris, folderPath, this);
        viewPager.setAdapter(adapter);
        // currentPosition already holds the argument value here, so the index text set next is
        // right even before any page callback arrives.
        viewPager.setCurrentItem(currentPosition);
        showPageIndex();
        // rootView is assigned by now, so the buttons really get marked; before that,
        // setProcessingProfile only stores the number.
        setProcessingProfile(processingProfile);
        return rootView;
    }

    private void showPageIndex() {
        // Shown one-based: for position 2 of a five-page adapter this reads "3 / 5".
        pageView.setText((currentPosition + 1) + " / " + adapter.getCount());
    }

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
        // The text view may not be bound yet if a page callback arrives before onCreateView has
        // run.
        if (pageView != null) {
            showPageIndex();
        }
        // The profile is taken from the page only when its fragment exists and has a view;
        // otherwise the buttons keep their old marking.
        ImageDetailFragment page = adapter.getCurrentFragment();
        if (page != null && page.getView() != null) {
            setProcessingProfile(page.getProcessingProfile());
        }
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /** Marks the profile of the current page. */
    public void setProcessingProfile(int profile) {
        processingProfile = profile;
        if (rootView != null) {
            // Exactly one button is selected when the profile is 0 to 3; for example, profile 2
            // selects tv_enhanced and clears the other three. Any other number clears all four.
            for (int i = 0; i < PROFILE_VIEWS.length; i++) {
                rootView.findViewById(PROFILE_VIEWS[i]).setSelected(i == profile);
            }
        }
    }

    public void selectPage(int position) {
        // viewPager is assigned in onCreateView, so calling this before that throws a
        // NullPointerException.
        viewPager.setCurrentItem(position);
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    /** Shows the current page's processed image again (after a crop). */
    public void refreshImage() {
        // Marks the editor as changed before the adapter redraws the current page.
        modified = true;
        adapter.refreshFragment();
    }

    @Override
    public void onClick(View view) {
        // Taps are ignored until the current page fragment exists and has a view, because every
        // tool acts on that page.
        ImageDetailFragment page = adapter.getCurrentFragment();
        if (page == null || page.getView() == null) {
            return;
        }
        int id = view.getId();
        // A button's position in PROFILE_VIEWS is its profile number, so a tap on the third button
        // applies profile 2.
        for (int i = 0; i < PROFILE_VIEWS.length; i++) {
            if (id == PROFILE_VIEWS[i]) {
                // The buttons are marked first, then the page reprocesses; the return keeps the
                // crop, retake and view checks from running.
                setProcessingProfile(i);
                page.reprocess(i);
                return;
            }
        }
        if (id == R.id.tv_crop) {
            page.openCropScreen();
        } else if (id == R.id.tv_retake) {
            // Retake goes through the page's write-permission request, not straight to the camera.
            page.requestWritePermission();
        } else if (id == R.id.tv_view) {
            // The viewer gets the current position and the same document list, under the keys
            // shown here.
            DocumentViewFragment viewer = new DocumentViewFragment();
            Bundle args = new Bundle();
            args.putInt("position", currentPosition);
            args.putParcelableArrayList("folderEntities", documents);
            viewer.setArguments(args);
            // add() puts the viewer on top of this fragment without removing it, and the
            // back-stack entry lets Back remove the viewer again.
            requireActivity().getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment, viewer, DocumentViewFragment.TAG)
                    .addToBackStack(DocumentViewFragment.TAG)
                    .commit();
        }
    }
}
