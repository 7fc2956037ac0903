/*
 * Checks that PrivacyActivity loads the URL passed in its privacy_url extra into its WebView.
 */
package net.fenvaro.android.xmlparser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import com.alvizo.cropdemo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrivacyActivityTest {

    @Test
    public void showsThePageOfItsUrl() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivacyActivity.class)
                .putExtra("privacy_url", "http://policy.example/protocol/privacy.txt");
        PrivacyActivity activity = Robolectric.buildActivity(PrivacyActivity.class, intent).setup().get();

        WebView webView = activity.findViewById(R.id.wv_privacy);
        // The WebView shadow records the last URL the view was asked to load, so the check needs
        // no network.
        assertEquals("http://policy.example/protocol/privacy.txt", shadowOf(webView).getLastLoadedUrl());
    }
}
