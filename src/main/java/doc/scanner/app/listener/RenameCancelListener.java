package doc.scanner.app.listener;

import android.content.DialogInterface;

import com.alvizo.cropdemo.fragment.FolderFragment;

/** Closes the dialog. */
public class RenameCancelListener implements DialogInterface.OnClickListener {
    public RenameCancelListener(FolderFragment fragment) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
