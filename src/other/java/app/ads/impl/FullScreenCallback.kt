package app.ads.impl

import adsdk.ShowError
import app.ads.api.AdShowListener
import fullscreen.ContentCallback

class FullScreenCallback(val owner: InterstitialManager, val listener: AdShowListener?) : ContentCallback() {
    override fun onAdDismissedFullScreenContent() {
        // Called when ad is dismissed.
        owner.interstitialAd = null
        owner.isShowing = false
        listener?.onClosed()
    }

    override fun onAdFailedToShowFullScreenContent(adError: ShowError) {
        // Called when ad fails to show.
        owner.interstitialAd = null
        owner.isShowing = false
        listener?.onShowFailed(adError.toString())
    }

    override fun onAdShowedFullScreenContent() {
        // Called when ad is shown.
        listener?.onShown()
    }
}
