/*
 * Tests ConsentHelper through its effects. Each check writes one preference, sets whether GDPR
 * applies, re-initialises the SDK and reads isConsentGiven. The cases expect the first character
 * of IABTCF_PurposeConsents to decide when GDPR applies, with a missing value counting as consent.
 * Otherwise the third character of the US-privacy string decides, with a string too short for it
 * counting as consent.
 */
package consent

import android.content.Context
import android.os.Looper
import android.preference.PreferenceManager
import com.melnoto.sdk.RTBSDKManager
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ConsentHelperTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    private val prefs = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * commit writes synchronously, so the value is stored before initialize reads it. Values from
     * earlier calls stay in place.
     */
    private fun consentGiven(gdprApplies: Boolean, key: String, value: String?): Boolean {
        RTBSDKManager.isGDPRApplies = gdprApplies
        prefs.edit().putString(key, value).commit()
        RTBSDKManager.initialize(context)
        return ConsentHelper.isConsentGiven()
    }

    @Test
    fun consentFollowsTcfWhenGdprAppliesAndUsPrivacyOtherwise() {
        assertFalse(consentGiven(true, "IABTCF_PurposeConsents", "0111"))
        assertTrue(consentGiven(true, "IABTCF_PurposeConsents", "1011"))
        assertTrue(consentGiven(true, "IABTCF_PurposeConsents", null))
        assertFalse(consentGiven(false, "IABUSPrivacy_String", "1YYN"))
        assertTrue(consentGiven(false, "IABUSPrivacy_String", "1YNN"))
        assertTrue(consentGiven(false, "IABUSPrivacy_String", "1Y"))
    }

    @Test
    fun initRunsQueuedActionsAndFollowsLaterChanges() {
        val ran = CountDownLatch(1)
        // The queue is changed under a lock on ConsentHelper. The latch and its timeout let the
        // queued action run on any thread after initialize.
        synchronized(ConsentHelper) { ConsentHelper.pendingActions.add { ran.countDown() } }
        RTBSDKManager.initialize(context)
        assertTrue(ran.await(10, TimeUnit.SECONDS))

        prefs.edit().putString("IABUSPrivacy_String", "1YYN").putString("IABTCF_TCString", "CPtest")
            .putString("IABTCF_PurposeConsents", "0").commit()
        // No second initialize follows, so the asserts expect the helper to track preference
        // changes once the main looper has run.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("1YYN", ConsentHelper.usPrivacyString)
        assertEquals("CPtest", ConsentHelper.tcfConsentString)
        RTBSDKManager.isGDPRApplies = true
        // With GDPR applying and purpose consent "0", consent is refused.
        assertFalse(ConsentHelper.isConsentGiven())
    }
}
