package app.scan.main.crop;

import android.view.View;

import com.alvizo.cropdemo.R;
import com.alvizo.cropdemo.fragment.CropFragment;

/** The crop screen's tools: turn left or right, corners on the whole image, corners back on the detected page. */
public class ClickListener implements View.OnClickListener {
    private final CropFragment fragment;

    public ClickListener(CropFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (fragment.cropView.getCropData() == null) {
            return;
        }
        int id = view.getId();
        if (id == R.id.tv_rotate_left) {
            fragment.rotateLeft();
        } else if (id == R.id.tv_rotate_right) {
            fragment.rotateRight();
        } else if (id == R.id.tv_expand) {
            fragment.cropView.expand();
        } else if (id == R.id.tv_revert) {
            fragment.cropView.revert();
        }
    }
}
