package docscan.app.main.listener;

import com.alvizo.cropdemo.fragment.ImageDetailFragment;

import scanner.app.core.util.PermissionRequester;

/** With storage access granted, the page can be taken again with the camera. */
public class WritePermissionCallback implements PermissionRequester.Callback {
    private final ImageDetailFragment fragment;

    public WritePermissionCallback(ImageDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(String permission, boolean granted) {
        if (granted && fragment.isAdded()) {
            fragment.checkCameraPermission();
        }
    }
}
