/*
 * Static helpers for the write-storage permission. check only reports: granted calls
 * onPermissionsGranted, anything else calls onPermissionsRetry, and the callback decides whether
 * to call request. request goes straight to the shared PermissionRequester's ask, with no
 * rationale dialog, and maps its yes/no answer onto granted or denied.
 */
package scanner.app.core.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import scanner.app.core.util.PermissionRequester;

/** The storage permission the home screen needs; it is asked through {@link PermissionRequester}. */
public final class PermissionHelper {

    /**
     * Not instantiable; every member is static.
     */
    private PermissionHelper() {
    }

    /** Granted: {@code onPermissionsGranted}; otherwise {@code onPermissionsRetry}, which asks. */
    public static void check(Activity activity, PermissionCallback callback) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            callback.onPermissionsGranted();
        } else {
            callback.onPermissionsRetry();
        }
    }

    public static void request(Activity activity, final PermissionCallback callback) {
        // Uses the shared requester, so the answer arrives only if the activity forwards
        // onRequestPermissionsResult to that same instance.
        PermissionRequester.Holder.HOLDER.instance.ask(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                new PermissionRequester.Callback() {
                    @Override
                    public void onResult(String permission, boolean granted) {
                        if (granted) {
                            callback.onPermissionsGranted();
                        } else {
                            callback.onPermissionsDenied();
                        }
                    }
                });
    }

    /**
     * Plain pass-through that works for any permission name.
     */
    public static boolean shouldShowRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }
}
