/*
 * Opens CropActivity on a page captured from FrameSource and stored as p1.ing in a Scan_1 document
 * folder, with processing profile 3, and waits until the crop fragment is ready. Each test presses
 * back, checks that the save prompt appears and answers it. Yes writes a processed thumbnail
 * beside the page and records the profile in the default shared preferences. No finishes and
 * writes nothing. Bitmaps are decoded with EditImageActivityTest.decode.
 */
package com.alvizo.cropdemo.activity;

import static com.alvizo.cropdemo.PageFiles.waitFor;
import static com.alvizo.cropdemo.activity.EditImageActivityTest.decode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alvizo.cropdemo.R;
import com.alvizo.cropdemo.application.BaseApplication;
import com.alvizo.cropdemo.fragment.CropFragment;
import com.alvizo.cropdemo.mode.Document;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import camera.device.FrameSource;
import common.image.base.core.stats.ImageStats;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropActivityTest {
    private File page;
    private CropActivity activity;

    @Before
    public void setUp() throws Exception {
        File folder = new File(BaseApplication.documentDir, "Scan_1");
        assertTrue(folder.mkdirs());
        page = new File(folder, "p1.ing");
        try (OutputStream out = new FileOutputStream(page)) {
            FrameSource.open(null, 0).capture().compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropActivity.class)
                .putExtra("folderEntity", new Document(page.getName(), 1, page.getPath(), 1, 1, null, 0))
                .putExtra("processingProfile", 3);
        activity = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        CropFragment crop = (CropFragment) activity.getSupportFragmentManager().findFragmentByTag(CropFragment.TAG);
        // The crop data and the hidden progress bar both mark that the fragment's background
        // loading has ended. Acting earlier would race it.
        waitFor(() -> crop.cropView.getCropData() != null && crop.progressBar.getVisibility() == View.GONE);
    }

    private AlertDialog backDialog() {
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Checking the title confirms that back opened the save prompt and not some other dialog.
        assertEquals(activity.getString(R.string.a_msg_if_save_watermark),
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        return dialog;
    }

    @Test
    public void yesSavesTheCroppedPageWithItsProfileAndCloses() throws Exception {
        backDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File thumbnail = new File(page + "_thumbnail");
        // The activity finishes only after saving, so the thumbnail can be read once isFinishing
        // holds.
        waitFor(activity::isFinishing);
        Bitmap saved = decode(thumbnail);
        // The 6 px tolerance allows for small size differences from the crop and rendering.
        assertEquals(400, saved.getWidth(), 6);
        assertEquals(530, saved.getHeight(), 6);
        // black and white: only white paper and black text lines are left
        int line = 3;
        while (Color.red(saved.getPixel(200, line)) > 0x80) {
            line++;
        }
        assertTrue(line > 20 && line < 120);
        // Every pixel from row 3 to 60 rows past that line is near black or near white, so no mid
        // grey survives the profile.
        for (int y = 3; y < line + 60; y++) {
            int red = Color.red(saved.getPixel(200, y));
            assertTrue(red < 0x20 || red > 0xE0);
        }
        // The key is the thumbnail path plus a suffix. The default −1 tells a missing entry apart
        // from a stored 0.
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(activity).getInt(page + "_thumbnail_ProcessingProfile", -1));
    }

    @Test
    public void noLeavesThePageUnchanged() {
        activity.findViewById(R.id.iv_search).performClick();
        // The search button starts SearchActivity, and that start does not stop back from showing
        // the save prompt afterwards.
        assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        backDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling lets the negative button's handler finish the activity before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertFalse(new File(page + "_thumbnail").exists());
        // No crop flags are recorded for the page after answering no.
        assertEquals(0, ImageStats.getFlags(activity, page.getPath()));
    }
}
