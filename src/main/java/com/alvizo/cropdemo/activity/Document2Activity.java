/*
 * Hosts Document2Fragment for one document and switches its title bar between a normal state,
 * showing the folder name and a sort button, and an edit state, showing "selected / total" with
 * select-all and delete. The fragment's edit-mode flag is the state; enterEditMode and
 * exitEditMode keep the bars and title in step with it, and the back key leaves edit mode before
 * leaving the screen. Sorting and selection are handed to the fragment, while deleting removes the
 * files here and then has the fragment reload.
 */
package com.alvizo.cropdemo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;

import com.alvizo.cropdemo.R;
import com.alvizo.cropdemo.fragment.Document2Fragment;
import com.alvizo.cropdemo.mode.Document;

import common.image.base.core.stats.ImageStats;

import java.io.File;

/**
 * The pages of one document (extras folderPath, modifyTime; Document2Fragment). The title bar sorts the pages; in
 * edit mode it counts the selected pages and selects all or deletes them.
 */
public class Document2Activity extends AppCompatActivity implements View.OnClickListener {
    public String folderPath;
    public Document2Fragment fragment;
    public TextView titleView;
    public View normalBar;
    public View editBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document2);
        folderPath = getIntent().getStringExtra("folderPath");
        titleView = findViewById(R.id.tv_title);
        // The normal bar is the sort button itself; it is hidden while the edit bar shows.
        normalBar = findViewById(R.id.tv_sort);
        editBar = findViewById(R.id.ll_edit_bar);
        for (int id : new int[]{R.id.iv_back, R.id.tv_sort, R.id.tv_select_all, R.id.tv_delete_pages}) {
            findViewById(id).setOnClickListener(this);
        }
        // After the activity is recreated, the fragment manager brings back the earlier fragment
        // by its tag, so a new one is added only the first time, with the intent's extras as its
        // arguments.
        fragment = (Document2Fragment) getSupportFragmentManager().findFragmentByTag(Document2Fragment.TAG);
        if (fragment == null) {
            fragment = new Document2Fragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_document2, fragment, Document2Fragment.TAG).commit();
        }
        updateTitle();
    }

    /**
     * Does not refresh the title; call updateTitle afterwards to show the new name.
     */
    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public void updateTitle() {
        titleView.setText(new File(folderPath).getName());
    }

    public void updateSelectCount(int selected, int total) {
        // Shows the count in place of the name, for example "2 / 5".
        titleView.setText(selected + " / " + total);
    }

    public void enterEditMode() {
        // Does nothing when already in edit mode, so repeated calls do not toggle it back off; the
        // count starts at zero selected.
        if (!fragment.isEditMode()) {
            fragment.toggleEditMode();
            showEditBar(true);
            updateSelectCount(0, fragment.getDocuments().size());
        }
    }

    public void exitEditMode() {
        fragment.exitEditMode();
        showEditBar(false);
        // Puts the folder name back in place of the selection count.
        updateTitle();
    }

    private void showEditBar(boolean edit) {
        normalBar.setVisibility(edit ? View.GONE : View.VISIBLE);
        editBar.setVisibility(edit ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        if (fragment.isEditMode()) {
            exitEditMode();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_back) {
            onBackPressed();
        } else if (id == R.id.tv_sort) {
            showSortMenu(view);
        } else if (id == R.id.tv_select_all) {
            // Acts as a toggle: when every page is already selected, this clears the selection.
            fragment.selectAll(!fragment.isAllSelected());
            updateSelectCount(fragment.getSelectedDocuments().size(), fragment.getDocuments().size());
        } else if (fragment.hasCheckedItems() && id == R.id.tv_delete_pages) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.menu_title_delete)
                    .setMessage(R.string.delete_dialog_message_normal)
                    .setPositiveButton(R.string.ok, (dialog, which) -> {
                        for (Document page : fragment.getSelectedDocuments()) {
                            // Each selected page is removed together with its processed image,
                            // which sits beside it under the thumbnail suffix.
                            ImageStats.deleteFolder(page.path);
                            ImageStats.deleteFolder(page.path + ImageStats.THUMBNAIL_SUFFIX);
                        }
                        // Edit mode is left first, then the fragment reloads the page list from
                        // disk.
                        exitEditMode();
                        fragment.reloadDocuments();
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        }
    }

    private void showSortMenu(View anchor) {
        PopupMenu menu = new PopupMenu(this, anchor);
        menu.getMenuInflater().inflate(R.menu.page_sort_menu, menu.getMenu());
        menu.setOnMenuItemClickListener(item -> {
            int id = item.getItemId();
            if (id == R.id.sort_name) {
                fragment.sortByName();
            } else if (id == R.id.sort_date) {
                fragment.sortByDate();
            } else if (id == R.id.sort_size) {
                fragment.sortBySize();
            } else if (id == R.id.sort_time) {
                fragment.sortByTime();
            }
            // Every item counts as handled, including any id not listed above.
            return true;
        });
        menu.show();
    }
}
