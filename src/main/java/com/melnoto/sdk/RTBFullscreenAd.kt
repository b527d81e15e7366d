/*
 * Loads a fullscreen ad through signal collection into its AdLoader and shows it on demand. show()
 * builds a web view, binds it to the loader, renders the stored HTML and sets the view as a
 * fullscreen dialog's content. The ad must have loaded first; otherwise show() logs a warning, if
 * WARN passes the log level, and returns.
 */
package com.melnoto.sdk

import ad.AdLoader
import ad.signals.FullscreenSignalsCallback
import ad.signals.collectSignals
import android.app.Activity
import android.app.Dialog
import android.util.Log
import android.webkit.WebView
import logging.Loggable
import logging.isLoggable
import logging.log

/**
 * A fullscreen ad: loaded for a placement, then shown over the activity.
 */
class RTBFullscreenAd(private val activity: Activity) {

    internal val loggable = object : Loggable {
        override fun getTag() = "RTBFullscreenAd"
    }

    internal val loader = AdLoader(loggable)

    fun load(configuration: RTBFullscreenRequestConfiguration) {
        collectSignals(FullscreenSignalsCallback(this, configuration))
    }

    fun show() {
        if (loader.html == null) {
            if (loggable.isLoggable(Log.WARN))
                loggable.log(Log.WARN, "show() called before an ad was loaded.")
            return
        }
        val webView = WebView(activity)
        // Binding the view before rendering also lets a later onLoaded re-render into it.
        loader.adView = webView
        loader.render(webView)
        val dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        dialog.setContentView(webView)
        dialog.show()
    }
}
