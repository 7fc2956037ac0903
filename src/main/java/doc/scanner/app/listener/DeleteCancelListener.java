/*
 * Passes the folder screen to the cancel-click behaviour of its base class and adds nothing of its
 * own.
 */
package doc.scanner.app.listener;

import com.alvizo.cropdemo.fragment.FolderFragment;

import app.scan.core.listener.CancelClickListener;

/** Closes the dialog. */
public class DeleteCancelListener extends CancelClickListener {
    public DeleteCancelListener(FolderFragment fragment) {
        super(fragment);
    }
}
