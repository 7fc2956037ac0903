package scanner.app.core.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;

/** The storage permission the home screen needs; the activity forwards {@link #onRequestPermissionsResult} here. */
public final class PermissionHelper {
    public static final int REQUEST_CODE = 11;
    public static WeakReference<PermissionCallback> callbackRef;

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

    public static void request(Activity activity, PermissionCallback callback) {
        callbackRef = new WeakReference<>(callback);
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
    }

    public static boolean shouldShowRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionCallback callback = callbackRef == null ? null : callbackRef.get();
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        callbackRef = null;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            callback.onPermissionsGranted();
        } else {
            callback.onPermissionsDenied();
        }
    }
}
