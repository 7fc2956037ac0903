/*
 * Static helpers over the scan directory tree and the default SharedPreferences. Folders,
 * documents and pages are found by walking directories and turned into Document entries. Every
 * list is sorted by the "sort_type" read at the moment of sorting. listPages prefers the records
 * that DocumentDatabase holds for the directory, keyed by absolute path. Per-page settings use
 * keys made of the page path plus a suffix, so they belong to that exact path. One static field
 * holds the progress dialog shared by all callers. Copying and deleting recurse through whole
 * trees.
 */
package common.image.base.core.stats;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.alvizo.cropdemo.application.BaseApplication;
import com.alvizo.cropdemo.mode.Document;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;

import app.scan.main.processing.ImageProcessing;
import docscan.app.geometry.Corners;
import docscan.app.geometry.CropData;
import docscan.app.main.database.DocumentDatabase;

import net.fenvaro.android.xmlparser.application.AbstractApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The app's storage: folders (directories of documents), documents (directories of page images) and pages,
 * listed in the stored sort order; the per-page and list settings; one progress dialog at a time.
 */
public final class ImageStats {
    /**
     * A page "p.jpg" has its processed copy in "p.jpg_thumbnail". isPage never counts such files,
     * and the suffix is also part of the profile key.
     */
    public static final String THUMBNAIL_SUFFIX = "_thumbnail";
    /**
     * Shared by every showProgress and hideProgress call, wherever they come from.
     */
    private static ProgressDialog progressDialog;

    private ImageStats() {
    }

    /**
     * All settings share one preferences file, so the key prefixes and suffixes used below keep
     * them apart.
     */
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    // ---- settings

    public static boolean isPromotionEnabled(Context context) {
        // True when the key was never written.
        return prefs(context).getBoolean("promotion_enabled", true);
    }

    /** 0 = large, 1 = medium, 2 = small images. */
    public static int getImageQuality(Context context) {
        // Starts at 0 (large) until setImageQuality writes a value.
        return prefs(context).getInt("image_quality", 0);
    }

    public static void setImageQuality(Context context, int quality) {
        prefs(context).edit().putInt("image_quality", quality).apply();
    }

    public static boolean isMainListMode(Context context) {
        // Both list-mode flags read true until something stores them.
        return prefs(context).getBoolean("main_list_type", true);
    }

    public static boolean isFolderListMode(Context context) {
        return prefs(context).getBoolean("folder_list_type", true);
    }

    /** 0 = name, 1 = size, 2 = date created, 3 = time modified. */
    public static void setSortType(Context context, int sortType) {
        // sort() reads this key on each call, so the next listing uses the new order; apply
        // updates the in-memory value at once and writes the file in the background.
        prefs(context).edit().putInt("sort_type", sortType).apply();
    }

    // ---- per-page settings, keyed by the page path

    public static void saveProfile(Context context, String path, int profile) {
        // For the page "/d/p.jpg" the key is "/d/p.jpg_thumbnail_ProcessingProfile"; getProfile
        // must build the same key.
        prefs(context).edit().putInt(path + THUMBNAIL_SUFFIX + "_ProcessingProfile", profile).apply();
    }

    /** The stored processing profile of a page; the default one (enhanced) when none is stored. */
    public static int getProfile(Context context, String path) {
        return prefs(context).getInt(path + THUMBNAIL_SUFFIX + "_ProcessingProfile", ImageProcessing.DEFAULT_PROFILE);
    }

    public static void saveOrientation(Context context, String path, int orientation) {
        // saveCropData writes this same "_orientation" key, so whichever call comes last wins.
        prefs(context).edit().putInt(path + "_orientation", orientation).apply();
    }

    public static int getThumbVersion(Context context, String path) {
        // 0 until a version is stored for the path.
        return prefs(context).getInt(path + "_thumbVersion", 0);
    }

    public static void setThumbVersion(Context context, String path, int version) {
        prefs(context).edit().putInt(path + "_thumbVersion", version).apply();
    }

    public static int getProcessingCount(Context context, String path) {
        // 0 until a count is stored for the path.
        return prefs(context).getInt(path + "_processingCount", 0);
    }

    public static void setProcessingCount(Context context, String path, int count) {
        prefs(context).edit().putInt(path + "_processingCount", count).apply();
    }

    /** -1 when no orientation is stored for the page. */
    public static int getOrientation(Context context, String path) {
        return prefs(context).getInt(path + "_orientation", -1);
    }

    public static void saveCropData(Context context, CropData cropData, String path) {
        // Orientation and flags are written every time.
        SharedPreferences.Editor editor = prefs(context).edit().putInt(path + "_orientation", cropData.orientation)
                .putInt(path + "_cropFlags", cropData.flags);
        if (cropData.corners != null) {
            // Corners are written only when present, so a null corners value leaves any earlier
            // stored corners in place.
            editor.putString(path + "_corners", cropData.corners.encode());
        }
        editor.apply();
    }

    /** The page corners in the image's own pixels, or null when none are stored. */
    @Nullable
    public static Corners getCorners(Context context, String path) {
        return Corners.decode(prefs(context).getString(path + "_corners", null));
    }

    public static int getFlags(Context context, String path) {
        // 0 when no flags are stored.
        return prefs(context).getInt(path + "_cropFlags", 0);
    }

    // ---- progress dialog

    public static void showProgress(Context context) {
        // Closes the previous dialog first, so the field never loses track of one that is still
        // open.
        hideProgress();
        progressDialog = new ProgressDialog(context);
        // Not cancelable: only hideProgress closes it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void hideProgress() {
        // The field is cleared at once, and the posted task dismisses only the captured dialog. A
        // showProgress call that runs before the post therefore keeps its new dialog.
        final ProgressDialog dialog = progressDialog;
        progressDialog = null;
        if (dialog != null) {
            // Posted to the main looper so this method may be called from a worker thread, such as
            // an export callback.
            new Handler(Looper.getMainLooper()).post(() -> {
                // A dialog that was already dismissed is left alone.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            });
        }
    }

    // ---- listing

    /** A page file: an image inside a document directory, not a processed copy. */
    public static boolean isPage(File file) {
        // For example, "a.jpg" counts, while "a.jpg_thumbnail", ".nomedia" and any directory do
        // not.
        return file.isFile() && !file.getName().endsWith(THUMBNAIL_SUFFIX) && !file.getName().startsWith(".");
    }

    /** The image that shows a page: its processed copy when there is one. */
    public static File imageOf(String pagePath) {
        File thumbnail = new File(pagePath + THUMBNAIL_SUFFIX);
        // The fallback is returned even if the page file itself does not exist.
        return thumbnail.exists() ? thumbnail : new File(pagePath);
    }

    private static File[] children(File dir) {
        // listFiles returns null for a non-directory or an I/O error; an empty array lets every
        // loop simply run zero times.
        File[] files = dir.listFiles();
        return files == null ? new File[0] : files;
    }

    /**
     * Latest time of the directory and its direct children only; deeper files are not looked at.
     */
    private static long newest(File dir) {
        long time = dir.lastModified();
        for (File file : children(dir)) {
            time = Math.max(time, file.lastModified());
        }
        return time;
    }

    private static Document entry(File dir, int count, String thumbnail) {
        // createTime is the directory's lastModified, and editCount starts at 0.
        return new Document(dir.getName(), count, dir.getAbsolutePath(), dir.lastModified(), newest(dir), thumbnail, 0);
    }

    private static int pageCount(File dir) {
        int count = 0;
        for (File file : children(dir)) {
            if (isPage(file)) {
                count++;
            }
        }
        return count;
    }

    /**
     * For a directory this is its own length plus every descendant's size, walked recursively.
     */
    private static long size(File file) {
        long size = file.length();
        if (file.isDirectory()) {
            for (File child : children(file)) {
                size += size(child);
            }
        }
        return size;
    }

    /**
     * Sorts the given list in place and returns it. Case 1 puts the largest first, cases 2 and 3
     * the newest first, and 0 or any other value sorts by name, A to Z, ignoring case.
     */
    private static <T extends List<Document>> T sort(T list) {
        Comparator<Document> comparator;
        switch (prefs(AbstractApplication.getApplication()).getInt("sort_type", 0)) {
            case 1:
                // Both sizes are recomputed on every comparison, walking whole directory trees
                // each time.
                comparator = (a, b) -> Long.compare(size(new File(b.path)), size(new File(a.path)));
                break;
            case 2:
                comparator = (a, b) -> Long.compare(b.createTime, a.createTime);
                break;
            case 3:
                comparator = (a, b) -> Long.compare(b.modifyTime, a.modifyTime);
                break;
            default:
                // For example, "b", "A", "c" sort as A, b, c because both titles are lower-cased
                // with the root locale.
                comparator = (a, b) -> a.title.toLowerCase(Locale.ROOT).compareTo(b.title.toLowerCase(Locale.ROOT));
        }
        Collections.sort(list, comparator);
        return list;
    }

    /** The folders under {@code rootDir}, each counting its documents. */
    public static List<Document> loadFolders(Context context, String rootDir) {
        List<Document> folders = new ArrayList<>();
        // Only direct subdirectories count as documents; plain files in a folder are skipped.
        for (File dir : children(new File(rootDir))) {
            if (dir.isDirectory()) {
                int count = 0;
                for (File child : children(dir)) {
                    if (child.isDirectory()) {
                        count++;
                    }
                }
                // Folder entries have no thumbnail; loadImage then finds no pages and shows the
                // placeholder.
                folders.add(entry(dir, count, null));
            }
        }
        return sort(folders);
    }

    /** The folders under {@code rootDir} except {@code excludedDir}. */
    public static List<Document> loadFoldersExcluding(Context context, String rootDir, String excludedDir) {
        List<Document> folders = loadFolders(context, rootDir);
        // Compared as absolute paths, so a relative excludedDir still matches.
        String excluded = new File(excludedDir).getAbsolutePath();
        // Walks backwards so that removing index i does not shift entries not yet checked.
        for (int i = folders.size() - 1; i >= 0; i--) {
            if (folders.get(i).path.equals(excluded)) {
                folders.remove(i);
            }
        }
        return folders;
    }

    /** The documents directly in {@code folder}, each counting its pages. */
    public static List<Document> listDocuments(Context context, String folder) {
        return sort(documentsIn(new File(folder)));
    }

    private static List<Document> documentsIn(File folder) {
        List<Document> documents = new ArrayList<>();
        for (File dir : children(folder)) {
            if (dir.isDirectory()) {
                // The full page list is read for each document, giving both its count and its
                // cover, which is the first page in the current sort order.
                List<Document> pages = listPages(dir.getAbsolutePath());
                documents.add(entry(dir, pages.size(), pages.isEmpty() ? null : pages.get(0).path));
            }
        }
        return documents;
    }

    /** The documents under a root: in the folders when it is the folder root, else directly in it. */
    private static List<Document> documentsUnder(String root) {
        File rootDir = new File(root);
        // Only the folder root, compared by absolute path, is walked two levels deep; any other
        // root is treated as a single folder of documents.
        if (!rootDir.getAbsolutePath().equals(new File(BaseApplication.folderDir).getAbsolutePath())) {
            return documentsIn(rootDir);
        }
        List<Document> documents = new ArrayList<>();
        for (File folder : children(rootDir)) {
            if (folder.isDirectory()) {
                documents.addAll(documentsIn(folder));
            }
        }
        return documents;
    }

    /** The documents under every root, except those in {@code excludedDir}'s place. */
    public static List<Document> listDocumentsIn(String[] roots, String excludedDir) {
        List<Document> documents = new ArrayList<>();
        // With a null excludedDir, equals(null) is always false, so nothing is excluded.
        String excluded = excludedDir == null ? null : new File(excludedDir).getAbsolutePath();
        for (String root : roots) {
            for (Document document : documentsUnder(root)) {
                // Only a document whose path equals excludedDir exactly is skipped; documents
                // inside it are not.
                if (!document.path.equals(excluded)) {
                    documents.add(document);
                }
            }
        }
        // The merged list from all roots is sorted as one.
        return sort(documents);
    }

    /** The documents under every root whose name holds {@code query}, case ignored. */
    public static List<Document> searchDocuments(String[] roots, String query) {
        List<Document> documents = new ArrayList<>();
        // An empty query matches every document, since every string contains the empty string.
        String needle = query.toLowerCase(Locale.ROOT);
        for (String root : roots) {
            for (Document document : documentsUnder(root)) {
                if (document.title.toLowerCase(Locale.ROOT).contains(needle)) {
                    documents.add(document);
                }
            }
        }
        return sort(documents);
    }

    /** The pages of a document, or the page itself when {@code path} is a page file. */
    public static ArrayList<Document> listPages(String path) {
        ArrayList<Document> pages = new ArrayList<>();
        File file = new File(path);
        // A page path gives a one-item array; a path that does not exist also gives one item,
        // which isPage rejects, so the result is empty.
        File[] files = file.isDirectory() ? children(file) : new File[]{file};
        // Records are looked up for the directory, or for the page's parent directory;
        // getAbsoluteFile keeps getParentFile from returning null for a bare file name.
        Map<String, Document> records = DocumentDatabase.getInstance(AbstractApplication.getApplication())
                .findIn(file.isDirectory() ? file : file.getAbsoluteFile().getParentFile());
        for (File page : files) {
            if (isPage(page)) {
                // Records are keyed by absolute path; a stored record is used as it is, in place
                // of the fallback entry.
                Document record = records.get(page.getAbsolutePath());
                // Fallback entry: the file name as title, a count of 1, lastModified as both
                // times, no thumbnail and an editCount of 0.
                pages.add(record != null ? record : new Document(page.getName(), 1, page.getAbsolutePath(), page.lastModified(), page.lastModified(), null, 0));
            }
        }
        return sort(pages);
    }

    // ---- file operations

    /** Copies a document or folder to {@code destPath}, which must not exist yet. */
    public static boolean copyFolder(String srcPath, String destPath) {
        File dest = new File(destPath);
        // An existing destination is refused, so nothing is ever overwritten; callers must choose
        // a free name first.
        if (dest.exists()) {
            return false;
        }
        try {
            copy(new File(srcPath), dest);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static void copy(File src, File dest) throws IOException {
        if (src.isDirectory()) {
            // mkdirs also returns false when the directory already exists, so copying into an
            // existing directory fails.
            if (!dest.mkdirs()) {
                throw new IOException("Cannot create " + dest);
            }
            for (File child : children(src)) {
                copy(child, new File(dest, child.getName()));
            }
            return;
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int count;
            // read returns -1 at end of file, which ends the loop.
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        }
    }

    /** Deletes a file or a directory with all it holds. */
    public static boolean deleteFolder(String path) {
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        // Children go first because File.delete fails on a non-empty directory; failures on
        // children are ignored, and the result is only that of the top-level delete.
        for (File child : file.isDirectory() ? children(file) : new File[0]) {
            delete(child);
        }
        return file.delete();
    }

    // ---- images

    /** Loads what shows an entry (a page's image, or a document's first page) into the view. */
    public static void loadImage(Context context, Document document, ImageView view, @Nullable Drawable placeholder, int width, int height) {
        // A document entry's thumbnail is the path of its first page; a folder entry has none, so
        // its directory path is used.
        String page = document.thumbnail != null ? document.thumbnail : document.path;
        // A directory is resolved to its first page; a folder holds only directories, so it
        // resolves to null and gets the placeholder.
        if (new File(page).isDirectory()) {
            List<Document> pages = listPages(page);
            page = pages.isEmpty() ? null : pages.get(0).path;
        }
        if (page == null) {
            view.setImageDrawable(placeholder);
            return;
        }
        File image = imageOf(page);
        // The lastModified signature makes Glide treat a rewritten file as new instead of reusing
        // its cache; override loads the image at the given size.
        Glide.with(context).load(image).placeholder(placeholder).override(width, height)
                .signature(new ObjectKey(image.lastModified())).into(view);
    }

    /** Loads a page's processed image into the view and hides the progress bar when it is shown. */
    public static void showThumbnail(Context context, Document document, ImageView view, final ProgressBar progressBar) {
        File image = imageOf(document.path);
        // The signature also includes the file length, so a rewrite that keeps the same modified
        // time but changes the size still gets a new cache key.
        Glide.with(context).load(image).signature(new ObjectKey(image.lastModified() + "_" + image.length()))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        // Returning false lets Glide go on with its own failure handling for the
                        // view.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        // Returning false lets Glide set the loaded image on the view itself.
                        return false;
                    }
                }).into(view);
    }
}
