package doc.scanner.app.listener;

import com.alvizo.cropdemo.fragment.FolderFragment;
import com.alvizo.cropdemo.mode.Document;

import java.util.Collections;

/** Copies the one document of the picker into the picked folder. */
public class CopyToFolderRunnable extends FolderTransferRunnable {
    public CopyToFolderRunnable(FolderFragment fragment, Document target) {
        super(fragment, target, FolderFragment.OPEN_COPY_IN, Collections.singletonList(fragment.optionPath));
    }
}
