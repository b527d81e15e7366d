/*
 * Turns the signals gathered for a fullscreen ad into a request built from the configuration, the
 * signals and the ad's loader. There is no logging or view setup here. The request runs at once if
 * ConsentHelper is initialized; otherwise it waits in the pending list until the advertising ID
 * fetch completes.
 */
package ad.signals

import com.melnoto.sdk.RTBFullscreenAd
import com.melnoto.sdk.RTBFullscreenRequestConfiguration
import consent.ConsentHelper
import request.FullscreenRequestCallback

internal class FullscreenSignalsCallback (
    private val ad: RTBFullscreenAd,
    private val configuration: RTBFullscreenRequestConfiguration
) : (Map<String, String?>, List<Throwable>) -> Unit {

    override fun invoke(
        signals: Map<String, String?>,
        errors: List<Throwable>
    ) {
        val requestCallback = FullscreenRequestCallback(
            configuration,
            signals,
            ad.loader
        )
        // Run now if consent data is ready, otherwise once it has been fetched
        synchronized(ConsentHelper) {
            if (ConsentHelper.initialized) {
                requestCallback.invoke()
            } else {
                // Requests queued here later run on the background thread that fetched the
                // advertising ID, not on the caller's thread.
                ConsentHelper.pendingActions.add(requestCallback)
            }
        }
    }
}
