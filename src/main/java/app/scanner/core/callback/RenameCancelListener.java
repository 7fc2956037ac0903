package app.scanner.core.callback;

import com.alvizo.cropdemo.fragment.Document2Fragment;

import app.scan.core.listener.CancelClickListener;

/** Closes the page rename dialog without renaming. */
public class RenameCancelListener extends CancelClickListener {
    public RenameCancelListener(Document2Fragment fragment) {
        super(fragment);
    }
}
