package net.fenvaro.android.xmlparser.application;

import android.app.Application;

import androidx.lifecycle.ProcessLifecycleOwner;

import promotion.sdk.core.api.ads.TaskManager;

/** Base application of the promotion library: the update-list key and the app-start hook. */
public abstract class AbstractApplication extends Application {
    private static AbstractApplication application;

    public static AbstractApplication getApplication() {
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new AdPresentationLifecycleObserver(this));
    }

    /** The name of this app's update list; empty when the app checks for no updates. */
    public abstract String getUpdateListName();

    /** Called each time the app comes to the foreground: asks the ad gate to present its app-start ad. */
    public void onAppStart() {
        TaskManager.getInstance().showInterstitial(() -> {
        });
    }
}
