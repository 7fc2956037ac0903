package app.scan.core.listener;

import com.alvizo.cropdemo.fragment.DocumentFragment;
import com.alvizo.cropdemo.mode.Document;

/** Moves the picker's page into the chosen document. */
public class MoveInRunnable extends CopyInRunnable {
    public MoveInRunnable(DocumentFragment fragment, Document target) {
        super(fragment, target, DocumentFragment.OPEN_MOVE_IN);
    }
}
