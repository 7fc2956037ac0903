/*
 * Hosts a crop screen. It reads a document and a processing profile from the launching intent,
 * adds one CropFragment under CropFragment.TAG, and styles a dark title bar that shows back,
 * search and OK buttons. All three buttons share one CropClickListener that holds this activity.
 * The static helpers saveCrop and handleBackPress find that fragment by the same tag or finish the
 * activity. The back key is replaced by a yes/no dialog: the yes-listener gets the fragment and
 * the no-listener gets only the activity.
 */
package com.alvizo.cropdemo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import com.alvizo.cropdemo.MainIdentity;
import com.alvizo.cropdemo.R;

import com.scanner.app.callback.CropClickListener;
import com.scanner.app.callback.WatermarkNoListener;
import com.scanner.app.callback.WatermarkYesListener;
import com.alvizo.cropdemo.fragment.CropFragment;
import com.alvizo.cropdemo.mode.Document;
import com.scanner.app.util.ActivityUtils;

public class CropActivity extends AppCompatActivity {

    public RelativeLayout titleBar;
    public ImageView homeButton;
    public ImageView backButton;
    public TextView titleView;
    public ImageView searchButton;
    public ImageView shareButton;
    public ImageView moreButton;
    public ImageView okButton;
    public View statusBar;

    /**
     * Parcelable read from the "folderEntity" extra. It is null when the extra is absent and is
     * passed unchanged to CropFragment.newInstance.
     */
    public Document folderEntity;

    /**
     * Falls back to 0 when the launching intent carries no "processingProfile" extra.
     */
    public int processingProfile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.applyDefaults(this);


        Intent intent = getIntent();

        folderEntity = intent.getParcelableExtra("folderEntity");
        intent.getIntExtra("position", 0);
        processingProfile = intent.getIntExtra("processingProfile", 0);

        // The layout must be set before the findViewById calls below; otherwise they return null
        // and the visibility calls would throw.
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

        FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
        CropFragment cropFragment = CropFragment.newInstance(folderEntity, processingProfile);
        // ViewModelProviders.of(this) scopes MainIdentity to this activity, so other fragments
        // asking the same activity for it get the same instance.
        cropFragment.setIdentity(ViewModelProviders.of(this).get(MainIdentity.class));
        trx.add(R.id.fragment, cropFragment, CropFragment.TAG);
        // onBackPressed never calls super, so the back key does not pop this entry; only the
        // dialog reacts.
        trx.addToBackStack(CropFragment.TAG);
        trx.commit();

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


        // A single listener instance receives clicks from the back, OK and search buttons.
        CropClickListener cropClickListener = new CropClickListener(this);
        backButton.setOnClickListener(cropClickListener);
        okButton.setOnClickListener(cropClickListener);
        searchButton.setOnClickListener(cropClickListener);


    }

    /**
     * Replaces the default back handling. If no CropFragment is registered under the tag, pressing
     * back does nothing at all.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(CropFragment.TAG);
        if (fragment instanceof CropFragment) {
            final CropFragment cropFragment = (CropFragment) fragment;

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            String msg = getResources().getString(R.string.a_msg_if_save_watermark);
            builder.setTitle(msg);
            builder.setPositiveButton(R.string.button_yes, new WatermarkYesListener(this, cropFragment));

            builder.setNegativeButton(R.string.button_no, new WatermarkNoListener(this));
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Entry point for listeners. It looks the fragment up by tag and silently skips saving when
     * none is attached.
     */
    public static void saveCrop(CropActivity cropActivity){
        CropFragment fragment = (CropFragment) cropActivity.getSupportFragmentManager().findFragmentByTag(CropFragment.TAG);
        if (fragment != null) {
            fragment.saveCrop();
        }
    }
    /**
     * Closes the screen directly, bypassing the dialog that onBackPressed shows.
     */
    public static void handleBackPress(CropActivity cropActivity) {
        cropActivity.finish();
    }
}
