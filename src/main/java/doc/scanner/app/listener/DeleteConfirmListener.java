package doc.scanner.app.listener;

import android.content.DialogInterface;

import com.alvizo.cropdemo.fragment.FolderFragment;
import com.alvizo.cropdemo.mode.Document;

import common.image.base.core.stats.ImageStats;

/** Deletes the folder with all its documents and reloads the folder list. */
public class DeleteConfirmListener implements DialogInterface.OnClickListener {
    public final FolderFragment fragment;
    public final Document folder;

    public DeleteConfirmListener(FolderFragment fragment, Document folder) {
        this.fragment = fragment;
        this.folder = folder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ImageStats.deleteFolder(folder.path);
        fragment.prepareData();
    }
}
