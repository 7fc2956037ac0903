/*
 * Routes the folder picker's header clicks and overflow menu to static actions of
 * MoveCopyFileFragment, with the same layout as the document picker but folder operations. Back
 * ends the hosting activity. More inflates the shared move/copy menu into a new popup kept on the
 * fragment, and its items are handled here.
 */
package crop.demo.app.listener;

import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import com.alvizo.cropdemo.R;
import com.alvizo.cropdemo.fragment.MoveCopyFileFragment;

/** Back and the overflow menu (create folder, list/grid, sort) of the folder picker. */
public class FolderClickListener implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
    public final MoveCopyFileFragment fragment;

    public FolderClickListener(MoveCopyFileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_back) {
            MoveCopyFileFragment.finishParentActivity(fragment);
        } else if (view.getId() == R.id.iv_more) {
            fragment.popupMenu = new PopupMenu(view.getContext(), view);
            fragment.forceShowPopupIcons();
            // This is the same menu resource the document picker uses, so the item ids below match
            // the ones handled there.
            fragment.popupMenu.getMenuInflater().inflate(R.menu.move_copy_menu, fragment.popupMenu.getMenu());
            fragment.popupMenu.setOnMenuItemClickListener(this);
            fragment.popupMenu.show();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Each recognised item returns true to mark the click consumed, and any other id falls
        // through to false.
        int id = item.getItemId();
        if (id == R.id.menu_create_folder) {
            MoveCopyFileFragment.openCreateFolderDialog(fragment);
        } else if (id == R.id.menu_list_type) {
            MoveCopyFileFragment.toggleFolderListType(fragment);
        } else if (id == R.id.menu_sort_name) {
            MoveCopyFileFragment.sortFoldersByName(fragment);
        } else if (id == R.id.menu_sort_size) {
            MoveCopyFileFragment.sortFoldersBySize(fragment);
        } else if (id == R.id.menu_sort_date) {
            MoveCopyFileFragment.sortFoldersByDate(fragment);
        } else if (id == R.id.menu_sort_time) {
            MoveCopyFileFragment.sortFoldersByTime(fragment);
        } else {
            return false;
        }
        return true;
    }
}
