package com.scanner.app.callback;

import android.view.View;

import com.alvizo.cropdemo.R;
import com.alvizo.cropdemo.activity.CropActivity;
import com.alvizo.cropdemo.activity.SearchActivity;

/** The crop screen's title bar: Back asks whether to save, OK saves the crop, Search opens the search screen. */
public class CropClickListener implements View.OnClickListener {
    private final CropActivity activity;

    public CropClickListener(CropActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_back) {
            activity.onBackPressed();
        } else if (id == R.id.iv_ok) {
            CropActivity.saveCrop(activity);
        } else if (id == R.id.iv_search) {
            activity.startActivity(SearchActivity.newIntent(activity, "", true));
        }
    }
}
