package promotion.sdk.core.api.ads;

/** Part of the ad-service stand-in: told when an interstitial closes. */
public interface AdCloseListener {
    void onAdClosed();
}
