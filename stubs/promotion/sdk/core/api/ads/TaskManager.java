package promotion.sdk.core.api.ads;

import android.content.Context;
import android.widget.LinearLayout;

import addon.core.common.base.task.OnTaskDoneListener;
import common.task.flow.gate.manager.TaskCallback;

/**
 * Stand-in for the ad service's banner and interstitial gate. No ad network is reached here: no banner is
 * shown and no interstitial is ever ready, so every gate answers false and the caller runs its action at once.
 */
public class TaskManager {
    public static TaskManager instance;
    public Object bannerAd;
    public Object interstitialAd;

    public static TaskManager getInstance() {
        if (instance == null) {
            instance = new TaskManager();
        }
        return instance;
    }

    /** Would put a banner into the container; no ad is loaded. */
    public void showBanner(Context context, LinearLayout container) {
    }

    /** @return true when an interstitial is shown and the listener runs when it closes; never, here */
    public boolean showInterstitial(AdCloseListener listener) {
        return false;
    }

    public boolean intercept(AdCloseListener listener) {
        return showInterstitial(listener);
    }

    public boolean post(Runnable task) {
        return false;
    }

    public boolean postpone(TaskCallback callback) {
        return false;
    }

    public boolean request(OnTaskDoneListener listener) {
        return false;
    }
}
