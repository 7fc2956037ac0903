package doc.scanner.app.listener;

import com.alvizo.cropdemo.fragment.FolderFragment;
import com.alvizo.cropdemo.mode.Document;

import app.scan.core.listener.DeleteClickListener;

/** Deletes the folder with all its documents and reloads the folder list. */
public class DeleteConfirmListener extends DeleteClickListener {
    public DeleteConfirmListener(FolderFragment fragment, Document folder) {
        super(fragment, folder);
    }

    @Override
    protected void reload() {
        ((FolderFragment) fragment).prepareData();
    }
}
