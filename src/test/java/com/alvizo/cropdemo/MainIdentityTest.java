/*
 * Tests how MainIdentity loads a page image, using a real JPEG written to the app's files
 * directory and waiting on the loadImage callback by running the main looper. The image size
 * limits are static fields of BaseApplication. The tests change them, and the @After method
 * restores them so later tests see the same limits. The second test saves CropData with ImageStats
 * under the file's path before loading, and resolveFlags reads that same store.
 */
package com.alvizo.cropdemo;

import static com.alvizo.cropdemo.PageFiles.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;

import com.alvizo.cropdemo.application.BaseApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import common.image.base.core.stats.ImageStats;
import docscan.app.geometry.Corners;
import docscan.app.geometry.CropData;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainIdentityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final MainIdentity identity = new MainIdentity(app);

    @After
    public void restoreSizes() {
        // These statics outlive a test, so without this reset a changed limit would carry into
        // every later test in the JVM.
        BaseApplication.minImageSize = 500;
        BaseApplication.maxImageSize = 700;
    }

    private File page(int width, int height) throws Exception {
        File file = new File(app.getFilesDir(), "page.ing");
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private void load(File file) throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        identity.loadImage(app, Uri.fromFile(file), 0, () -> done.set(true));
        waitFor(done::get);
    }

    @Test
    public void aLargePageIsReducedAsTheImageSizeSettingAsks() throws Exception {
        load(page(1600, 1200));
        // Under the default 500/700 limits the 1600-wide source is halved to 800.
        assertEquals(800, identity.getImage().getWidth());
        assertTrue(identity.hasPreview());
        assertFalse(identity.needsPreviewUpdate());
        BaseApplication.minImageSize = 200;
        BaseApplication.maxImageSize = 400;
        // Only the static limits change here, and the preview at once counts as stale, so
        // needsPreviewUpdate compares against the current settings rather than those in force at
        // load time.
        assertTrue(identity.needsPreviewUpdate());

        // reload drops both the loaded image and the result.
        identity.reload();
        assertFalse(identity.isImageLoaded());
        assertFalse(identity.hasResult());
    }

    @Test
    public void aStoredCropAppliesOnlyWhileItsCornersFitTheImage() throws Exception {
        File file = page(300, 200);
        CropData stored = new CropData(300, 200);
        // The stored corners cut a 100 by 50 rectangle.
        stored.corners = new Corners(new Point[]{new Point(10, 10), new Point(110, 10), new Point(110, 60), new Point(10, 60)});
        stored.flags = CropData.FLAG_CROP;
        stored.orientation = 90;
        ImageStats.saveCropData(app, stored, file.getPath());
        load(file);
        // With orientation 90 the 100 by 50 cut comes out as 50 wide and 100 high.
        assertEquals(50, identity.getResult().getWidth());
        assertEquals(100, identity.getResult().getHeight());
        // The stored crop fits the 300 by 200 image, so the asked FLAG_CROP is kept.
        assertEquals(CropData.FLAG_CROP, identity.resolveFlags(app, file.getPath(), CropData.FLAG_CROP));

        // Corners of a 600 by 400 image no longer fit. resolveFlags re-reads the store and drops
        // the flag to 0 without a new load.
        stored.corners = new CropData(600, 400).fullImage();
        ImageStats.saveCropData(app, stored, file.getPath());
        assertEquals(0, identity.resolveFlags(app, file.getPath(), CropData.FLAG_CROP));
    }
}
