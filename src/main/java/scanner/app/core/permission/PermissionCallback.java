package scanner.app.core.permission;

/** Told the outcome of the storage-permission check. */
public interface PermissionCallback {
    void onPermissionsGranted();

    void onPermissionsDenied();

    /** The permission is not granted yet: ask for it (again). */
    void onPermissionsRetry();
}
