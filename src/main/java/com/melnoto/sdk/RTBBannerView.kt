/*
 * Hosts a banner ad by adding its own web view as a child when it is built. load hands this view
 * and the configuration to signal collection, which starts the request.
 */
package com.melnoto.sdk

import ad.AdLoader
import ad.signals.BannerSignalsCallback
import ad.signals.collectSignals
import android.content.Context
import android.util.Size
import android.webkit.WebView
import android.widget.FrameLayout
import logging.Loggable

/**
 * A view that loads a banner ad and shows it in its web view.
 */
class RTBBannerView(context: Context) : FrameLayout(context) {

    internal val loggable = object : Loggable {
        override fun getTag() = "RTBBannerView"
    }

    internal val loader = AdLoader(loggable)

    internal val adView = WebView(context).also { addView(it) }

    /**
     * With this default, the banner test expects the stub's answer to name 320x50.
     */
    var bannerSize = Size(320, 50)

    fun load(configuration: RTBBannerRequestConfiguration) {
        collectSignals(BannerSignalsCallback(this, configuration))
    }
}
