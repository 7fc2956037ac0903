/*
 * Shows a crop screen for one document image and, on save, applies the crop and processes the
 * image before leaving the screen. The document and processing profile arrive as fragment
 * arguments and are read in inflateView. There, the identity object either loads the image through
 * ImageLoadCallback or prepares crop data, and ApplyCropRunnable then hands the results to
 * cropView. saveCrop runs applyCrop, and its callback starts ProcessImageRunnable on a new thread.
 * That thread bumps the thumbnail version and calls ImageProcessing.process, and its completion
 * goes through ActivityRunnable to the UI thread, which pops the crop screen. setIdentity must be
 * called before the view is created, because inflateView calls identity directly.
 */
package com.alvizo.cropdemo.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.alvizo.cropdemo.R;
import app.scan.main.crop.ClickListener;
import app.scan.main.crop.ImageLoadCallback;
import com.alvizo.cropdemo.mode.Document;
import app.scan.main.processing.ImageProcessing;
import docscan.app.geometry.Corners;

import com.alvizo.cropdemo.CropImageView;
import com.alvizo.cropdemo.MainIdentity;
import com.alvizo.cropdemo.activity.EditImageActivity;

import common.image.base.core.stats.ImageStats;

import java.io.File;
import java.lang.ref.WeakReference;

public class CropFragment extends Fragment {

    public CropImageView cropView;
    public TextView rotateLeftView;
    public TextView rotateRightView;
    public TextView revertView;
    public TextView expandView;
    public ProgressBar progressBar;

    public static final String TAG = CropFragment.class.getSimpleName();

    /**
     * Filled from the arguments that newInstance writes under the keys "folderEntity" and
     * "processingProfile".
     */
    public Document folderEntity;
    public int processingProfile;
    /**
     * Set true when image loading starts and set false only at the end of the saveCrop callback.
     */
    public boolean processing = false;
    /**
     * Keeps saveCrop from starting a second crop while one is running; the apply callback or
     * ErrorReceiver clears it.
     */
    public boolean saving = false;

    public MainIdentity identity;
    /**
     * Registered in inflateView and unregistered in onDestroyView; onDestroyView sets it to null
     * after unregistering, so a later call does not unregister it twice.
     */
    public ErrorReceiver errorReceiver;

    @Override
    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflateView(inflater);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (errorReceiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(errorReceiver);
            errorReceiver = null;
        }
    }

    public View inflateView(LayoutInflater inflater) {

        Bundle data = getArguments();
        if (data != null) {
            folderEntity = data.getParcelable("folderEntity");
            processingProfile = data.getInt("processingProfile");
        }

        View rootView = inflater.inflate(R.layout.fragment_crop, null);
        cropView = rootView.findViewById(R.id.crop_view);
        progressBar = rootView.findViewById(R.id.progress);
        rotateLeftView = rootView.findViewById(R.id.tv_rotate_left);
        rotateRightView = rootView.findViewById(R.id.tv_rotate_right);
        expandView = rootView.findViewById(R.id.tv_expand);
        revertView = rootView.findViewById(R.id.tv_revert);

        if (getActivity() != null && getContext() != null) {


            // The bar stays visible until ApplyCropRunnable hides it once crop data is ready.
            progressBar.setVisibility(View.VISIBLE);
            processing = true;

            // Prepare crop identity
            if (!identity.isImageLoaded()) {
                // An image that is not loaded yet is loaded from the document's file path with the
                // current profile, and ImageLoadCallback receives this fragment; an already loaded
                // image goes straight to loadImage.
                identity.loadImage(getContext(), Uri.fromFile(new File(folderEntity.path)),
                        processingProfile, new ImageLoadCallback(this));
            } else {
                loadImage();
            }
        }

        if (getActivity() != null) {
            // A new receiver is registered each time the view is inflated, and onDestroyView pairs
            // it with one unregister.
            errorReceiver = new ErrorReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("crop_error");
            getActivity().registerReceiver(errorReceiver, filter);
        }

        //set listener for views
        ClickListener clickListener = new ClickListener(this);
        // One ClickListener built with this fragment serves all four buttons.
        rotateLeftView.setOnClickListener(clickListener);
        rotateRightView.setOnClickListener(clickListener);
        expandView.setOnClickListener(clickListener);
        revertView.setOnClickListener(clickListener);

        return rootView;
    }

    public void rotateLeft() {
        // The orientation is read before rotating so that applyCorners can map the corners from
        // the old orientation to the new one.
        final int previousOrientation = cropView.getCropData().orientation;
        cropView.rotateLeft();
        applyCorners(previousOrientation);
    }

    public final void rotateRight() {
        // Any exception from rotating or remapping is printed and not passed on.
        try{
            final int previousOrientation = cropView.getCropData().orientation;
            cropView.rotateRight();
            applyCorners(previousOrientation);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Map the corners from the previous orientation to the current one
    public final void applyCorners(int previousOrientation){
        // rotatePoints takes the saved old orientation, the orientation read after the rotation
        // and the current corner points, and the result becomes the view's new initial corners.
        Point[] corners = cropView.getCropData().rotatePoints(
                previousOrientation, cropView.getCropData().orientation, cropView.corners.points);
        Corners cornerSet = new Corners(corners);
        cropView.setInitialCorners(cornerSet);
    }

    /**
     * Storing the values as arguments lets inflateView read them back from getArguments.
     */
    public static CropFragment newInstance(Document folderEntity, int processingProfile) {

        CropFragment cropFragment = new CropFragment();

        Bundle data = new Bundle();
        data.putParcelable("folderEntity", folderEntity);
        data.putInt("processingProfile", processingProfile);
        cropFragment.setArguments(data);

        return cropFragment;
    }

    /**
     * Inside EditImageActivity this turns crop mode off, refreshes the edit fragment if it is
     * found by its tag, and then pops the back stack; any other activity is finished.
     */
    public void popCropBackStack(Activity activity){

        if (activity instanceof EditImageActivity) {

            ((EditImageActivity) activity).setCropMode(false);
            FragmentManager fragmentManager = ((EditImageActivity) activity).getSupportFragmentManager();
            EditImageFragment editFragment = (EditImageFragment) fragmentManager.findFragmentByTag(EditImageFragment.TAG);
            if(editFragment != null) {
                editFragment.refreshImage();
            }
            fragmentManager.popBackStack();
        } else {
            activity.finish();
        }
    }

    public void setIdentity(MainIdentity identity) {
        this.identity = identity;
    }

    public void cleanup() {
        // Nothing in this fragment calls cleanup, so whoever owns the fragment decides when the
        // identity is released.
        identity.release();
    }

    public void saveCrop() {
        // Repeated taps while a save is running return here without doing anything.
        if (saving) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        saving = true;
        // The crop is applied using identity's crop data, while the callback stores cropView's
        // crop data for the document path.
        identity.applyCrop(getContext(), identity.getCropData(), processingProfile,
                new Runnable() {
            @Override
            public void run() {
                // In the callback, saving is cleared first, then the crop data is stored and
                // editCount is raised before background processing starts.
                saving = false;
                ImageStats.saveCropData(getContext(), cropView.getCropData(), folderEntity.path);
                folderEntity.editCount++;
                startProcessingThread();
                // Last command
                processing = false;
            }
        });
    }

    public final void loadImage() {
        // prepareCropData runs ApplyCropRunnable when it finishes, so the view gets its image only
        // after the crop data exists.
        identity.prepareCropData(getContext(), new ApplyCropRunnable(this));
    }

    public static class ApplyCropRunnable implements Runnable {

        public final CropFragment cropFragment;

        public ApplyCropRunnable(CropFragment cropFragment) {
            this.cropFragment = cropFragment;
        }

        @Override
        public void run() {
            // The progress bar is hidden, and cropView receives the image, image info, crop data
            // and file Uri; the crop data's orientation is then saved for the document path.
            cropFragment.progressBar.setVisibility(View.GONE);
            cropFragment.cropView.setImage(cropFragment.identity.getImage(), cropFragment.identity.getImageInfo(),
                    cropFragment.identity.getCropData(), Uri.fromFile(new File(cropFragment.folderEntity.path)), null);

            ImageStats.saveOrientation(
                    cropFragment.getContext(), cropFragment.folderEntity.path,
                    cropFragment.identity.getCropData().orientation);
        }
    }

    public final void startProcessingThread() {
        // Each call starts a new thread.
        new Thread(new ProcessImageRunnable(this)).start();
    }

    public static class ProcessImageRunnable implements Runnable {

        /**
         * A weak reference lets the thread skip all work if the fragment has already been
         * collected.
         */
        public WeakReference<CropFragment> fragmentRef;

        public ProcessImageRunnable(CropFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void run() {
            CropFragment fragment = fragmentRef.get();
            if (fragment != null) {
                Context context = fragment.getContext();
                Document folder = fragment.folderEntity;
                // The thumbnail version for this path goes up by one before processing, so a
                // stored 3 becomes 4.
                int prevVersion = ImageStats.getThumbVersion(context, folder.path);
                int thumbVersion = prevVersion + 1;
                ImageStats.setThumbVersion(context, folder.path, thumbVersion);

                // ActivityRunnable is passed as the completion action and holds a strong reference
                // to the fragment.
                ImageProcessing.process(fragment.getActivity(), fragment.folderEntity, fragment.identity.getImage(),
                        new ActivityRunnable(this, fragment));
            }
        }

        public static class ActivityRunnable implements Runnable {

            public final CropFragment fragment;

            public ActivityRunnable(ProcessImageRunnable processImageRunnable, CropFragment fragment) {
                this.fragment = fragment;
            }

            @Override
            public void run() {
                // getActivity returns null once the fragment is detached, and in that case the
                // crop screen is not popped.
                AppCompatActivity activity = (AppCompatActivity) fragment.getActivity();
                if (activity != null) {
                    // Posting to the UI thread makes popCropBackStack and its fragment transaction
                    // run on the main thread.
                    activity.runOnUiThread(new ActivityUiRunnable(this, activity));
                }
            }

            public static class ActivityUiRunnable implements Runnable {

                public final ActivityRunnable activityRunnable;
                public final AppCompatActivity activity;

                public ActivityUiRunnable(ActivityRunnable activityRunnable, AppCompatActivity activity) {
                    this.activityRunnable = activityRunnable;
                    this.activity = activity;
                }

                @Override
                public void run() {
                    activityRunnable.fragment.popCropBackStack(activity);
                }
            }
        }
    }

    /**
     * As an inner class it reaches the enclosing fragment's progressBar and saving flag.
     */
    public class ErrorReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // It acts only while the progress bar is visible, hiding the bar and clearing saving
            // so saveCrop can be tried again; processing is left as it is.
            if (intent != null && intent.getAction().equals("crop_error")
                    && progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
                saving = false;
            }
        }
    }
}
