/*
 * Routes the document picker's header clicks and overflow menu to static actions of
 * MoveCopyDocumentFragment. Back ends the hosting activity. More builds a popup, stores it on the
 * fragment and registers this same object for its items, so onMenuItemClick only sees items of
 * that menu.
 */
package crop.demo.app.listener;

import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import com.alvizo.cropdemo.R;
import com.alvizo.cropdemo.fragment.MoveCopyDocumentFragment;

/** Back and the overflow menu (create document, list/grid, sort) of the document picker. */
public class DocumentClickListener implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
    public final MoveCopyDocumentFragment fragment;

    public DocumentClickListener(MoveCopyDocumentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_back) {
            MoveCopyDocumentFragment.finishParentActivity(fragment);
        } else if (view.getId() == R.id.iv_more) {
            // A new menu is built on every click and stored on the fragment, replacing any earlier
            // one.
            fragment.popupMenu = new PopupMenu(view.getContext(), view);
            fragment.forceShowPopupIcons();
            fragment.popupMenu.getMenuInflater().inflate(R.menu.move_copy_menu, fragment.popupMenu.getMenu());
            // Registering this object is what sends the chosen item to onMenuItemClick below.
            fragment.popupMenu.setOnMenuItemClickListener(this);
            fragment.popupMenu.show();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_create_folder) {
            MoveCopyDocumentFragment.openCreateFolderDialog(fragment);
        } else if (id == R.id.menu_list_type) {
            MoveCopyDocumentFragment.toggleDocumentListType(fragment);
        } else if (id == R.id.menu_sort_name) {
            MoveCopyDocumentFragment.sortDocumentsByName(fragment);
        } else if (id == R.id.menu_sort_size) {
            MoveCopyDocumentFragment.sortDocumentsBySize(fragment);
        } else if (id == R.id.menu_sort_date) {
            MoveCopyDocumentFragment.sortDocumentsByDate(fragment);
        } else if (id == R.id.menu_sort_time) {
            MoveCopyDocumentFragment.sortDocumentsByTime(fragment);
        } else {
            // Unknown ids are left unconsumed so that other handlers of the menu can act on them.
            return false;
        }
        return true;
    }
}
