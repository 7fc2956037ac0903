package app.scan.core.listener;

import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

/** Closes the rename dialog without renaming. */
public class CancelClickListener implements DialogInterface.OnClickListener {
    protected final Fragment fragment;

    public CancelClickListener(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
