/*
 * Asks the platform media scanner to scan one file path, then broadcasts a scan-file intent
 * carrying the resulting uri and runs an optional callback.
 */
package ui.view;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

public final class MediaScanHelper {
  public static void scanFile(final Context context, String path,
      final Runnable runnable) {
    final String[] paths = new String[] {path};
    String[] contentType = null;

    MediaScannerConnection.scanFile(context, paths, contentType,
        (scannedPath, uri) -> {
      final Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
      intent.setData(uri);
      context.sendBroadcast(intent);
      // A null runnable is allowed; the broadcast still goes out before this check.
      if (runnable != null) {
        runnable.run();
      }
    });
  }
}
