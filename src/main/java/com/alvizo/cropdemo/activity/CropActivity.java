package com.alvizo.cropdemo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import b.b.k.k;
import b.b.k.l;
import b.m.d.z;

import com.alvizo.cropdemo.R;

import com.scanner.app.callback.CropClickListener;
import com.scanner.app.callback.WatermarkNoListener;
import com.scanner.app.callback.WatermarkYesListener;
import com.scanner.app.fragment.CropFragment;
import com.alvizo.cropdemo.mode.Document;
import com.scanner.app.util.ActivityUtils;

public class CropActivity extends l {

    public RelativeLayout titleBar;
    public ImageView homeButton;
    public ImageView backButton;
    public TextView titleView;
    public ImageView searchButton;
    public ImageView shareButton;
    public ImageView moreButton;
    public ImageView okButton;
    public View statusBar;

    public Document folderEntity;

    public int processingProfile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.applyDefaults(this);


        Intent intent = getIntent();

        folderEntity = intent.getParcelableExtra("folderEntity");
        intent.getIntExtra("position", 0);
        processingProfile = intent.getIntExtra("processingProfile", 0);

        setContentView(R.layout.activity_crop);

        homeButton = findViewById(R.id.iv_home);
        backButton = findViewById(R.id.iv_back);
        shareButton = findViewById(R.id.iv_share);
        searchButton = findViewById(R.id.iv_search);
        moreButton = findViewById(R.id.iv_more);
        titleView = findViewById(R.id.tv_title);
        okButton = findViewById(R.id.iv_ok);
        titleBar = findViewById(R.id.rl_title_bar);
        statusBar = findViewById(R.id.status_bar);

        z trx = n().a();
        // last argument 1 = add operation
        trx.a(R.id.fragment, CropFragment.newInstance(folderEntity, processingProfile), CropFragment.TAG, 1);
        trx.a(CropFragment.TAG);
        trx.a();

        homeButton.setVisibility(View.INVISIBLE);
        backButton.setVisibility(View.VISIBLE);
        shareButton.setVisibility(View.GONE);
        searchButton.setVisibility(View.VISIBLE);
        moreButton.setVisibility(View.GONE);
        okButton.setVisibility(View.VISIBLE);

        titleBar.setBackgroundColor(getResources().getColor(R.color.scanner_title_bar_black_color));
        titleView.setTextColor(getResources().getColor(R.color.white));

        backButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_white));


        statusBar.setBackgroundColor(getResources().getColor(R.color.black));

        titleView.setText(getString(R.string.btn_scan_bound_title));


        CropClickListener cropClickListener = new CropClickListener(this);
        backButton.setOnClickListener(cropClickListener);
        okButton.setOnClickListener(cropClickListener);
        searchButton.setOnClickListener(cropClickListener);


    }

    @Override
    public void onBackPressed() {
        Fragment fragment = n().b(CropFragment.TAG);
        if (fragment instanceof CropFragment) {
            final CropFragment cropFragment = (CropFragment) fragment;

            k.a_2 builder = new k.a_2(this);
            String msg = getResources().getString(R.string.a_msg_if_save_watermark);
            builder.a.f = msg;
            builder.b(R.string.button_yes, new WatermarkYesListener(this, cropFragment));

            builder.a(R.string.button_no, new WatermarkNoListener(this));
            k dialog = builder.a();
            dialog.show();
        }
    }

    public static void saveWatermark(CropActivity cropActivity){
        CropFragment fragment = (CropFragment) cropActivity.n().b(CropFragment.TAG);
        if (fragment != null) {
            fragment.applyWatermark();
        }
    }
    public static void handleBackPress(CropActivity cropActivity) {
        cropActivity.e.a();
    }
}
