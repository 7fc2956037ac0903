package app.scanner.core.callback;

import android.widget.Button;
import android.widget.EditText;

import com.alvizo.cropdemo.fragment.Document2Fragment;

/** Greys the page rename button while the name is empty or unchanged. */
public class RenameTextWatcher extends app.scan.core.listener.RenameTextWatcher {
    public RenameTextWatcher(Document2Fragment fragment, Button button, String oldName, EditText editText) {
        super(fragment, button, oldName, editText);
    }
}
