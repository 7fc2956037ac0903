package com.scanner.app.callback;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.alvizo.cropdemo.activity.ShareActivity;

/** An item of the share menu, with whether pages were ticked when it opened. */
public class DispatchMenuListener implements PopupMenu.OnMenuItemClickListener {
    private final ShareActivity activity;
    private final boolean anySelected;

    public DispatchMenuListener(ShareActivity activity, boolean anySelected) {
        this.activity = activity;
        this.anySelected = anySelected;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        ShareActivity.dispatchMenuItem(activity, item, anySelected);
        return true;
    }
}
