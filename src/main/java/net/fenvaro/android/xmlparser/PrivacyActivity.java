/*
 * Loads into a WebView the address passed in the "privacy_url" extra of the starting intent.
 */
package net.fenvaro.android.xmlparser;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.alvizo.cropdemo.R;

/** Shows the privacy policy page named by the "privacy_url" extra. */
public class PrivacyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        WebView webView = findViewById(R.id.wv_privacy);
        webView.loadUrl(getIntent().getStringExtra("privacy_url"));
    }
}
