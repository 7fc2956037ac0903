/*
 * Answers one folder's popup menu. It keeps the fragment and the folder the menu was opened for
 * and hands rename or delete to the fragment's static dialog methods for that folder.
 */
package doc.scanner.app.listener;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.alvizo.cropdemo.R;
import com.alvizo.cropdemo.fragment.FolderFragment;
import com.alvizo.cropdemo.mode.Document;

/** The items of a folder's menu: rename or delete the folder. */
public class FolderMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    public final FolderFragment fragment;
    public final Document folder;

    public FolderMenuItemListener(FolderFragment fragment, Document folder) {
        this.fragment = fragment;
        this.folder = folder;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.folder_rename) {
            FolderFragment.showRenameDialog(fragment, folder);
        } else if (item.getItemId() == R.id.folder_delete) {
            FolderFragment.showDeleteDialog(fragment, folder);
        } else {
            // Ids other than rename and delete are reported as not handled.
            return false;
        }
        return true;
    }
}
