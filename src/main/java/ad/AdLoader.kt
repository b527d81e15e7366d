package ad

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.webkit.WebView
import logging.Loggable
import logging.isLoggable
import logging.log

/**
 * Takes the ad server's answer for a banner or fullscreen ad and renders it into [adView].
 */
internal class AdLoader(private val loggable: Loggable) {

    @Volatile
    var adView: WebView? = null

    /**
     * Written on the request thread and read on the main thread, hence volatile.
     */
    @Volatile
    var html: String? = null
        private set

    fun onLoaded(html: String) {
        this.html = html
        // WebView calls belong on the main thread. With no view yet, the kept html waits for a
        // later render().
        Handler(Looper.getMainLooper()).post { adView?.let { render(it) } }
    }

    fun onFailed(error: Throwable) {
        if (loggable.isLoggable(Log.ERROR))
            loggable.log(Log.ERROR, "Failed to load ad.", error)
    }

    fun render(view: WebView) {
        view.loadDataWithBaseURL(null, html ?: return, "text/html", "UTF-8", null)
    }
}
