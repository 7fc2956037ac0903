package net.fenvaro.android.xmlparser.application;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.ProviderInfo;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.alvizo.cropdemo.application.BaseApplication;

import net.fenvaro.android.xmlparser.PrivacyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = AdPresentationLifecycleObserverTest.StartRecordingApplication.class)
public class AdPresentationLifecycleObserverTest {

    /** The app, recording that it was told it came to the foreground. */
    public static class StartRecordingApplication extends BaseApplication {
        int starts;

        @Override
        public void onAppStart() {
            starts++;
        }
    }

    @Test
    public void appComingToTheForegroundReachesOnAppStart() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric starts no content providers: start the manifest's process-lifecycle one, as Android does
        ProviderInfo info = app.getPackageManager().resolveContentProvider(app.getPackageName() + ".lifecycle-process", 0);
        Robolectric.buildContentProvider(ProcessLifecycleOwnerInitializer.class).create(info);

        Robolectric.buildActivity(PrivacyActivity.class).setup();

        assertTrue(((StartRecordingApplication) app).starts > 0);
    }
}
