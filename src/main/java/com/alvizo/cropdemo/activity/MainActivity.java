/*
 * Hosts MainFragment on the home screen and routes Back, the gift icon and permission results. The
 * fragment is created with openType 0 on a first start and looked up by its tag after recreation,
 * so mainFragment refers to the live instance in both cases.
 */
package com.alvizo.cropdemo.activity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.alvizo.cropdemo.R;
import com.alvizo.cropdemo.fragment.MainFragment;

import scanner.app.core.util.PermissionRequester;

/** The home screen: hosts MainFragment and the new-apps gift icon; Back goes to the fragment first. */
public class MainActivity extends AppCompatActivity {
    public MainFragment mainFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (savedInstanceState == null) {
            mainFragment = new MainFragment();
            Bundle args = new Bundle();
            args.putInt("openType", 0);
            mainFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, mainFragment, MainFragment.TAG).commit();
        } else {
            // Stays null if no fragment with this tag was restored; onBackPressed allows for that.
            mainFragment = (MainFragment) getSupportFragmentManager().findFragmentByTag(MainFragment.TAG);
        }
        findViewById(R.id.promotion_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener reads the field when clicked, so it passes whichever fragment the
                // field holds at that moment.
                MainFragment.openGiftFor(mainFragment);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // A true result from handleBackPress lets the activity close; false keeps it open. With no
        // fragment the activity handles Back itself.
        if (mainFragment == null || mainFragment.handleBackPress()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionRequester.Holder.HOLDER.instance.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
