/*
 * Robolectric tests, run with native graphics, that drive the page editor over a two-page scan
 * folder built from camera frames. Each test waits for the page images that are written in the
 * background, clicks toolbar views by id, and checks the decoded pixels, stored preferences and
 * flags, and started intents that result. setUp writes the frames and launches the activity again
 * for every test. Helpers poll for complete files, idle the main looper after each click, and open
 * the crop screen only once the first page exists. drag turns image-pixel points into view touches
 * by fitting the shown image into the view and centring it.
 */
package com.alvizo.cropdemo.activity;

import static com.alvizo.cropdemo.PageFiles.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alvizo.cropdemo.CropImageView;
import com.alvizo.cropdemo.R;
import com.alvizo.cropdemo.application.BaseApplication;
import com.alvizo.cropdemo.camera.ScannerActivity;
import com.alvizo.cropdemo.fragment.CropFragment;
import com.alvizo.cropdemo.fragment.DocumentViewFragment;
import com.alvizo.cropdemo.fragment.ImageDetailFragment;
import com.alvizo.cropdemo.mode.Document;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import camera.device.FrameSource;
import common.image.base.core.stats.ImageStats;
import docscan.app.geometry.CropData;

/**
 * Native graphics mode makes Bitmap decoding and pixel reads produce real values, which the colour
 * assertions below depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditImageActivityTest {
    private File folder;
    /**
     * pages and uris are parallel lists: index i of each describes the same page file, and both
     * are filled in setUp.
     */
    private final ArrayList<Document> pages = new ArrayList<>();
    private final ArrayList<Uri> uris = new ArrayList<>();
    private EditImageActivity activity;

    /** A document of two camera frames. */
    @Before
    public void setUp() throws Exception {
        folder = new File(BaseApplication.documentDir, "Scan_1");
        // mkdirs returns false when the folder already exists, so setUp fails unless the document
        // directory starts without Scan_1.
        assertTrue(folder.mkdirs());
        for (int i = 1; i <= 2; i++) {
            File file = new File(folder, "p" + i + ".ing");
            try (OutputStream out = new FileOutputStream(file)) {
                // Each page is one captured camera frame saved as a quality-95 JPEG under the odd
                // ".ing" name.
                FrameSource.open(null, 0).capture().compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
            pages.add(new Document(file.getName(), 1, file.getPath(), i, i, null, 0));
            uris.add(Uri.fromFile(file));
        }
        Intent intent = EditImageActivity.newIntent(RuntimeEnvironment.getApplication(), pages, uris, folder.getPath(), 0, 0);
        // setup() takes the activity through create, start and resume, so its views exist when the
        // tests look them up.
        activity = Robolectric.buildActivity(EditImageActivity.class, intent).setup().get();
    }

    public static Bitmap decode(File file) throws Exception {
        try (InputStream in = new FileInputStream(file)) {
            // BitmapFactory returns null for data it cannot decode, so callers may get null for a
            // half-written file.
            return BitmapFactory.decodeStream(in);
        }
    }

    private File thumbnail(int page) {
        // A page's processed image sits next to the page file, at its path plus "_thumbnail".
        return new File(pages.get(page).path + "_thumbnail");
    }

    /** Whether the page's processed image is written to its end (a JPEG ends with its end marker). */
    private boolean written(int page) {
        // A missing file, or one shorter than two bytes (which makes the seek negative), raises
        // IOException and yields false, so this can be polled while the file is still being
        // written.
        try (RandomAccessFile file = new RandomAccessFile(thumbnail(page), "r")) {
            file.seek(file.length() - 2);
            return file.readUnsignedShort() == 0xFFD9;
        } catch (IOException e) {
            return false;
        }
    }

    private void idle() {
        // Runs every task queued on the main looper, so work posted by click handlers or page
        // changes has finished before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private ImageDetailFragment page() {
        return activity.getEditFragment().adapter.getCurrentFragment();
    }

    private CropFragment openCrop() throws Exception {
        // The crop screen is opened only after page 0's image is complete; otherwise the crop
        // could start from a partly written file.
        waitFor(() -> written(0));
        click(R.id.tv_crop);
        // The lookup relies on click having idled the looper, which commits the fragment
        // transaction.
        CropFragment crop = (CropFragment) activity.getSupportFragmentManager().findFragmentByTag(CropFragment.TAG);
        waitFor(() -> crop.cropView.getCropData() != null && crop.progressBar.getVisibility() == View.GONE);
        return crop;
    }

    private static void assertNear(int expected, int actual, int tolerance) {
        // The tolerance is inclusive: expected 60 with actual 63 and tolerance 4 passes, while
        // actual 65 fails.
        assertTrue("expected " + expected + " but was " + actual, Math.abs(expected - actual) <= tolerance);
    }

    @Test
    public void showsEveryPageProcessed() throws Exception {
        waitFor(() -> written(0) && written(1));
        Bitmap shown = decode(thumbnail(0));
        // The processed page keeps the frame's 480 by 640 size, the same size the expanded crop
        // corner reports in a later test.
        assertEquals(480, shown.getWidth());
        assertEquals(640, shown.getHeight());
        // the default profile (enhanced) stretches the levels: the grey desk turns black, the paper white
        assertTrue(Color.red(shown.getPixel(10, 10)) < 0x18);
        assertTrue(Color.red(shown.getPixel(240, 95)) > 0xF8);
        assertEquals("1 / 2", ((TextView) activity.findViewById(R.id.tv_page_index)).getText().toString());
        assertTrue(activity.findViewById(R.id.tv_enhanced).isSelected());

        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1);
        // The pager's page change is handled through the looper, so the index label only reads "2
        // / 2" after idling.
        idle();
        assertEquals("2 / 2", ((TextView) activity.findViewById(R.id.tv_page_index)).getText().toString());
        assertEquals(pages.get(1).path, page().folderEntity.path);

        click(R.id.iv_share);
        // Share starts ShareActivity with the folder path and both page entries as extras.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(folder.getPath(), share.getStringExtra("folderPath"));
        assertEquals(2, share.getParcelableArrayListExtra("folderEntities").size());
    }

    @Test
    public void anotherProfileRendersThePageAgainAndIsKept() throws Exception {
        waitFor(() -> written(0));
        click(R.id.tv_grey);
        // The chosen profile is stored per page, under the page's thumbnail path plus
        // "_ThumbnailProfile"; grey is stored as 1.
        String key = pages.get(0).path + "_thumbnail_ProcessingProfile";
        waitFor(() -> PreferenceManager.getDefaultSharedPreferences(activity).getInt(key, -1) == 1);
        // The enhanced image had a desk pixel with red below 0x18. A red value above 0x20
        // therefore shows that the grey render has replaced the file, and red returns -1 while the
        // file is unreadable.
        waitFor(() -> red(thumbnail(0), 10, 10) > 0x20);
        int desk = decode(thumbnail(0)).getPixel(10, 10);
        assertNear(0x30, Color.red(desk), 6);
        // A desk pixel near 0x30 whose red and blue differ by at most 3 shows a neutral grey
        // instead of the stretched black.
        assertNear(Color.red(desk), Color.blue(desk), 3);
        assertTrue(activity.findViewById(R.id.tv_grey).isSelected());

        click(R.id.iv_ok);
        // Confirming finishes the editor with RESULT_OK.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /** The red level of a pixel of the image file, or -1 while it cannot be read. */
    private static int red(File file, int x, int y) {
        try {
            Bitmap bitmap = decode(file);
            // Coordinates outside the decoded image return -1 instead of throwing, so a smaller
            // intermediate file cannot end the wait.
            return bitmap != null && x < bitmap.getWidth() && y < bitmap.getHeight() ? Color.red(bitmap.getPixel(x, y)) : -1;
        } catch (Exception e) {
            return -1;
        }
    }

    @Test
    public void cropTurnedPageIsWrittenUprightAndTheEditorReturns() throws Exception {
        CropFragment crop = openCrop();
        assertEquals(activity.getString(R.string.btn_scan_bound_title), ((TextView) activity.findViewById(R.id.tv_title)).getText());
        // the sheet of the camera frame is found
        Point[] found = crop.identity.getCropData().corners.points;
        for (int i = 0; i < 4; i++) {
            // SHEET stores the corners as interleaved x, y pairs, so corner i is at indices 2i and
            // 2i+1.
            assertNear(FrameSource.SHEET[2 * i], found[i].x, 4);
            assertNear(FrameSource.SHEET[2 * i + 1], found[i].y, 4);
        }
        crop.getView().findViewById(R.id.tv_rotate_right).performClick();
        // Rotating right once gives an orientation of 90.
        assertEquals(90, crop.cropView.getCropData().orientation);
        // the shown corners follow the turn: the sheet's bottom-left shows top-left
        assertNear(60, crop.cropView.corners.points[3].x, 4);
        assertNear(40, crop.cropView.corners.points[3].y, 4);
        // The time is taken before saving, so the later check can show the image file was
        // rewritten.
        long before = thumbnail(0).lastModified();

        click(R.id.iv_ok);
        // Saving runs in the background; the crop fragment's removal marks its end.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(CropFragment.TAG) == null);
        assertFalse(activity.cropMode);
        Bitmap page = decode(thumbnail(0));
        // The turned crop is wider than tall, about 530 by 400.
        assertNear(530, page.getWidth(), 6);
        assertNear(400, page.getHeight(), 6);
        // only paper is left: the corners are light, a text line (now upright) is dark
        assertTrue(Color.red(page.getPixel(3, 3)) > 0xC0);
        assertTrue(Color.red(page.getPixel(page.getWidth() - 4, page.getHeight() - 4)) > 0xC0);
        // the text lines of the sheet now run down the page
        int line = 10;
        // Scans row 100 to the right from x = 10 until the first pixel with red at most 0x40,
        // which is the left edge of a text line.
        while (line < page.getWidth() && Color.red(page.getPixel(line, 100)) > 0x40) {
            line++;
        }
        // Dark 4 px past that edge at row 140 and light 20 px past it at row 100 shows a narrow
        // line that runs vertically down the page.
        assertTrue(Color.red(page.getPixel(line + 4, 140)) < 0x40);
        assertTrue(Color.red(page.getPixel(line + 20, 100)) > 0xC0);
        // The crop is recorded for the page as FLAG_CROP with orientation 90.
        assertEquals(CropData.FLAG_CROP, ImageStats.getFlags(activity, pages.get(0).path));
        assertEquals(90, ImageStats.getOrientation(activity, pages.get(0).path));
        // The check uses >= because a rewrite within the file system's time resolution can keep
        // the same modification time.
        assertTrue(thumbnail(0).lastModified() >= before);

        // a new profile keeps the crop
        click(R.id.tv_grey);
        String key = pages.get(0).path + "_thumbnail_ProcessingProfile";
        waitFor(() -> PreferenceManager.getDefaultSharedPreferences(activity).getInt(key, -1) == 1);
        final int x = line + 4;
        // x sits on the text line that enhanced left below 0x40. Its red value rising above 0x18
        // marks the grey render, and a width still near 530 shows the crop was applied again.
        waitFor(() -> red(thumbnail(0), x, 140) > 0x18);
        assertNear(530, decode(thumbnail(0)).getWidth(), 6);
    }

    private void drag(CropImageView view, Point from, Point to) {
        CropData data = view.getCropData();
        // For example, with a 1000 by 1000 view and a 480 by 640 display, scale = min(2.083,
        // 1.5625) = 1.5625, dx = (1000 - 750) / 2 = 125 and dy = 0, so the image point (100, 120)
        // becomes the touch (281.25, 187.5).
        float scale = Math.min((float) view.getWidth() / data.displayWidth(data.orientation),
                (float) view.getHeight() / data.displayHeight(data.orientation));
        float dx = (view.getWidth() - data.displayWidth(data.orientation) * scale) / 2;
        float dy = (view.getHeight() - data.displayHeight(data.orientation) * scale) / 2;
        long now = SystemClock.uptimeMillis();
        // Down, move and up share one timestamp and go straight to the view, which makes a single
        // drag from the corner to the target.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, dx + from.x * scale, dy + from.y * scale, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, dx + to.x * scale, dy + to.y * scale, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, dx + to.x * scale, dy + to.y * scale, 0));
    }

    @Test
    public void cornersFollowTheFingerAndABadQuadIsNotSaved() throws Exception {
        CropFragment crop = openCrop();
        crop.getView().findViewById(R.id.tv_expand).performClick();
        // Expand sets the crop to the whole 480 by 640 frame, so corner 2 is its bottom-right
        // pixel.
        assertEquals(new Point(480, 640), crop.identity.getCropData().corners.points[2]);
        crop.getView().findViewById(R.id.tv_revert).performClick();
        // Revert returns to the detected sheet, whose corner 2 lies near x = 440.
        assertNear(440, crop.identity.getCropData().corners.points[2].x, 4);

        crop.getView().findViewById(R.id.tv_rotate_left).performClick();
        assertEquals(270, crop.identity.getCropData().orientation);
        // dragged on the turned image, kept in the image's own pixels
        drag(crop.cropView, crop.cropView.corners.points[0], new Point(100, 120));
        Point moved = crop.identity.getCropData().corners.points[0];
        // For a 270 turn the shown point (x, y) is stored as (480 - y, x): dragging to (100, 120)
        // stores (360, 100).
        assertEquals(new Point(480 - 120, 100), moved);

        // a corner inside the page makes no page: the save fails and the crop screen stays
        drag(crop.cropView, crop.cropView.corners.points[0], new Point(320, 240));
        // Corner 0 moved to (320, 240), inside the sheet, gives a shape the save rejects.
        click(R.id.iv_ok);
        waitFor(() -> !crop.saving);
        assertEquals(View.GONE, crop.progressBar.getVisibility());
        assertTrue(activity.cropMode);
        // Flags of 0 show that no crop was stored for the page.
        assertEquals(0, ImageStats.getFlags(activity, pages.get(0).path));

        // Back drops the crop: the page engine forgets the turn
        activity.onBackPressed();
        // Back removes the crop fragment, leaves crop mode and unloads the page processor's image.
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(CropFragment.TAG));
        assertFalse(activity.cropMode);
        assertFalse(page().processor.isImageLoaded());
    }

    @Test
    public void retakenPageReplacesTheOldOneUnderItsTitleAndPlace() throws Exception {
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1);
        waitFor(() -> written(1));
        File old = new File(pages.get(1).path);
        // The write-storage permission is granted before Retake, which then opens the scanner for
        // a result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(R.id.tv_retake);
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(EditImageActivity.REQUEST_RETAKE, scan.requestCode);
        assertEquals(ScannerActivity.class.getName(), scan.intent.getComponent().getClassName());

        // The scanner is run separately from the intent it was sent, and one capture finishes it
        // with the new file's path.
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class, scan.intent).setup().get();
        scanner.findViewById(R.id.iv_capture).performClick();
        assertTrue(scanner.isFinishing());
        Intent result = shadowOf(scanner).getResultIntent();
        String newPath = result.getStringExtra(ScannerActivity.EXTRA_PATH);
        // The capture is written into the same scan folder.
        assertEquals(folder.getPath(), new File(newPath).getParent());

        // Feeding the result back makes the editor replace page 1.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, result);
        idle();
        waitFor(() -> new File(newPath + "_thumbnail").exists());
        // Both the old page file and its processed image are deleted.
        assertFalse(old.exists());
        assertFalse(new File(old + "_thumbnail").exists());
        assertEquals(newPath, page().folderEntity.path);
        // the new capture keeps the page's title and place
        List<Document> listed = ImageStats.listPages(folder.getPath());
        // The listing keeps the titles p1.ing and p2.ing in order, while page 1 now points at the
        // new capture.
        assertArrayEquals(new String[]{"p1.ing", "p2.ing"}, listed.stream().map(d -> d.title).toArray());
        assertEquals(newPath, listed.get(1).path);
    }

    @Test
    public void viewerShowsPagesFullScreenWithTheirNumber() throws Exception {
        click(R.id.tv_view);
        DocumentViewFragment viewer = (DocumentViewFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(DocumentViewFragment.TAG);
        // The viewer opens on the current page and pages through both.
        assertEquals("1 / 2", viewer.tipView.getText().toString());
        assertEquals(2, viewer.viewPager.getAdapter().getCount());
        viewer.viewPager.setCurrentItem(1);
        assertEquals("2 / 2", viewer.tipView.getText().toString());
        assertEquals(View.VISIBLE, viewer.tipView.getVisibility());
        // 2100 ms passes the delay after which the page tip hides.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(View.INVISIBLE, viewer.tipView.getVisibility());
        activity.onBackPressed();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(DocumentViewFragment.TAG));
        // Back closes only the viewer fragment; the editor stays open.
        assertFalse(activity.isFinishing());
    }
}
