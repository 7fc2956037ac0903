/*
 * Loads and shows one full-screen interstitial ad at a time. loadAd gets an ad unit key from the
 * application and either hands off to a fallback when the key is empty or calls fetchAd. fetchAd
 * loads on a background executor when both switches allow it, and otherwise through a remote
 * loader. A successful load stores the ad and its load time. showAd shows a stored ad while it is
 * fresh and attaches a FullScreenCallback, which clears the ad and isShowing when the ad closes or
 * fails to show.
 */
package app.ads.impl

import adsdk.LoadError
import adsdk.LoadRequest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.RemoteException
import android.text.TextUtils
import app.ads.api.AdLoadListener
import app.ads.api.AdShowListener
import app.ads.api.AdsApplication
import app.ads.api.ResultCallback
import app.ads.manager.BaseAdManager
import app.ads.manager.LoadFailureHandler
import app.core.Unit
import app.function.Function1
import client.AdDimensions
import client.ClientRegistry
import client.FlagStore
import client.LoaderTask
import client.RemoteAdLoader
import client.RequestConverter
import common.MainThread
import hash.keccak.AdExecutors
import hash.keccak.AdFlags
import hash.keccak.AdLog
import hash.keccak.AdSwitches
import hash.keccak.AdapterCreator
import hash.keccak.LoadCallbackAdapter
import interstitial.BackgroundLoadTask
import interstitial.FullScreenAd
import java.util.Date

class InterstitialManager : BaseAdManager() {
    @JvmField
    val tag: String = InterstitialManager::class.java.simpleName
    @JvmField
    var interstitialAd: FullScreenAd? = null
    @JvmField
    var loadTime: Long = 0

    override fun getTag(): String {
        return tag
    }

    /**
     * Each key getter passes its own ad type number to getAdsKey; loadAd uses
     * getInterstitialAdsKey, not this getter.
     */
    override fun getInterstitialKey(context: Context, source: Int): String {
        return getAdsKey(context, source, 8319)
    }

    override fun getRewardedKey(context: Context, source: Int): String {
        return getAdsKey(context, source, 8318)
    }

    override fun loadAd(context: Context, source: Int, listener: AdLoadListener?) {
        // A call made while a fresh ad is held or a load is already running returns here, so a
        // second request is not started.
        if (isAdAvailable(context) || isLoading) return
        isLoading = true
        val adUnitId = getInterstitialAdsKey(context, source)
        // getAdsKey returns an empty key when the application is not an AdsApplication. In that
        // case finishLoading runs first, then loadFallback takes over with the same source and
        // listener.
        if (TextUtils.isEmpty(adUnitId)) {
            finishLoading(context)
            loadFallback(context, source, listener)
        } else {
            // Load failures are routed to a LoadFailureHandler built with the same context, source
            // and listener.
            fetchAd(context, adUnitId, listener, LoadFailureHandler(this, context, source, listener))
        }
    }

    override fun isAdAvailable(context: Context): Boolean {
        val top = context.applicationContext
        // Only an AdsApplication can switch ads off; any other context skips this check and relies
        // on the ad and its age alone.
        if (top is Application) {
            val application = top
            if (application is AdsApplication) {
                val enabled = application.isAdsEnabled()
                if (!enabled) return false
            }
        }
        // 4 * 3600 * 1000 = 14,400,000 ms, so an ad loaded at time t counts until t + 14,400,000;
        // with no ad, the null check still gives false.
        val hoursInMilliseconds = (4 * 3600 * 1000).toLong()
        val wasLoadTimeLessThanNHoursAgo = Date().time - loadTime < hoursInMilliseconds
        return interstitialAd != null && wasLoadTimeLessThanNHoursAgo
    }

    override fun showAd(activity: Activity, listener: AdShowListener?) {
        // A call while an ad is on screen, or with no fresh ad, is ignored and the listener hears
        // nothing.
        if (isShowing) {
            return
        }
        if (!isAdAvailable(activity)) {
            return
        }
        // Read into a local so Kotlin can smart-cast it, since FullScreenCallback may clear the
        // field.
        val interstitialAd = interstitialAd
        if (interstitialAd != null) {
            isShowing = true
            interstitialAd.show(activity)
            // The callback's dismiss and failure handlers reset interstitialAd and isShowing,
            // which lets a later loadAd start again.
            interstitialAd.setContentCallback(FullScreenCallback(this, listener))
        }
    }

    override fun fetchAd(
        context: Context,
        adUnitId: String,
        listener: ResultCallback<Unit>?,
        callback: Function1<String, Unit>
    ) {
        val adRequest = LoadRequest(LoadRequest.Builder())
        val loadCallback: FullScreenAd.LoadCallback = object : FullScreenAd.LoadCallback() {
            override fun onAdLoaded(interstitialAd: FullScreenAd) {
                // Storing the ad and loadTime and clearing isLoading makes isAdAvailable true for
                // the next four hours.
                finishLoading(context)
                isLoading = false
                loadTime = Date().time

                this@InterstitialManager.interstitialAd = interstitialAd

                listener?.onResult(Unit)
            }

            // A failure only passes the error text to callback; the stored ad, loadTime and
            // isLoading are not changed here.
            override fun onAdFailedToLoad(loadAdError: LoadError) {
                callback.invoke(loadAdError.toString())
            }
        }
        MainThread.check("#008 Must be called on the main UI thread.")
        AdFlags.load(context)
        // Background loading needs both the backgroundLoad switch and the stored flag. When both
        // are set, the task gets the same request and callback, and the remote path below is
        // skipped.
        if (AdSwitches.backgroundLoad.value() as Boolean) {
            val flag = AdFlags.backgroundLoadFlag
            if (FlagStore.instance.flags.read(flag) as Boolean) {
                // Loading is handed over to a background executor
                AdExecutors.background.execute(BackgroundLoadTask(context, adUnitId, adRequest, loadCallback))
                return
            }
        }
        val requestData = adRequest.requestData
        val adapterCreator = AdapterCreator()
        val converter = RequestConverter.instance
        try {
            val dimensions = AdDimensions.interstitial()
            val loaderFactory = ClientRegistry.instance.loaderFactory
            val loader = LoaderTask(loaderFactory, context, dimensions, adUnitId, adapterCreator)
                .create(context, false) as RemoteAdLoader?
            if (loader != null) {
                loader.setLoadCallback(LoadCallbackAdapter(loadCallback, adUnitId))
                loader.load(converter.convert(context, requestData))
            } else {
                callback.invoke("Could not create the ad loader.")
            }
        } catch (e: RemoteException) {
            AdLog.report("#007 Could not call remote method.", e)
            callback.invoke(e.toString())
        }
    }

    fun getAdsKey(context: Context, source: Int, adType: Int): String {
        val application = context.applicationContext
        // Keys come only from an AdsApplication; any other application context yields an empty
        // string, which loadAd treats as a missing key.
        return if (application is Application && application is AdsApplication) {
            application.getAdsKey(source, adType)
        } else {
            ""
        }
    }

    override fun onAdLoaded() {}

    fun getInterstitialAdsKey(context: Context, source: Int): String {
        return getAdsKey(context, source, 8320)
    }
}
