package common.task.flow.gate.manager;

/** Part of the ad-service stand-in: the action to run after an interstitial. */
public interface TaskCallback {
    void onFinish();
}
