/*
 * Takes the signals gathered for a banner and uses them to start a banner ad request. It logs the
 * placement and app IDs at debug level and points the view's loader at the view's ad view. It then
 * builds the request from the configuration, banner size, signals and loader. The request runs at
 * once if ConsentHelper is initialized; otherwise it waits in ConsentHelper's pending list until
 * the advertising ID fetch drains that list.
 */
package ad.signals

import android.util.Log
import com.melnoto.sdk.RTBBannerRequestConfiguration
import com.melnoto.sdk.RTBBannerView
import consent.ConsentHelper
import logging.isLoggable
import logging.log
import request.BannerRequestCallback

internal class BannerSignalsCallback (private val view: RTBBannerView,
                                      private val configuration: RTBBannerRequestConfiguration
) : (Map<String, String?>, List<Throwable>) -> Unit {

    override fun invoke(
        signals: Map<String, String?>,
        errors: List<Throwable>
    ) {
        if (view.loggable.isLoggable(Log.DEBUG))
            view.loggable.log(Log.DEBUG,
                "will load with placementId: " + configuration.placementId +
                    ", for appId: " + configuration.bundleId
            )

        // This is set before the request is built, so the loader already refers to this view's ad
        // view whether the request runs now or later from the queue.
        view.loader.adView = view.adView

        val requestCallback = BannerRequestCallback(
            configuration,
            view.bannerSize,
            signals,
            view.loader
        )
        // Run now if consent data is ready, otherwise once it has been fetched
        synchronized(ConsentHelper) {
            // The check and the add both happen under the ConsentHelper lock, which the drain loop
            // also takes, so a request added here is still picked up and run by that loop.
            if (ConsentHelper.initialized) {
                requestCallback.invoke()
            } else {
                ConsentHelper.pendingActions.add(requestCallback)
            }
        }
    }
}
