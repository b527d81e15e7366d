/*
 * Works as a no-argument function that sends the ad request with an extra "fullscreen" field set
 * to true in place of a size. Because that request has no width, the stub answers with
 * "fullscreen".
 */
package request

import ad.AdLoader
import com.melnoto.sdk.RTBFullscreenRequestConfiguration

/**
 * Sends the ad request for a fullscreen ad when invoked.
 */
internal class FullscreenRequestCallback(
    private val configuration: RTBFullscreenRequestConfiguration,
    private val signals: Map<String, String?>,
    private val loader: AdLoader
) : () -> Unit {

    override fun invoke() {
        sendAdRequest(
            configuration.placementId,
            configuration.bundleId,
            mapOf("fullscreen" to true),
            signals,
            loader
        )
    }
}
