package app.scanner.core.callback;

import android.content.DialogInterface;
import android.content.Intent;

import com.alvizo.cropdemo.fragment.Document2Fragment;
import com.alvizo.cropdemo.mode.Document;

import common.image.base.core.stats.ImageStats;

/** Deletes a page and its processed image, then reloads the pages and tells the screens below ({@code update_ui}). */
public class DeleteClickListener extends app.scan.core.listener.DeleteClickListener {
    public DeleteClickListener(Document2Fragment fragment, Document page) {
        super(fragment, page);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ImageStats.deleteFolder(document.path + ImageStats.THUMBNAIL_SUFFIX);
        super.onClick(dialog, which);
    }

    @Override
    protected void reload() {
        ((Document2Fragment) fragment).reloadDocuments();
        fragment.requireActivity().sendBroadcast(new Intent("update_ui"));
    }
}
