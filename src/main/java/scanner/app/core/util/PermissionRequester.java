package scanner.app.core.util;

import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alvizo.cropdemo.R;

/**
 * Asks for one runtime permission, first explaining why when Android says so, and tells the callback.
 * The hosting activity forwards {@link #onRequestPermissionsResult} here.
 */
public class PermissionRequester {
    public static final int REQUEST_CODE = 12;

    public enum Holder {
        HOLDER;
        public final PermissionRequester instance = new PermissionRequester();
    }

    public interface Callback {
        void onResult(String permission, boolean granted);
    }

    public String permission;
    public Callback callback;

    public void request(final AppCompatActivity activity, final String permission, int rationaleStringRes, final Callback callback) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            callback.onResult(permission, true);
            return;
        }
        this.permission = permission;
        this.callback = callback;
        if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_CODE);
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(rationaleStringRes)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_CODE);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deliver(false);
                    }
                })
                .show();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE) {
            deliver(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }

    private void deliver(boolean granted) {
        Callback pending = callback;
        callback = null;
        if (pending != null) {
            pending.onResult(permission, granted);
        }
    }
}
