package request

import ad.AdLoader
import com.melnoto.sdk.RTBSDKManager
import consent.ConsentHelper
import device.DeviceInfo
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread

/**
 * The ad server's address; the real one is not part of this source.
 */
internal var adServerUrl = "https://ad-server.invalid/"

/**
 * Builds the ad request for either ad kind and posts it off the main thread; the answer or the
 * failure goes to [loader].
 */
internal fun sendAdRequest(
    placementId: String,
    bundleId: String,
    fields: Map<String, Any>,
    signals: Map<String, String?>,
    loader: AdLoader
) {
    // A null value stays out of the JSON.
    val body = JSONObject(
        (fields + mapOf(
            "placementId" to placementId,
            "bundleId" to bundleId,
            "signals" to signals.filterValues { it != null },
            "ifa" to ConsentHelper.advertisingIdIfAllowed,
            "lmt" to DeviceInfo.getLimitAdTrackingCode(),
            "gdpr" to RTBSDKManager.isGDPRApplies,
            "tcfConsentString" to ConsentHelper.tcfConsentString,
            "usPrivacyString" to ConsentHelper.usPrivacyString,
            "testModeEnabled" to RTBSDKManager.testModeEnabled,
            "isChildDirected" to RTBSDKManager.isChildDirected,
            "isPaid" to RTBSDKManager.isPaid,
            "useGeoLocation" to RTBSDKManager.useGeoLocation,
            "sdkVersion" to RTBSDKManager.sdkVersion
        )).filterValues { it != null }
    ).toString()
    // Parsed on the caller's thread, so a malformed adServerUrl throws here rather than inside the
    // new thread.
    val url = URL(adServerUrl)
    // Network I/O stays off the caller's thread, with one new thread per request.
    thread {
        try {
            val connection = url.openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(body.toByteArray()) }
            // Any status but 200 counts as a failure, and its body is not read.
            if (connection.responseCode != HttpURLConnection.HTTP_OK)
                throw IOException("Ad server answered " + connection.responseCode)
            // The whole body becomes the ad HTML, decoded as UTF-8, Kotlin's default charset.
            loader.onLoaded(connection.inputStream.bufferedReader().use { it.readText() })
        } catch (e: IOException) {
            loader.onFailed(e)
        }
    }
}
