/*
 * Hosts the page editor's fragment under a title bar whose Back, OK and Share buttons change
 * meaning with the crop flag. newIntent packs the documents, page URIs, folder path and start
 * index as extras, and onCreate reads them back and adds EditImageFragment on a first start only.
 * setCropMode keeps the flag, the title text and Share's visibility in step. onClick and
 * onBackPressed both look up the crop fragment by its tag and act on it only while the flag is
 * set. Leaving goes through finishEditing, whose result reports whether the edit fragment marked a
 * page as modified.
 */
package com.alvizo.cropdemo.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.alvizo.cropdemo.R;
import com.alvizo.cropdemo.camera.ScannerActivity;
import com.alvizo.cropdemo.fragment.CropFragment;
import com.alvizo.cropdemo.fragment.EditImageFragment;
import com.alvizo.cropdemo.mode.Document;

import scanner.app.core.util.PermissionRequester;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The page editor: the pages of a document, one at a time, with their profiles; the crop screen over it. */
public class EditImageActivity extends AppCompatActivity implements View.OnClickListener {
    /** Request of ImageDetailFragment's camera retake. */
    public static final int REQUEST_RETAKE = 102;

    public ImageView backButton;
    public ImageView shareButton;
    public ImageView okButton;
    public TextView titleView;
    public boolean cropMode;
    public String folderPath;
    public ArrayList<Document> documents;

    /**
     * Opens the pages {@code uris} (one per entry of {@code documents}) at {@code index}. {@code time}, the
     * callers' time stamp of the document, is not needed by the editor.
     */
    public static Intent newIntent(Context context, ArrayList<Document> documents, List<Uri> uris, String folderPath,
                                   int index, long time) {
        // The extra keys set here must match the ones onCreate reads back: "folderEntities",
        // "uris", "folderPath" and "position".
        Intent intent = new Intent(context, EditImageActivity.class);
        intent.putParcelableArrayListExtra("folderEntities", documents);
        // A new ArrayList is built because putParcelableArrayListExtra takes an ArrayList, while
        // callers may pass any List.
        intent.putParcelableArrayListExtra("uris", new ArrayList<>(uris));
        intent.putExtra("folderPath", folderPath);
        intent.putExtra("position", index);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_image);
        Intent intent = getIntent();
        folderPath = intent.getStringExtra("folderPath");
        documents = intent.getParcelableArrayListExtra("folderEntities");
        backButton = findViewById(R.id.iv_back);
        shareButton = findViewById(R.id.iv_share);
        okButton = findViewById(R.id.iv_ok);
        titleView = findViewById(R.id.tv_title);
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        // On recreation the fragment manager restores the edit fragment itself; adding it again
        // would put a second copy under the same tag.
        if (savedInstanceState == null) {
            ArrayList<Uri> uris = intent.getParcelableArrayListExtra("uris");
            // The start page falls back to index 0 when the "position" extra is missing.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment, EditImageFragment.newInstance(documents, uris, folderPath,
                            intent.getIntExtra("position", 0)), EditImageFragment.TAG)
                    .commit();
        }
        // Runs on every creation, so the bar starts in normal mode with the folder name as its
        // title and Share shown.
        setCropMode(false);
    }

    /** In crop mode the title bar serves the crop screen: OK saves the crop, Back drops it. */
    public void setCropMode(boolean cropMode) {
        this.cropMode = cropMode;
        if (cropMode) {
            titleView.setText(R.string.btn_scan_bound_title);
        } else {
            // The title is the last path segment, e.g. ".../Folders/Receipts" shows "Receipts";
            // with no folder path the title is empty.
            titleView.setText(folderPath == null ? "" : new File(folderPath).getName());
        }
        // Share is hidden during a crop, so the bar offers only Back and OK.
        shareButton.setVisibility(cropMode ? View.GONE : View.VISIBLE);
    }

    public EditImageFragment getEditFragment() {
        // Returns null when no fragment with this tag is in the manager; callers check for that.
        return (EditImageFragment) getSupportFragmentManager().findFragmentByTag(EditImageFragment.TAG);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_back) {
            onBackPressed();
        } else if (id == R.id.iv_ok) {
            // OK saves the crop only when the crop flag is set and a CropFragment is found under
            // its tag; otherwise it leaves the editor.
            Fragment crop = getSupportFragmentManager().findFragmentByTag(CropFragment.TAG);
            if (cropMode && crop instanceof CropFragment) {
                ((CropFragment) crop).saveCrop();
            } else {
                finishEditing();
            }
        } else if (id == R.id.iv_share) {
            // Share receives the same folder path and document list this activity was started
            // with.
            startActivity(new Intent(this, ShareActivity.class).putExtra("folderPath", folderPath)
                    .putParcelableArrayListExtra("folderEntities", documents));
        }
    }

    /** Leaves the editor: OK when a page was changed. */
    public void finishEditing() {
        EditImageFragment fragment = getEditFragment();
        // A missing edit fragment counts as unchanged, so the result is RESULT_CANCELED.
        setResult(fragment != null && fragment.modified ? RESULT_OK : RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        Fragment crop = getSupportFragmentManager().findFragmentByTag(CropFragment.TAG);
        if (cropMode && crop instanceof CropFragment) {
            // the crop is dropped: the page's engine forgets the unsaved turn and corners
            ((CropFragment) crop).cleanup();
            // The title bar goes back to normal mode before the crop screen is popped.
            setCropMode(false);
            getSupportFragmentManager().popBackStack();
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finishEditing();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to the shared PermissionRequester instance, so the request it holds
        // gets the outcome.
        PermissionRequester.Holder.HOLDER.instance.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        EditImageFragment fragment = getEditFragment();
        // A cancelled camera, missing data or a missing edit fragment leaves the pages as they
        // are.
        if (requestCode == REQUEST_RETAKE && resultCode == RESULT_OK && data != null && fragment != null) {
            // The new image path from the scanner goes to the adapter, and the modified flag makes
            // finishEditing later return RESULT_OK.
            fragment.adapter.updatePagePath(data.getStringExtra(ScannerActivity.EXTRA_PATH));
            fragment.setModified(true);
        }
    }
}
