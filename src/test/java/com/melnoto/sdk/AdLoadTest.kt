/*
 * Tests ad loading under Robolectric against a local stub server. Each test gets a fresh stub and
 * activity, and setUp points the request address at the stub and initialises the SDK. Answers come
 * back on request threads and rendering is posted to the main looper. For that reason the tests
 * poll with waitUntil, which idles the main looper between checks and fails after ten seconds.
 */
package com.melnoto.sdk

import android.app.Activity
import android.os.Build
import android.os.Looper
import android.preference.PreferenceManager
import android.util.Log
import android.webkit.WebView
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import request.adServerUrl
import stubs.AdServerStub
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class AdLoadTest {

    private val server = AdServerStub()

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Before
    fun setUp() {
        adServerUrl = server.url
        RTBSDKManager.initialize(activity)
    }

    @After
    fun tearDown() = server.close()

    private fun waitUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * Returns null when there is no view or it has not been given data yet, so it can serve as a
     * waitUntil condition.
     */
    private fun shown(view: WebView?) = view?.let { shadowOf(it).lastLoadDataWithBaseURL?.data }

    @Test
    fun logLevelTakesEffectAtOnce() {
        val view = RTBBannerView(activity)
        RTBSDKManager.logLevel = Log.INFO
        // Only the load made while the level is DEBUG may write under the banner's tag. Nothing
        // waits after load, so the test expects the message before load returns.
        view.load(RTBBannerRequestConfiguration("quiet", "com.example.app"))
        RTBSDKManager.logLevel = Log.DEBUG
        view.load(RTBBannerRequestConfiguration("loud", "com.example.app"))
        // Restores INFO because the level is shared state that outlives this test.
        RTBSDKManager.logLevel = Log.INFO
        assertEquals(listOf("will load with placementId: loud, for appId: com.example.app"),
            ShadowLog.getLogsForTag("RTBBannerView").map { it.msg })
    }

    @Test
    fun bannerShowsTheAnswerToARequestCarryingSignalsConsentAndSettings() {
        RTBSDKManager.isGDPRApplies = false
        RTBSDKManager.testModeEnabled = true
        RTBSDKManager.isChildDirected = true
        RTBSDKManager.isPaid = false
        RTBSDKManager.useGeoLocation = true
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
            .putString("IABUSPrivacy_String", "1YNN").putString("IABTCF_TCString", "CPtest").commit()
        // Lets anything posted to the main looper in reaction to the preference writes run before
        // the request is built.
        shadowOf(Looper.getMainLooper()).idle()
        val view = RTBBannerView(activity)
        activity.setContentView(view)
        view.load(RTBBannerRequestConfiguration("banner-1", "com.example.app"))
        waitUntil { shown(view.adView) != null }
        // The stub answers "Ad for <placementId>, <width>x<height>", so this confirms the
        // placement and the default size were sent.
        assertEquals("<html><body>Ad for banner-1, 320x50</body></html>", shown(view.adView))
        val request = server.requests.single()
        assertEquals(Build.MODEL, request.getJSONObject("signals").getString("model"))
        // sendAdRequest drops null values, so a missing "ifa" means no advertising ID was allowed
        // here.
        assertFalse(request.has("ifa"))
        mapOf("bundleId" to "com.example.app", "lmt" to 2, "gdpr" to false, "tcfConsentString" to "CPtest",
            "usPrivacyString" to "1YNN", "testModeEnabled" to true, "isChildDirected" to true,
            "isPaid" to false, "useGeoLocation" to true, "sdkVersion" to "1.1.1"
        ).forEach { (key, value) -> assertEquals(key, value, request.get(key)) }
    }

    @Test
    fun failedRequestShowsNothingAndIsLogged() {
        // Binds a free port and closes it right away, so the connection is refused, sendAdRequest
        // catches the IOException and AdLoader.onFailed logs it at ERROR.
        adServerUrl = ServerSocket(0).use { "http://127.0.0.1:" + it.localPort + "/" }
        val view = RTBBannerView(activity)
        view.load(RTBBannerRequestConfiguration("banner-1", "com.example.app"))
        waitUntil { ShadowLog.getLogsForTag("RTBBannerView").any { it.type == Log.ERROR } }
        // Drains the main looper so any posted render would have run before checking that nothing
        // was shown.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shown(view.adView))
    }

    @Test
    fun fullscreenAdShowsInADialogOnlyOnceLoaded() {
        val ad = RTBFullscreenAd(activity)
        // Before any load, html is null, so show() returns without creating a dialog.
        ad.show()
        assertNull(ShadowDialog.getLatestDialog())

        ad.load(RTBFullscreenRequestConfiguration("full-1", "com.example.app"))
        // Waits on the loader's HTML rather than a view, since no web view exists until show()
        // creates one.
        waitUntil { ad.loader.html != null }
        ad.show()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // A shared root view shows that the web view became the dialog's content.
        assertSame(dialog.window!!.decorView, ad.loader.adView!!.rootView)
        assertEquals("<html><body>Ad for full-1, fullscreen</body></html>", shown(ad.loader.adView))
    }
}
