/*
 * One listener serves both the home screen's views and the items of every popup it opens,
 * switching on the view or menu item id. Most of the work is handed to static MainFragment
 * helpers. showMenu wires each new popup back to this listener, so items from the main, selection
 * and sort menus all reach onMenuItemClick. Any view id not matched before the final branch closes
 * the drawers and then runs the drawer entry, if it is one.
 */
package scanner.app.core.listener;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import com.alvizo.cropdemo.R;
import com.alvizo.cropdemo.fragment.MainFragment;

import common.image.base.core.stats.ImageStats;

/** The clicks of the home screen (title bar, option bar, camera button, drawer) and the items of its popup menus. */
public class MainClickListener implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
    public final MainFragment fragment;

    public MainClickListener(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_home) {
            MainFragment.openDrawerFor(fragment);
        } else if (id == R.id.iv_more) {
            // The overflow popup is kept on the fragment as editMenu; the selection popup is not
            // stored.
            fragment.editMenu = showMenu(view, R.menu.main_menu);
        } else if (id == R.id.iv_select_more) {
            showMenu(view, R.menu.main_select_menu);
        } else if (id == R.id.iv_search) {
            MainFragment.openSearch(fragment);
        } else if (id == R.id.iv_back || id == R.id.iv_cancel) {
            MainFragment.handleBackFor(fragment);
        } else if (id == R.id.option_move || id == R.id.iv_move) {
            // Each action has two ids, one on the option bar and one icon, and both go to the same
            // helper.
            MainFragment.moveSelected(fragment);
        } else if (id == R.id.option_copy || id == R.id.iv_copy) {
            MainFragment.copySelected(fragment);
        } else if (id == R.id.option_delete || id == R.id.iv_delete) {
            MainFragment.confirmDelete(fragment);
        } else if (id == R.id.iv_photo) {
            // The camera button only starts the storage permission request here.
            fragment.requestStoragePermission();
        } else if (id == R.id.iv_share) {
            // Share does nothing when nothing is selected.
            if (fragment.hasSelection()) {
                MainFragment.showShareMenuFor(fragment);
            }
        } else {
            // Reached for drawer entries and for any other unmatched id; the drawers close even
            // when no entry below matches.
            fragment.drawerLayout.closeDrawers();
            if (id == R.id.nav_share) {
                MainFragment.shareAppFor(fragment);
            } else if (id == R.id.nav_hot_app) {
                MainFragment.openMoreApps(fragment);
            } else if (id == R.id.nav_rate) {
                rateApp(view.getContext());
            } else if (id == R.id.nav_private) {
                MainFragment.openPrivacyFor(fragment);
            } else if (id == R.id.nav_quality) {
                MainFragment.showQualityDialog(fragment);
            }
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_create_folder) {
            MainFragment.openCreateFolder(fragment);
        } else if (id == R.id.menu_import) {
            MainFragment.pickImageFor(fragment);
        } else if (id == R.id.menu_select) {
            // Entering selection mode: the child fragments switch first, then the fragment's own
            // flag is set and the share and select-more icons are shown.
            MainFragment.toggleFragmentsSelectionMode(fragment);
            fragment.setSelectionMode(true);
            fragment.ivShare.setVisibility(View.VISIBLE);
            fragment.ivSelectMore.setVisibility(View.VISIBLE);
        } else if (id == R.id.menu_list_type) {
            MainFragment.toggleFragmentsListType(fragment);
        } else if (id == R.id.menu_sort) {
            // The sort popup is anchored on the overflow icon and kept on the fragment as
            // sortMenu.
            fragment.sortMenu = showMenu(fragment.ivMore, R.menu.main_sort_menu);
        } else if (id == R.id.menu_sort_name) {
            MainFragment.sortFragmentsByName(fragment);
        } else if (id == R.id.menu_sort_size) {
            MainFragment.sortFragmentsBySize(fragment);
        } else if (id == R.id.menu_sort_date) {
            MainFragment.sortFragmentsByDate(fragment);
        } else if (id == R.id.menu_sort_time) {
            MainFragment.sortFragmentsByTime(fragment);
        } else if (id == R.id.menu_share_pdf) {
            if (fragment.hasSelection()) {
                MainFragment.sharePdf(fragment);
            }
        } else if (id == R.id.menu_extract_text) {
            if (fragment.hasSelection()) {
                // The progress indicator is shown before extraction begins.
                ImageStats.showProgress(fragment.getContext());
                MainFragment.extractText(fragment);
            }
        } else {
            // Unknown ids return false, so the click is not reported as handled.
            return false;
        }
        return true;
    }

    private PopupMenu showMenu(View anchor, int menuRes) {
        PopupMenu menu = new PopupMenu(anchor.getContext(), anchor);
        // Icons are forced before inflating, then the listener is set and the popup shown. The
        // popup is returned so callers can keep it.
        fragment.forceShowIcons(menu);
        menu.getMenuInflater().inflate(menuRes, menu.getMenu());
        menu.setOnMenuItemClickListener(this);
        menu.show();
        return menu;
    }

    private static void rateApp(Context context) {
        try {
            // Tries the store app's market: scheme first. When no activity handles it, the web
            // store page for the same package is opened instead.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }
}
