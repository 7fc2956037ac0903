/*
 * Builds ACTION_SEND and ACTION_SEND_MULTIPLE intents carrying content Uris from the FileProvider
 * authority "<package name>.fileprovider". Each one is started through a chooser that grants read
 * access to the files. The image share expands every path into its pages and sends each page's
 * shown image.
 */
package com.scanner.app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.alvizo.cropdemo.mode.Document;

import common.image.base.core.stats.ImageStats;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Share intents for PDFs and page images, through the app's FileProvider. */
public final class ShareUtils {
    private ShareUtils() {
    }

    private static Uri uriOf(Context context, File file) {
        // FileProvider throws IllegalArgumentException for a file outside the paths configured for
        // this authority.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    private static void startChooser(Context context, Intent intent) {
        // The read grant is set on both the inner intent and the chooser so the chosen app can
        // open the Uris.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, null);
        // FLAG_ACTIVITY_NEW_TASK allows the chooser to be started from a Context that is not an
        // Activity.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(chooser);
    }

    public static void share(Context context, String path, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, uriOf(context, new File(path)));
        startChooser(context, intent);
    }

    /** Shares the page images of a document, or one page. */
    public static void shareImages(Context context, String path) {
        shareImages(context, Collections.singletonList(path));
    }

    /** Shares the page images of every document or page in {@code paths}. */
    public static void shareImages(Context context, List<String> paths) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (String path : paths) {
            // A document path expands to all its pages, and a page path to that one page.
            for (Document page : ImageStats.listPages(path)) {
                // imageOf sends the processed "_thumbnail" copy when one exists, else the original
                // page file.
                uris.add(uriOf(context, ImageStats.imageOf(page.path)));
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        startChooser(context, intent);
    }
}
