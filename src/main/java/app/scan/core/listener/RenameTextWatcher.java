package app.scan.core.listener;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.alvizo.cropdemo.R;

/** Greys the rename button while the name is empty or unchanged. */
public class RenameTextWatcher implements TextWatcher {
    protected final Fragment fragment;
    private final Button button;
    private final String oldName;
    private final EditText editText;

    public RenameTextWatcher(Fragment fragment, Button button, String oldName, EditText editText) {
        this.fragment = fragment;
        this.button = button;
        this.oldName = oldName;
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String name = editText.getText().toString().trim();
        int color = name.isEmpty() || oldName.equals(name) ? R.color.scanner_enable_bg : R.color.accent;
        button.setTextColor(ResourcesCompat.getColor(fragment.getResources(), color, null));
    }
}
