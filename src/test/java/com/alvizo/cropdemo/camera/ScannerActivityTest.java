/*
 * Checks that one press of capture in the scanner screen stores the page as a new numbered
 * document and ends the screen with RESULT_OK. The test runs under Robolectric with native
 * graphics, so the stored page decodes to a real bitmap. Each call to scan builds a fresh activity
 * for the document directory, so the second scan must land in Scan_2 rather than in Scan_1.
 */
package com.alvizo.cropdemo.camera;

import static com.alvizo.cropdemo.activity.EditImageActivityTest.decode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;

import com.alvizo.cropdemo.R;
import com.alvizo.cropdemo.application.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import common.image.base.core.stats.ImageStats;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScannerActivityTest {

    private ScannerActivity scan() {
        ScannerActivity activity = Robolectric.buildActivity(ScannerActivity.class, ScannerActivity.newIntent(
                RuntimeEnvironment.getApplication(), 0, BaseApplication.documentDir, "camera-prefs", false, false)).setup().get();
        // A single press of capture is enough to finish the activity; no confirm step follows it.
        activity.findViewById(R.id.iv_capture).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return activity;
    }

    @Test
    public void eachScanIsANewDocumentWithThePage() throws Exception {
        scan();
        File document = new File(BaseApplication.documentDir, "Scan_1");
        File[] pages = document.listFiles();
        assertEquals(1, pages.length);
        assertTrue(ImageStats.isPage(pages[0]));
        // The stored page decodes to 480 wide by 640 high.
        Bitmap page = decode(pages[0]);
        assertEquals(480, page.getWidth());
        assertEquals(640, page.getHeight());
        // The temporary capture.jpg in the image directory is gone once the page has been stored.
        assertFalse(new File(BaseApplication.imageDir, "capture.jpg").exists());

        scan();
        assertEquals(1, new File(BaseApplication.documentDir, "Scan_2").listFiles().length);
    }
}
