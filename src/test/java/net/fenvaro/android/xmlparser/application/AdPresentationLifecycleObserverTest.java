package net.fenvaro.android.xmlparser.application;

import static org.junit.Assert.assertTrue;

import com.alvizo.cropdemo.application.BaseApplication;

import net.fenvaro.android.xmlparser.PrivacyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import org.robolectric.RuntimeEnvironment;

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
        StartRecordingApplication app = (StartRecordingApplication) RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(PrivacyActivity.class).setup();
        assertTrue(app.starts > 0);
    }
}
