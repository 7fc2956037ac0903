package doc.scanner.app.listener;

import com.alvizo.cropdemo.fragment.FolderFragment;
import com.alvizo.cropdemo.mode.Document;

/** Copies the selected documents of the picker into the picked folder. */
public class CopyFromFolderRunnable extends FolderTransferRunnable {
    public CopyFromFolderRunnable(FolderFragment fragment, Document target) {
        super(fragment, target, FolderFragment.OPEN_COPY_OUT, fragment.optionPaths);
    }
}
