/*
 * Shows one folder's documents through DocumentFragment and reports on leaving whether they
 * changed. onCreate keeps a text snapshot of the folder's documents. onBackPressed builds a fresh
 * snapshot and compares the two, so an added, removed or modified document changes the outcome.
 * The title doubles as a selection counter that refreshSelection and updateSelectionCount rewrite
 * from the fragment's state.
 */
package com.alvizo.cropdemo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alvizo.cropdemo.R;
import com.alvizo.cropdemo.fragment.DocumentFragment;
import com.alvizo.cropdemo.mode.Document;

import common.image.base.core.stats.ImageStats;

import java.io.File;

/**
 * The documents of one folder (extra "folderPath"). Back leaves selection mode first; on leaving, the result is
 * 1212 when the folder's documents changed while it was open.
 */
public class FolderActivity extends AppCompatActivity {
    public String folderPath;
    public String contentsAtStart;
    public TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder);
        folderPath = getIntent().getStringExtra("folderPath");
        // The snapshot is taken here, when the activity is created, so the comparison covers every
        // change made while the folder is open.
        contentsAtStart = contentsOf(folderPath);
        tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(new File(folderPath).getName());
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        findViewById(R.id.iv_list_type).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                documentFragment().toggleListType(0);
            }
        });
        // On recreation the restored fragment is found again by its tag through documentFragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container,
                    DocumentFragment.newInstance(folderPath, 0), DocumentFragment.TAG).commit();
        }
    }

    public DocumentFragment documentFragment() {
        return (DocumentFragment) getSupportFragmentManager().findFragmentByTag(DocumentFragment.TAG);
    }

    /** Enters or leaves selection mode (long press). */
    public void refreshSelection() {
        DocumentFragment fragment = documentFragment();
        if (fragment != null) {
            // Checks are cleared both on entering and on leaving the mode; the title then shows
            // either the count or the folder name.
            fragment.clearSelection();
            if (fragment.isSelectionMode()) {
                updateSelectionCount();
            } else {
                tvTitle.setText(new File(folderPath).getName());
            }
        }
    }

    public void updateSelectionCount() {
        DocumentFragment fragment = documentFragment();
        if (fragment != null) {
            // For example, three checked documents show the select label followed by "(3)".
            tvTitle.setText(getString(R.string.a_menu_select) + "(" + fragment.getCheckedCount() + ")");
        }
    }

    @Override
    public void onBackPressed() {
        DocumentFragment fragment = documentFragment();
        // A Back in selection mode only leaves that mode and the activity stays open.
        if (fragment != null && fragment.isSelectionMode()) {
            refreshSelection();
            return;
        }
        // A document whose page count or modify time changed gives a different line, so the two
        // snapshot strings differ.
        if (!contentsOf(folderPath).equals(contentsAtStart)) {
            // When nothing changed no result is set, and the caller gets the default cancelled
            // result.
            setResult(1212);
        }
        super.onBackPressed();
    }

    private String contentsOf(String folder) {
        StringBuilder contents = new StringBuilder();
        for (Document document : ImageStats.listDocuments(this, folder)) {
            // One line per document: path, page count and modify time separated by spaces. The
            // lines follow the order of ImageStats.listDocuments, so a change in order alone also
            // changes the snapshot.
            contents.append(document.path).append(' ').append(document.pageCount).append(' ').append(document.modifyTime).append('\n');
        }
        return contents.toString();
    }
}
