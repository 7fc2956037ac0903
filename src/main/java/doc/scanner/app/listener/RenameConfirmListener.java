package doc.scanner.app.listener;

import android.content.Context;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.alvizo.cropdemo.fragment.FolderFragment;
import com.alvizo.cropdemo.mode.Document;

import app.scan.core.listener.RenameClickListener;

/** OK of a folder's rename dialog: renames the folder unless the name is empty or taken, then reloads the folder list. */
public class RenameConfirmListener extends RenameClickListener {
    public RenameConfirmListener(FolderFragment fragment, EditText editText, Document folder, AlertDialog dialog, Context context) {
        super(fragment, editText, folder, dialog, context);
    }

    @Override
    protected void reload() {
        ((FolderFragment) fragment).prepareData();
    }
}
