/*
 * Robolectric tests of the page-browse screen over a three-page document named Receipt: the timing
 * of the page tip, sharing and saving the pages as one PDF or as one tall JPEG, and an image save
 * whose output write fails. setUp calls forgetShareRoots, writes the document, places a 40 by 60
 * PNG as page 1's processed image and launches with the page list from ImageStats. Share tests
 * read the sent file back from disk, and save tests wait for the toast shown when progress ends.
 */
package com.alvizo.cropdemo.activity;

import static com.alvizo.cropdemo.PageFiles.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.alvizo.cropdemo.R;
import com.alvizo.cropdemo.application.BaseApplication;
import com.alvizo.cropdemo.fragment.PDFBrowseFragment;

import common.image.base.core.stats.ImageStats;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PDFBrowseActivityTest {
    private PDFBrowseActivity activity;
    private PDFBrowseFragment fragment;

    @Before
    public void setUp() throws Exception {
        forgetShareRoots();
        File doc = document(new File(BaseApplication.documentDir), "Receipt", 3);
        image(new File(doc, "p1.jpg_thumbnail"), "png", 40, 60);
        Intent intent = PDFBrowseActivity.newIntent(RuntimeEnvironment.getApplication(), ImageStats.listPages(doc.getPath()), 0, "Receipt", 5L);
        activity = Robolectric.buildActivity(PDFBrowseActivity.class, intent).setup().get();
        // The browse fragment is found by its tag once setup has committed it.
        fragment = (PDFBrowseFragment) activity.getSupportFragmentManager().findFragmentByTag(PDFBrowseFragment.TAG);
    }

    @Test
    public void listsThePagesWithAPageTipThatHidesTwoSecondsAfterOpeningOrScrolling() {
        assertEquals(3, fragment.recyclerView.getAdapter().getItemCount());
        assertEquals("1 / 3", fragment.pageTipView.getText().toString());
        assertEquals(View.VISIBLE, fragment.pageTipView.getVisibility());
        // The tip shows at opening and is hidden after 2100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(View.INVISIBLE, fragment.pageTipView.getVisibility());
        PDFBrowseFragment.showPageTip(fragment, 2);
        // showPageTip takes a zero-based index, so index 2 shows "3 / 3".
        assertEquals("3 / 3", fragment.pageTipView.getText().toString());
        PDFBrowseFragment.hideTipLater(fragment);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        // At 1900 ms the tip is still visible and at 2100 ms it is hidden, so the hide delay lies
        // between the two.
        assertEquals(View.VISIBLE, fragment.pageTipView.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.INVISIBLE, fragment.pageTipView.getVisibility());
    }

    @Test
    public void sharesAndSavesThePagesAsOnePdf() throws Exception {
        fragment.sharePdfView.performClick();
        File pdf = new File(BaseApplication.saveDirectory, "Receipt.pdf");
        // The PDF is named after the title and written into the save directory.
        assertEquals(pdf, fileOf(shared().getParcelableExtra(Intent.EXTRA_STREAM)));
        assertEquals(3, pdfPages(pdf));
        // Deleting the shared file makes the save step write it again, which pdfPages then proves.
        assertTrue(pdf.delete());
        fragment.savePdfView.performClick();
        assertEquals(activity.getString(R.string.a_msg_dlg_save_ocr_text, BaseApplication.saveDirectory), toastAfterProgress());
        assertEquals(3, pdfPages(pdf));
    }

    @Test
    public void sharesAndSavesThePagesAsOneTallJpeg() throws Exception {
        fragment.shareImageView.performClick();
        Intent send = shared();
        File jpeg = new File(BaseApplication.saveDirectory, "Receipt.jpg");
        assertEquals(jpeg, fileOf(send.getParcelableExtra(Intent.EXTRA_STREAM)));
        assertEquals("image/*", send.getType());
        try (FileInputStream in = new FileInputStream(jpeg)) {
            // The first two bytes are read big-endian and must be 0xFFD8, the JPEG start marker.
            assertEquals(0xFFD8, in.read() << 8 | in.read());
        }
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Decoding with inJustDecodeBounds fills only outWidth and outHeight, without loading
        // pixels.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(jpeg.getPath(), size);
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        assertEquals(width, size.outWidth);
        // Each page is scaled to the screen width, and its height is rounded down on its own
        // before being multiplied by three. For instance, a width of 320 with page sizes 100 wide
        // and 150 high gives 480 per page and 1440 in all.
        assertEquals(3 * (width * BaseApplication.pageHeight / BaseApplication.pageWidth), size.outHeight);
        waitFor(com.alvizo.cropdemo.PageFiles::progressGone);
        // The file is deleted only after the share's progress has ended, so the save must write it
        // again.
        assertTrue(jpeg.delete());
        fragment.saveImageView.performClick();
        assertEquals(activity.getString(R.string.a_msg_dlg_save_ocr_text, BaseApplication.saveDirectory), toastAfterProgress());
        assertTrue(jpeg.exists());
        // Across the share and the save, exactly two media-scan broadcasts name this file.
        assertEquals(2, shadowOf(activity.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "android.intent.action.MEDIA_SCANNER_SCAN_FILE".equals(i.getAction())
                        && Uri.fromFile(jpeg).equals(i.getData())).count());
    }

    @Test
    public void aFailedImageSaveClosesTheFileEndsTheProgressAndSharesNothing() throws Exception {
        File jpeg = new File(BaseApplication.saveDirectory, "Receipt.jpg");
        jpeg.getParentFile().mkdirs();
        // The output name links to /dev/full, where every write fails for lack of space, so both
        // image actions hit a write error.
        Files.createSymbolicLink(jpeg.toPath(), Paths.get("/dev/full"));
        for (View button : new View[] {fragment.saveImageView, fragment.shareImageView}) {
            button.performClick();
            waitFor(com.alvizo.cropdemo.PageFiles::progressGone);
        }
        // A failed write shows no toast and starts no share activity.
        assertNull(toast());
        assertNull(shadowOf(activity.getApplication()).peekNextStartedActivity());
        // No descriptor still open in this process resolves to /dev/full, which shows the failed
        // output stream was closed.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertNotEquals("/dev/full", fd.getCanonicalPath());
        }
    }
}
