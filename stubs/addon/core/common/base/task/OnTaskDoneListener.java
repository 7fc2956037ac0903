package addon.core.common.base.task;

/** Part of the ad-service stand-in: the action to run after an interstitial. */
public interface OnTaskDoneListener {
    void onDone();
}
