package app.scan.core.listener;

import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

import com.alvizo.cropdemo.fragment.DocumentFragment;
import com.alvizo.cropdemo.mode.Document;

import common.image.base.core.stats.ImageStats;

/** Deletes the document with its pages, then reloads the list. */
public class DeleteClickListener implements DialogInterface.OnClickListener {
    protected final Fragment fragment;
    protected final Document document;

    public DeleteClickListener(Fragment fragment, Document document) {
        this.fragment = fragment;
        this.document = document;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ImageStats.deleteFolder(document.path);
        reload();
    }

    protected void reload() {
        DocumentFragment.callLoadDocuments((DocumentFragment) fragment, true);
    }
}
