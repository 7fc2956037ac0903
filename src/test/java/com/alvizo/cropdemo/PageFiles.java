package com.alvizo.cropdemo;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.tom_roush.pdfbox.pdmodel.PDDocument;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** Test support of the document screens: page images on disk, background work, popup menus, started intents, PDFs. */
public final class PageFiles {
    /** Forgets the FileProvider roots of an earlier test: they name that test's own data directory. */
    public static void forgetShareRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** A document directory {@code parent/name} of {@code pages} JPEG pages p1.jpg, p2.jpg, ... */
    public static File document(File parent, String name, int pages) throws Exception {
        File dir = new File(parent, name);
        assertTrue(dir.mkdirs());
        for (int i = 1; i <= pages; i++) {
            image(new File(dir, "p" + i + ".jpg"), "jpg", 40, 60);
        }
        return dir;
    }

    public static File image(File file, String format, int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        image.setRGB(width / 2, height / 2, 0xFF0000);
        assertTrue(ImageIO.write(image, format, file));
        return file;
    }

    /** Runs the main looper until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** Whether no progress dialog shows (ImageStats keeps it in a static field, which outlives a test). */
    public static boolean progressGone() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return !(dialog instanceof ProgressDialog) || !dialog.isShowing();
    }

    public static View item(RecyclerView list, int position) throws InterruptedException {
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = listIn(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /** Opens the item's popup menu (its iv_more) and picks a menu item; false when the menu does not show it. */
    public static boolean menu(RecyclerView list, int position, int id) throws InterruptedException {
        item(list, position).findViewById(R.id.iv_more).performClick();
        return pick(id);
    }

    /** Picks an item of the popup menu shown last; false when it does not show it. */
    public static boolean pick(int id) {
        ListView list = listIn(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == id) {
                return list.performItemClick(null, i, id);
            }
        }
        return false;
    }

    /** Answers the dialog shown last with its positive button. */
    public static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for a toast and for the progress dialog to go. */
    public static String toastAfterProgress() throws InterruptedException {
        waitFor(() -> toast() != null && progressGone());
        return toast();
    }

    public static Intent started() throws InterruptedException {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static Intent shared() throws InterruptedException {
        return started().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    public static File fileOf(Uri uri) {
        String path = uri.getPath();
        String root = path.substring(1, path.indexOf('/', 1));
        File base = root.equals("cache") ? RuntimeEnvironment.getApplication().getCacheDir()
                : RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        return new File(base, path.substring(root.length() + 2));
    }

    public static int pdfPages(File pdf) throws Exception {
        try (PDDocument document = PDDocument.load(pdf)) {
            return document.getNumberOfPages();
        }
    }
}
