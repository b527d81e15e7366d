/*
 * Runs the SDK end to end against a local stub server. It points the request address at the stub,
 * then loads a banner and a fullscreen ad in a Robolectric activity. It polls until both answers
 * arrive, shows the fullscreen ad and prints what each web view was given.
 */
package example

import android.app.Activity
import android.os.Looper
import com.melnoto.sdk.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import request.adServerUrl
import stubs.AdServerStub

/**
 * The host app's part, under Robolectric: `mvn test -Dtest=Example`.
 */
@RunWith(RobolectricTestRunner::class)
class Example {

    @Test
    fun run() = AdServerStub().use { server ->
        adServerUrl = server.url
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        RTBSDKManager.initialize(activity)
        val banner = RTBBannerView(activity)
        activity.setContentView(banner)
        banner.load(RTBBannerRequestConfiguration("banner-placement", activity.packageName))
        val fullscreen = RTBFullscreenAd(activity)
        fullscreen.load(RTBFullscreenRequestConfiguration("fullscreen-placement", activity.packageName))
        for (i in 1..500) {
            // The loop runs at most 500 rounds of 20 ms, about ten seconds. Answers arrive on
            // request threads, but rendering is posted to the main looper, so the loop idles that
            // looper until both ads are in.
            if (fullscreen.loader.html != null && shadowOf(banner.adView).lastLoadDataWithBaseURL != null) break
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // If the loop ran out before the fullscreen HTML arrived, show() only logs a warning and
        // no dialog appears.
        fullscreen.show()
        println("Banner shows: " + shadowOf(banner.adView).lastLoadDataWithBaseURL?.data)
        println("Fullscreen dialog showing: " + ShadowDialog.getLatestDialog()?.isShowing +
            ", with: " + shadowOf(fullscreen.loader.adView).lastLoadDataWithBaseURL?.data)
    }
}
