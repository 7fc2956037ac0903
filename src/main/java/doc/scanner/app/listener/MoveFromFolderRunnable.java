package doc.scanner.app.listener;

import com.alvizo.cropdemo.fragment.FolderFragment;
import com.alvizo.cropdemo.mode.Document;

/** Moves the selected documents of the picker into the picked folder. */
public class MoveFromFolderRunnable extends FolderTransferRunnable {
    public MoveFromFolderRunnable(FolderFragment fragment, Document target) {
        super(fragment, target, FolderFragment.OPEN_MOVE_OUT, fragment.optionPaths);
    }
}
