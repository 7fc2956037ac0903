package app.scan.core.listener;

import com.alvizo.cropdemo.fragment.DocumentFragment;
import com.alvizo.cropdemo.mode.Document;

/** Moves the picker's pages into the chosen document. */
public class MoveOutRunnable extends CopyOutRunnable {
    public MoveOutRunnable(DocumentFragment fragment, Document target) {
        super(fragment, target, DocumentFragment.OPEN_MOVE_OUT);
    }
}
