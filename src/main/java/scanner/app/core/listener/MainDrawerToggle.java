/*
 * Extends the support drawer toggle only to copy the drawer's state into MainFragment.drawerOpen.
 * The open and close callbacks each run the base behaviour first and then set the flag, so the
 * fragment can read the drawer state without asking the layout.
 */
package scanner.app.core.listener;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.legacy.app.ActionBarDrawerToggle;

import com.alvizo.cropdemo.fragment.MainFragment;

/** The home screen's drawer toggle; keeps {@code MainFragment.drawerOpen} up to date for the Back key. */
public class MainDrawerToggle extends ActionBarDrawerToggle {
    public final MainFragment fragment;

    public MainDrawerToggle(MainFragment fragment, FragmentActivity activity, DrawerLayout drawerLayout, int drawerImageRes,
                            int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity, drawerLayout, drawerImageRes, openDrawerContentDescRes, closeDrawerContentDescRes);
        this.fragment = fragment;
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // The base call keeps the toggle's own icon and state handling.
        super.onDrawerOpened(drawerView);
        fragment.drawerOpen = true;
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        fragment.drawerOpen = false;
    }
}
