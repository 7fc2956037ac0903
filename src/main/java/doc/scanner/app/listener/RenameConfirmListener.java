package doc.scanner.app.listener;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.alvizo.cropdemo.R;
import com.alvizo.cropdemo.fragment.FolderFragment;
import com.alvizo.cropdemo.mode.Document;

import scanner.app.core.util.FileUtils;

import java.io.File;

/** OK of the rename dialog: renames the folder unless the name is empty or taken, reloads the list, closes the dialog. */
public class RenameConfirmListener implements View.OnClickListener {
    public final FolderFragment fragment;
    public final EditText editText;
    public final Document folder;
    public final AlertDialog dialog;
    public final Context context;

    public RenameConfirmListener(FolderFragment fragment, EditText editText, Document folder, AlertDialog dialog, Context context) {
        this.fragment = fragment;
        this.editText = editText;
        this.folder = folder;
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        String name = editText.getText().toString().trim();
        if (name.isEmpty()) {
            Toast.makeText(context, R.string.a_msg_folder_title_invalid_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        File from = new File(folder.path);
        File to = new File(from.getParentFile(), name);
        if (!to.equals(from)) {
            if (!FileUtils.renameFile(from.getPath(), to.getPath())) {
                Toast.makeText(context, R.string.tag_errmessage_titleexists, Toast.LENGTH_SHORT).show();
                return;
            }
            fragment.prepareData();
        }
        dialog.dismiss();
    }
}
