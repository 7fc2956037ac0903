package doc.scanner.app.listener;

import android.content.DialogInterface;

import com.alvizo.cropdemo.fragment.FolderFragment;

/** Closes the dialog. */
public class DeleteCancelListener implements DialogInterface.OnClickListener {
    public DeleteCancelListener(FolderFragment fragment) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
