package app.scan.core.listener;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.alvizo.cropdemo.R;
import com.alvizo.cropdemo.fragment.DocumentFragment;
import com.alvizo.cropdemo.mode.Document;

import scanner.app.core.util.FileUtils;

import java.io.File;

/** Renames the document to the typed name (refusing an empty or taken name), then reloads the list. */
public class RenameClickListener implements View.OnClickListener {
    protected final Fragment fragment;
    protected final Document document;
    private final EditText editText;
    private final AlertDialog dialog;
    private final Context context;

    public RenameClickListener(Fragment fragment, EditText editText, Document document, AlertDialog dialog, Context context) {
        this.fragment = fragment;
        this.editText = editText;
        this.document = document;
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        String name = editText.getText().toString().trim();
        if (name.isEmpty()) {
            Toast.makeText(context, R.string.a_msg_folder_title_invalid_empty, Toast.LENGTH_LONG).show();
            return;
        }
        if (rename(new File(document.path).getParent() + File.separator + name)) {
            reload();
            dialog.dismiss();
        } else {
            Toast.makeText(context, R.string.tag_errmessage_titleexists, Toast.LENGTH_LONG).show();
        }
    }

    protected boolean rename(String newPath) {
        return FileUtils.renameFile(document.path, newPath);
    }

    protected void reload() {
        DocumentFragment.callLoadDocuments((DocumentFragment) fragment, true);
    }
}
