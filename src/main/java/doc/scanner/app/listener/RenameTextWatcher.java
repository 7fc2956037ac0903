package doc.scanner.app.listener;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import androidx.core.content.res.ResourcesCompat;

import com.alvizo.cropdemo.R;
import com.alvizo.cropdemo.fragment.FolderFragment;

/** Colours the rename dialog's OK: accent for a new non-empty name, grey otherwise. */
public class RenameTextWatcher implements TextWatcher {
    public final FolderFragment fragment;
    public final Button button;
    public final String oldName;

    public RenameTextWatcher(FolderFragment fragment, Button button, String oldName, EditText editText) {
        this.fragment = fragment;
        this.button = button;
        this.oldName = oldName;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String name = s.toString().trim();
        button.setTextColor(ResourcesCompat.getColor(fragment.getResources(),
                name.isEmpty() || name.equals(oldName) ? R.color.scanner_enable_bg : R.color.accent, null));
    }
}
