/*
 * Extends the shared rename listener so that the page's processed image, kept at the page path
 * plus the thumbnail suffix, moves along with the page file, and so that the page list is reloaded
 * through Document2Fragment.
 */
package app.scanner.core.callback;

import android.content.Context;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.alvizo.cropdemo.fragment.Document2Fragment;
import com.alvizo.cropdemo.mode.Document;

import app.scan.core.listener.RenameClickListener;
import common.image.base.core.stats.ImageStats;
import scanner.app.core.util.FileUtils;

/** Renames a page file, and its processed image with it, then reloads the pages. */
public class RenameConfirmListener extends RenameClickListener {
    public RenameConfirmListener(Document2Fragment fragment, EditText editText, Document page, AlertDialog dialog, Context context) {
        super(fragment, editText, page, dialog, context);
    }

    @Override
    protected boolean rename(String newPath) {
        // Built before the base rename runs, so it comes from the page's path as it was before
        // renaming.
        String thumbnail = document.path + ImageStats.THUMBNAIL_SUFFIX;
        // If the page file could not be renamed, the processed image is left where it is.
        if (!super.rename(newPath)) {
            return false;
        }
        FileUtils.renameFile(thumbnail, newPath + ImageStats.THUMBNAIL_SUFFIX);
        return true;
    }

    @Override
    protected void reload() {
        ((Document2Fragment) fragment).reloadDocuments();
    }
}
