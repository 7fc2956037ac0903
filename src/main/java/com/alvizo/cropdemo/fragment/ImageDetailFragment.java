/*
 * Shows one page of a scanned document in a zoomable view and reprocesses it with a chosen
 * processing profile. On creation it reads the page's Document and position from the arguments and
 * restores the profile stored for that page. It then either shows an existing "_thumbnail" file or
 * loads the source image through the processor. Processing runs as a chain of small Runnable
 * classes: a load finishes, stored crop flags and corners are copied into the processor's crop
 * data, processImage runs, and UpdateImageRunnable shows the result and writes it out on a
 * background thread. All these callbacks share the processor, folderEntity and processingProfile
 * fields, and createView registers a broadcast receiver that onDestroyView unregisters.
 */
package com.alvizo.cropdemo.fragment;

import common.image.base.core.stats.ImageStats;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.scan.main.processing.ImageProcessing;
import docscan.app.geometry.Corners;
import com.alvizo.cropdemo.R;
import docscan.app.main.database.DocumentDatabase;
import docscan.app.main.listener.PreviewUpdateRunnable;
import docscan.app.main.listener.WritePermissionCallback;
import com.alvizo.cropdemo.mode.Document;
import scanner.app.core.util.FileUtils;
import scanner.app.core.util.PermissionRequester;

import io.getstream.photoview.PhotoView;
import com.alvizo.cropdemo.MainIdentity;
import com.alvizo.cropdemo.activity.EditImageActivity;
import com.alvizo.cropdemo.application.BaseApplication;
import com.alvizo.cropdemo.camera.ScannerActivity;

import addon.core.common.base.task.OnTaskDoneListener;
import promotion.sdk.core.api.ads.TaskManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ImageDetailFragment extends Fragment {

    /**
     * Holds the loaded source, the crop data and the processed result for this page; the static
     * helpers and runnables below reach it through the fragment, and openCropScreen hands the same
     * instance to the crop screen.
     */
    public MainIdentity processor;

    public int position;

    /**
     * The page being shown. Its path is the key under which flags, corners, profile and processing
     * count are stored, and onPathChanged rewrites that path in place.
     */
    public Document folderEntity;

    /**
     * Points to the same object as folderEntity, not a copy. onPathChanged deletes files through
     * it before it overwrites the shared path, so the deletion still uses the old path.
     */
    public Document originEntity;

    /**
     * Target folder handed to the scanner in launchScanner; a change_path broadcast replaces it.
     */
    public String folderPath;

    /**
     * Read only in tryProcess, where it decides whether a changed preview is reloaded from the
     * source.
     */
    public boolean autoProcessEnabled = true;

    public int processingProfile = ImageProcessing.DEFAULT_PROFILE;

    public PhotoView photoView;

    public ProgressBar progressBar;

    public ChangeReceiver receiver;

    /**
     * Packs the arguments under the keys that createView reads back. The images list is cast to
     * ArrayList, so the caller must pass an ArrayList (Uri is Parcelable); any other List type
     * throws ClassCastException.
     */
    public static ImageDetailFragment newInstance(ArrayList<Document> documents, Document document, List<Uri> images, int position, String path) {
        final ImageDetailFragment f = new ImageDetailFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putParcelableArrayList("images", (ArrayList<? extends Parcelable>) images);
        args.putString("folderPath", path);
        args.putParcelable("folderEntity", document);
        args.putParcelableArrayList("folderEntities", documents);

        f.setArguments(args);
        return f;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        return createView(inflater);
    }

    /**
     * Requires arguments set by newInstance, because getArguments() is used without a null check.
     * processingProfile and processor must both be set before loadThumbnail runs, since the load
     * it may start uses them.
     */
    public View createView(LayoutInflater inflater) {
        final Bundle args = getArguments();
        position = args.getInt("position");
        folderPath = args.getString("folderPath");
        folderEntity = args.getParcelable("folderEntity");
        args.getParcelableArrayList("folderEntities");
        originEntity = folderEntity;
        // Inflates with a null parent, so layout parameters on the layout's root view are not
        // applied here.
        View view = inflater.inflate(R.layout.fragment_image_detail, null);
        photoView = view.findViewById(R.id.iv_image);
        progressBar = view.findViewById(R.id.progress);
        processor = new MainIdentity(getActivity().getApplication());
        final Context context = getContext();
        String path = folderEntity.path;
        int profile = ImageProcessing.DEFAULT_PROFILE;
        // Without a context the default profile is kept. For a page at /a/p.jpg the preference key
        // is /a/p.jpg_thumbnail_ProcessingProfile.
        if (context != null) {
            // The profile is stored per image under its thumbnail key
            String key = path + "_thumbnail" + "_ProcessingProfile";
            profile = PreferenceManager.getDefaultSharedPreferences(context).getInt(key, ImageProcessing.DEFAULT_PROFILE);
        }
        processingProfile = profile;
        processor.imagePath = folderEntity.path;
        new ImageHandler(this);
        loadThumbnail();
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            // When the editor's current page is this one, the editor is marked modified and given
            // this page's profile, so its controls match the page on screen.
            EditImageFragment fragment = (EditImageFragment) activity.getSupportFragmentManager().findFragmentByTag(EditImageFragment.TAG);
            if (fragment != null) {
                if (fragment.getCurrentPosition() == position) {
                    refreshEditor();
                    fragment.setProcessingProfile(processingProfile);
                }
            }
        }
        // Registered on the activity, so it must be unregistered in onDestroyView or the activity
        // keeps a receiver for a view that no longer exists.
        receiver = new ChangeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("update_ui");
        intentFilter.addAction("change_path");
        getActivity().registerReceiver(receiver, intentFilter);
        return view;
    }

    /**
     * A "_thumbnail" file beside the image is treated as ready output and shown directly.
     * Otherwise the full image is loaded with the current profile and tryProcess runs when loading
     * finishes. If there is no context, neither branch runs and the progress bar stays visible.
     */
    public void loadThumbnail() {
        String previewPath = folderEntity.path + "_thumbnail";
        File previewFile = new File(previewPath);
        progressBar.setVisibility(View.VISIBLE);
        if (previewFile.exists()) {
            ImageStats.showThumbnail(getContext(), folderEntity, photoView, progressBar);
        } else if (getContext() != null) {
            processor.loadImage(getContext(), Uri.fromFile(new File(folderEntity.path)), processingProfile,
                    new Runnable() {
                        @Override
                        public void run() {
                            tryProcess(ImageDetailFragment.this);
                        }
                    });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Setting receiver to null keeps a second call from unregistering again, which would throw
        // IllegalArgumentException.
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * The field is updated first, so a load started here uses the new profile as well. If the
     * image is already loaded it is processed directly. Otherwise it is loaded first, and
     * ApplyProfileRunnable restores the stored crop state before processing.
     */
    public synchronized void reprocess(final int profile) {
        this.processingProfile = profile;
        progressBar.setVisibility(View.VISIBLE);

        // Only the stored count advances here; folderEntity.processingCount keeps its old value.
        nextProcessingCount(getContext(), folderEntity);
        if (processor.isImageLoaded()) {
            processor.processImage(getContext(), profile, new UpdateImageRunnable(ImageDetailFragment.this));
        } else {
            processor.loadImage(getContext(), Uri.fromFile(new File(folderEntity.path)), processingProfile, new ApplyProfileRunnable(ImageDetailFragment.this, profile));
        }
    }

    public int getProcessingProfile() {
        return processingProfile;
    }

    /**
     * Holds the fragment weakly, so a pending message does not keep a destroyed fragment alive;
     * handleMessage does nothing once the fragment has been collected.
     */
    public static class ImageHandler extends Handler {
        public final WeakReference<ImageDetailFragment> fragmentRef;

        public ImageHandler(ImageDetailFragment fragment) {
            super();
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            ImageDetailFragment fragment = fragmentRef.get();
            if (fragment != null) {
                final int what = msg.what;
                switch (what) {
                    case 300:
                        // The in-memory count and the stored count advance separately. For
                        // example, 2 in memory and 5 stored become 3 and 6. The current result is
                        // then saved and the thumbnail is redrawn.
                        fragment.folderEntity.processingCount++;
                        nextProcessingCount(fragment.getContext(), fragment.folderEntity);
                        fragment.saveBitmapAsync(true, fragment.processor.getResult());
                        break;
                }
            }
        }
    }

    /**
     * Runs after a load started by reprocess, and does nothing if the processor has no result. If
     * the preview needs updating, the source is reloaded and the work continues in
     * ApplyProfileDoneRunnable. Otherwise the stored crop state is applied and processing runs at
     * once. Both paths process with the profile captured here.
     */
    public static class ApplyProfileRunnable implements Runnable {
        public final ImageDetailFragment fragment;
        public final int profile;

        public ApplyProfileRunnable(ImageDetailFragment fragment, int profile) {
            this.fragment = fragment;
            this.profile = profile;
        }

        @Override
        public void run() {
            if (fragment.processor.hasResult()) {
                boolean previewChanged = fragment.processor.isModified() && fragment.processor.hasPreview() && fragment.processor.needsPreviewUpdate();
                if (previewChanged) {
                    // The reload uses the fragment's current profile while the later processing
                    // uses the captured one. When started from reprocess these are equal, because
                    // reprocess sets the field before building this runnable.
                    fragment.processor.loadImage(fragment.getContext(), fragment.processor.getSource(), fragment.processingProfile, new ApplyProfileDoneRunnable(this));
                } else {
                    ImageDetailFragment.applyCorners(fragment);
                    ImageDetailFragment.processWithProfile(fragment, profile);
                }
            }
        }
    }

    /**
     * Second half of ApplyProfileRunnable after the reload: the same steps as its direct branch,
     * with the same captured profile.
     */
    public static class ApplyProfileDoneRunnable implements Runnable {
        public final ApplyProfileRunnable applyRunnable;

        public ApplyProfileDoneRunnable(ApplyProfileRunnable applyRunnable) {
            this.applyRunnable = applyRunnable;
        }

        @Override
        public void run() {
            ImageDetailFragment.applyCorners(applyRunnable.fragment);
            ImageDetailFragment.processWithProfile(applyRunnable.fragment, applyRunnable.profile);
        }
    }

    /**
     * Used by refreshProcessing when no image is loaded yet. Unlike ApplyProfileRunnable, it goes
     * through applyProfile, which resolves and saves the flags, and it reads processingProfile
     * when it runs instead of capturing a value.
     */
    public static class ProcessRunnable implements Runnable {
        public final ImageDetailFragment fragment;
        public final Context context;

        public ProcessRunnable(ImageDetailFragment fragment, Context context) {
            this.fragment = fragment;
            this.context = context;
        }

        @Override
        public void run() {
            if (fragment.processor.hasResult()) {
                boolean previewChanged = fragment.processor.isModified() && fragment.processor.hasPreview() && fragment.processor.needsPreviewUpdate();
                if (previewChanged) {
                    fragment.processor.loadImage(fragment.getContext(), fragment.processor.getSource(), fragment.processingProfile, new ProcessDoneRunnable(this));
                } else {
                    ImageDetailFragment.applyProfile(this.fragment, context);
                    ImageDetailFragment.processWithProfile(this.fragment, fragment.processingProfile);
                }
            }
        }
    }

    /**
     * Completes ProcessRunnable after the preview reload, with the context captured by that
     * runnable.
     */
    public static class ProcessDoneRunnable implements Runnable {
        public final ProcessRunnable processRunnable;

        public ProcessDoneRunnable(ProcessRunnable processRunnable) {
            this.processRunnable = processRunnable;
        }

        @Override
        public void run() {
            ImageDetailFragment.applyProfile(processRunnable.fragment, processRunnable.context);
            ImageDetailFragment.processWithProfile(processRunnable.fragment, processRunnable.fragment.processingProfile);
        }
    }

    /**
     * Final step of every processing chain. The progress bar is hidden even when no result exists.
     * Only when there is a result is it shown, the editor marked modified, and the result saved.
     */
    public static class UpdateImageRunnable implements Runnable {
        public final ImageDetailFragment fragment;

        public UpdateImageRunnable(ImageDetailFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            fragment.progressBar.setVisibility(View.GONE);
            if (fragment.processor.hasResult()) {
                fragment.photoView.setImageBitmap(fragment.processor.getResult());
                fragment.refreshEditor();
                fragment.saveResult();
            }
        }
    }

    public void refreshThumbnail() {
        loadThumbnail();
    }

    /**
     * The host must be an AppCompatActivity because of the cast; WritePermissionCallback receives
     * this fragment for the outcome.
     */
    public void requestWritePermission() {
        PermissionRequester.Holder.HOLDER.instance.request((AppCompatActivity) getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE,
                R.string.permission_query_write_storage, new WritePermissionCallback(this));
    }

    public void onDialogDismissed() {
    }

    public void onProcessingCancelled() {
    }

    public void onCropCancelled() {
    }

    /**
     * Unlike reprocess, this also copies the new count into folderEntity. With an image loaded,
     * the stored flags are resolved, saved with the crop data, and processing starts. Otherwise
     * the image is loaded and ProcessRunnable does the same steps. Without a context, the count
     * has still advanced and the progress bar stays visible.
     */
    public void refreshProcessing() {
        int nextCount = nextProcessingCount(getContext(), folderEntity);
        folderEntity.processingCount = nextCount;
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        final Context context = getContext();
        if (context != null) {
            if (processor.isImageLoaded()) {
                int flags = ImageStats.getFlags(getContext(), folderEntity.path);
                // The resolved value replaces the stored flags and is saved straight back, so
                // later reads of the stored flags see it.
                int result = processor.resolveFlags(context, folderEntity.path, flags);
                processor.cropData.setFlags(result);
                ImageStats.saveCropData(context, processor.cropData, folderEntity.path);
                startProcessing(processingProfile);
            } else {
                processor.loadImage(getContext(), Uri.fromFile(new File(folderEntity.path)), processingProfile, new ProcessRunnable(this, context));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 200:
                if (resultCode == 300) {
                    if (data != null) {
                        // Position 0 is used when the extra is missing. The parent fragment is
                        // cast to EditImageFragment, so this page must be hosted by one.
                        final int selected = data.getIntExtra("position", 0);
                        Fragment fragment = getParentFragment();
                        if (fragment != null) {
                            ((EditImageFragment) fragment).selectPage(selected);
                        }
                    }
                }
                break;
            case EditImageActivity.REQUEST_RETAKE:
                // Reloads after a retake so a new thumbnail file, if one was written, is shown.
                loadThumbnail();
                break;
        }
    }

    /**
     * Runs only inside EditImageActivity because of the cast. CropFragment shares this page's
     * processor, so crop edits act on the already loaded image. It is added on top of
     * R.id.fragment and put on the back stack, so Back returns to this page.
     */
    public void openCropScreen() {
        EditImageActivity editImageActivity = (EditImageActivity) getActivity();
        if (editImageActivity != null) {
            editImageActivity.setCropMode(true);
            CropFragment fragment = new CropFragment();
            Bundle args = new Bundle();
            args.putParcelable("folderEntity", folderEntity);
            args.putInt("processingProfile", processingProfile);
            fragment.setArguments(args);
            fragment.setIdentity(processor);
            editImageActivity.getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment, fragment, CropFragment.TAG)
                    .addToBackStack(CropFragment.TAG)
                    .commit();
        }
    }

    /**
     * The thumbnail is deleted first and its result is ignored; the return value reflects only the
     * deletion of the main image.
     */
    public boolean removeFolderImage(Document document) {
        final String previewImagePath = document.path;
        final String thumbnailPath = previewImagePath + "_thumbnail";

        FileUtils.delete(getContext(), Uri.fromFile(new File(thumbnailPath)));
        boolean isRemoveSuccess = FileUtils.delete(getContext(), Uri.fromFile(new File(previewImagePath)));
        return isRemoveSuccess;
    }

    /**
     * Read, add one, write back under the page path: a stored count of 4 becomes 5 and 5 is
     * returned.
     */
    public static int nextProcessingCount(Context context, Document document) {
        int orgCount = ImageStats.getProcessingCount(context, document.path);
        int nextCount = orgCount + 1;
        ImageStats.setProcessingCount(context, document.path, nextCount);
        return nextCount;
    }

    /**
     * Does nothing without a result. The two checks are independent and both may fire. A modified,
     * loaded image has its result saved and its thumbnail redrawn. A modified preview that needs
     * updating is reloaded from the source, only while autoProcessEnabled is true.
     */
    public static void tryProcess(final ImageDetailFragment fragment) {
        if (fragment.processor.hasResult()) {
            boolean previewChanged = fragment.processor.isModified() && fragment.processor.hasPreview() && fragment.processor.needsPreviewUpdate();
            boolean rawChanged = fragment.processor.isModified() && fragment.processor.isImageLoaded();
            if (rawChanged) {
                fragment.saveBitmapAsync(true, fragment.processor.getResult());
            }
            if (fragment.autoProcessEnabled && previewChanged) {
                fragment.processor.loadImage(fragment.getContext(), fragment.processor.getSource(), fragment.processingProfile, new PreviewUpdateRunnable(fragment));
            }
        }
    }

    /**
     * A null intent keeps the old folder path; an intent without the extra sets it to null.
     */
    public final void readFolderPath(Intent data) {
        if (data != null) {
            folderPath = data.getStringExtra("folder_path");
        }
    }

    /**
     * Only marks the editor modified; does nothing when the activity or the editor fragment is
     * absent.
     */
    public final void refreshEditor() {
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            EditImageFragment fragment = (EditImageFragment) activity.getSupportFragmentManager().findFragmentByTag(EditImageFragment.TAG);
            if (fragment != null) {
                fragment.setModified(true);
            }
        }
    }

    /**
     * Copies the stored flags unchanged, unlike applyProfile, which resolves them first. Corners
     * are replaced only when some are stored; otherwise the processor keeps its current ones.
     */
    public static int applyCorners(final ImageDetailFragment fragment) {
        final int flags = ImageStats.getFlags(fragment.getContext(), fragment.folderEntity.path);
        fragment.processor.cropData.setFlags(flags);
        final Corners corners = ImageStats.getCorners(fragment.getContext(), fragment.folderEntity.path);
        if (corners != null) {
            fragment.processor.cropData.setCorners(corners);
        }
        return flags;
    }

    /**
     * cropData holds the raw stored flags while resolveFlags runs, and the resolved flags
     * afterward. Those resolved flags are saved together with the corners. The flags are read
     * through the fragment's context, while the other calls use the context passed in.
     */
    public static void applyProfile(final ImageDetailFragment fragment, final Context context) {
        final int flags = ImageStats.getFlags(fragment.getContext(), fragment.folderEntity.path);
        fragment.processor.cropData.flags = flags;
        final int result = fragment.processor.resolveFlags(context, fragment.folderEntity.path, flags);
        final Corners corners = ImageStats.getCorners(context, fragment.folderEntity.path);
        if (corners != null) {
            fragment.processor.cropData.setCorners(corners);
        }
        fragment.processor.cropData.setFlags(result);
        ImageStats.saveCropData(context, fragment.processor.cropData, fragment.folderEntity.path);
    }

    /**
     * Shared last step of the runnable chains; the result goes to UpdateImageRunnable.
     */
    public static void processWithProfile(final ImageDetailFragment fragment, final int profile) {
        fragment.processor.processImage(fragment.getContext(), profile, new UpdateImageRunnable(fragment));
    }

    public final void startProcessing(final int profile) {
        processor.processImage(getContext(), profile, new UpdateImageRunnable(ImageDetailFragment.this));
    }

    /**
     * The boolean from request tells whether TaskManager took over. If it did, launchScanner waits
     * for onDone; otherwise it runs immediately.
     */
    public final void checkCameraPermission() {
        boolean requested = TaskManager.getInstance().request(new OnTaskDoneListener() {
            @Override
            public void onDone() {
                launchScanner();
            }
        });
        if (!requested) {
            launchScanner();
        }
    }

    /**
     * Starts the scanner with the processor's scan mode, the application image directory as cache
     * and folderPath as target; the result comes back under REQUEST_RETAKE.
     */
    public final void launchScanner() {
        final FragmentActivity activity = getActivity();
        final File cacheDir = new File(BaseApplication.imageDir);

        if (activity != null) {
            String prefName = "camera-prefs";
            Intent intent = ScannerActivity.newIntent(activity, processor.scanMode, cacheDir.getAbsolutePath(), folderPath, prefName, false, true);
            activity.startActivityForResult(intent, EditImageActivity.REQUEST_RETAKE);
        }
    }

    /**
     * Saving runs on a new thread. With refresh set, the completion callback posts the thumbnail
     * redraw to the UI thread, since views may only be touched there. The callback skips the
     * redraw if the fragment has been detached by then.
     */
    public final void saveBitmapAsync(final boolean refresh, final Bitmap bitmap) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileUtils.saveBitmap(getActivity(), folderEntity, bitmap, refresh ?
                        new Runnable() {
                            @Override
                            public void run() {
                                final Activity activity = getActivity();
                                if (activity != null) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Context context = getContext();
                                            ImageStats.showThumbnail(context, folderEntity, photoView, progressBar);
                                        }
                                    });
                                }
                            }
                        } : null);
            }
        }).start();
    }

    /**
     * getResult is read on the background thread when it runs, not when saveResult is called. The
     * profile is stored before the bitmap is written, and nothing is written once the fragment is
     * detached.
     */
    public final void saveResult() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Context context = getContext();
                final FragmentActivity activity = getActivity();
                if (context != null && activity != null) {
                    ImageStats.saveProfile(context, folderEntity.path, processingProfile);
                    FileUtils.saveBitmap(activity, folderEntity, processor.getResult(), null);
                }
            }
        }).start();
    }

    /**
     * Each step runs only if the one before succeeded: delete the old files, advance the count,
     * switch to newPath, update the database. Only then is the processor cleared and the new image
     * loaded; its profile is saved under the new path before tryProcess runs.
     */
    public void onPathChanged(String newPath) {
        if (folderEntity != null) {
            boolean deleted = removeFolderImage(originEntity);
            if (deleted) {
                int nextCount = nextProcessingCount(getContext(), folderEntity);
                folderEntity.processingCount = nextCount;
                folderEntity.path = newPath;
                boolean saved = DocumentDatabase.getInstance(getContext()).update(folderEntity);

                if (saved) {
                    processor.resetResult();
                    processor.resetSource();
                    if (progressBar != null) {
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    processor.loadImage(getContext(), Uri.fromFile(new File(folderEntity.path)), processingProfile, new Runnable() {
                        @Override
                        public void run() {
                            ImageStats.saveProfile(getContext(), folderEntity.path, processingProfile);
                            tryProcess(ImageDetailFragment.this);
                        }
                    });
                }
            }
        }
    }

    /**
     * An inner class so it can reach readFolderPath. A change_path broadcast reads the folder_path
     * extra into folderPath.
     */
    public class ChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (!action.equals("update_ui")) {
                    if (action.equals("change_path")) {
                        readFolderPath(intent);
                    }
                }
            }
        }
    }
}
