/*
 * Drives one runtime permission request at a time through a single shared instance held by the
 * Holder enum. request returns at once when the permission is held and asks Android directly when
 * no rationale is due. Otherwise it first shows an OK/Cancel dialog, where Cancel reports false
 * without asking. ask stores the permission and callback, and onRequestPermissionsResult,
 * forwarded by the activity, reports the answer once and clears it.
 */
package scanner.app.core.util;

import android.app.Activity;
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
    /**
     * onRequestPermissionsResult ignores results with any other request code.
     */
    public static final int REQUEST_CODE = 12;

    public enum Holder {
        /**
         * The enum's single constant holds the shared instance, created once when the enum class
         * is initialised.
         */
        HOLDER;
        public final PermissionRequester instance = new PermissionRequester();
    }

    public interface Callback {
        void onResult(String permission, boolean granted);
    }

    /**
     * The pending request. A second ask before the answer overwrites both fields, so only the
     * latest callback is told.
     */
    public String permission;
    public Callback callback;

    public void request(final AppCompatActivity activity, final String permission, int rationaleStringRes, final Callback callback) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            callback.onResult(permission, true);
            return;
        }
        if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            // No rationale is due on a first request or after the user chose not to be asked
            // again, so the request goes straight to the system.
            ask(activity, permission, callback);
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(rationaleStringRes)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ask(activity, permission, callback);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onResult(permission, false);
                    }
                })
                .show();
    }

    /** Asks Android for the permission at once; the callback is told the answer. */
    public void ask(Activity activity, String permission, Callback callback) {
        this.permission = permission;
        this.callback = callback;
        ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_CODE);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The callback is cleared before it runs, so a callback that calls ask again keeps its new
        // request pending.
        Callback pending = callback;
        if (requestCode == REQUEST_CODE && pending != null) {
            callback = null;
            // An empty grantResults, as when the request is interrupted, counts as denied. Only
            // the first result is read, matching the single permission asked.
            pending.onResult(permission, grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }
}
