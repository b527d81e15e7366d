/*
 * Works as a no-argument function that sends the ad request. It adds the banner's width and height
 * as extra fields next to the placement, bundle and collected signals, and routes the answer to
 * the given loader.
 */
package request

import ad.AdLoader
import android.util.Size
import com.melnoto.sdk.RTBBannerRequestConfiguration

/**
 * Sends the ad request for a banner of [bannerSize] when invoked.
 */
internal class BannerRequestCallback(
    private val configuration: RTBBannerRequestConfiguration,
    private val bannerSize: Size,
    private val signals: Map<String, String?>,
    private val loader: AdLoader
) : () -> Unit {

    override fun invoke() {
        sendAdRequest(
            configuration.placementId,
            configuration.bundleId,
            mapOf("width" to bannerSize.width, "height" to bannerSize.height),
            signals,
            loader
        )
    }
}
