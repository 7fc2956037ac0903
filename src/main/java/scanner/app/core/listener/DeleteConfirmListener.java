/*
 * Runs when the delete dialog is confirmed. It gathers the selected document paths from
 * MainFragment and the checked folders from its child FolderFragment, and deletes each path
 * through ImageStats.deleteFolder. It then clears the selection and tells the child fragments to
 * reload.
 */
package scanner.app.core.listener;

import android.content.DialogInterface;

import com.alvizo.cropdemo.fragment.FolderFragment;
import com.alvizo.cropdemo.fragment.MainFragment;
import com.alvizo.cropdemo.mode.Document;

import common.image.base.core.stats.ImageStats;

import java.util.ArrayList;
import java.util.List;

/** Deletes the checked documents and folders of the home screen, then leaves selection mode and reloads both lists. */
public class DeleteConfirmListener implements DialogInterface.OnClickListener {
    public final MainFragment fragment;

    public DeleteConfirmListener(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Copied into a new list so that adding folder paths below does not change the fragment's
        // own selection.
        List<String> paths = new ArrayList<>(fragment.getSelectedPaths());
        FolderFragment folderFragment = (FolderFragment) fragment.getChildFragmentManager().findFragmentByTag(FolderFragment.TAG);
        // When the folder fragment or its adapter is missing, only the selected documents are
        // deleted.
        if (folderFragment != null && folderFragment.adapter != null) {
            for (Document folder : folderFragment.getCheckedFolders()) {
                paths.add(folder.path);
            }
        }
        for (String path : paths) {
            ImageStats.deleteFolder(path);
        }
        fragment.refreshSelection();
        MainFragment.notifyFragmentsUpdate(fragment);
    }
}
