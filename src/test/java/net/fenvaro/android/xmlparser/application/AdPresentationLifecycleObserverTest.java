/*
 * Checks that bringing the app to the foreground asks the ad gate for an interstitial. The test
 * swaps the static TaskManager.instance for a subclass that counts showInterstitial calls, starts
 * the process-lifecycle provider, then sets up an activity so the process reaches the foreground.
 * The After method clears the instance so the stub does not outlive the test.
 */
package net.fenvaro.android.xmlparser.application;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.ProviderInfo;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import net.fenvaro.android.xmlparser.PrivacyActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import promotion.sdk.core.api.ads.AdCloseListener;
import promotion.sdk.core.api.ads.TaskManager;

@RunWith(RobolectricTestRunner.class)
public class AdPresentationLifecycleObserverTest {

    @After
    public void forgetTheGate() {
        TaskManager.instance = null;
    }

    @Test
    public void appComingToTheForegroundAsksTheAdGateForItsAd() {
        // A one-element array lets the anonymous class below bump the count.
        int[] asked = {0};
        TaskManager.instance = new TaskManager() {
            @Override
            public boolean showInterstitial(AdCloseListener listener) {
                asked[0]++;
                // Returning false reports that no ad was shown.
                return false;
            }
        };
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric starts no content providers: start the manifest's process-lifecycle one, as Android does
        ProviderInfo info = app.getPackageManager().resolveContentProvider(app.getPackageName() + ".lifecycle-process", 0);
        // The provider is created with the manifest's own entry, resolved by authority, so the
        // process lifecycle owner is set up as on a device.
        Robolectric.buildContentProvider(ProcessLifecycleOwnerInitializer.class).create(info);

        // Setting up any activity moves the process lifecycle to started, which is what triggers
        // the ad request.
        Robolectric.buildActivity(PrivacyActivity.class).setup();

        // each test's application adds its observer to the one process lifecycle of the sandbox
        assertTrue(asked[0] > 0);
    }
}
