package doc.scanner.app.listener;

import com.alvizo.cropdemo.fragment.FolderFragment;
import com.alvizo.cropdemo.mode.Document;

import java.util.Collections;

/** Moves the one document of the picker into the picked folder. */
public class MoveToFolderRunnable extends FolderTransferRunnable {
    public MoveToFolderRunnable(FolderFragment fragment, Document target) {
        super(fragment, target, FolderFragment.OPEN_MOVE_IN, Collections.singletonList(fragment.optionPath));
    }
}
