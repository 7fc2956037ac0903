/*
 * Connects the ad SDK to the base ad module. initialize starts the SDK with the given context.
 * getFormatProvider sends format 4 to one registry that the companion builds once. Every other
 * format is looked up in formatProviders, with null as the default when nothing is stored.
 */
package app.ads

import android.app.Activity
import android.content.Context
import app.ads.format.AdFormatProvider
import app.ads.impl.AdFormatRegistry
import app.ads.impl.InterstitialManager
import app.ads.module.BaseAdModule
import com.google.android.gms.ads.AdActivity
import startup.AdSdk
import ui.view.ViewUtils

/**
 * Ad module that answers format 4 with [formatRegistry], which holds an [InterstitialManager].
 */
class AdModule : BaseAdModule() {
    override fun start() {}
    override fun initialize(context: Context) {
        AdSdk.initialize(context)
    }

    override fun getFormatProvider(adFormat: Int): AdFormatProvider? {
        return if (adFormat == 4) {
            formatRegistry
        } else formatProviders.get(adFormat, null)
    }

    override val testActivities: List<Class<out Activity>>
        get() = ViewUtils.asList(AdActivity::class.java)

    companion object {
        @JvmField
        val formatRegistry: AdFormatRegistry

        init {
            val registry = AdFormatRegistry()
            val interstitial = InterstitialManager()
            // The single interstitial manager is stored under key 500, so every format-4 lookup
            // reaches this same instance.
            registry.managers.put(500, interstitial)
            formatRegistry = registry
        }
    }
}
