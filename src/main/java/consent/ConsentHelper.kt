package consent

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.melnoto.sdk.RTBSDKManager
import logging.Loggable
import logging.isLoggable
import logging.log
import kotlin.concurrent.thread

/**
 * Helper class for retrieving and reading consent related
 * data in UPS and TCFs.
 */
internal object ConsentHelper : Loggable {

    private lateinit var consentSharedPreferenceChangeListener : SharedPreferences.OnSharedPreferenceChangeListener

    private val tcfState : TcfConsentState = TcfConsentState()
    private val usPrivacyState : UsPrivacyState = UsPrivacyState()

    /**
     * Guarded by this object's lock; callers add only while initialized is false and the lock is
     * held.
     */
    val pendingActions : MutableList<() -> Unit> = mutableListOf()

    var advertisingId : String? = null
        private set

    var limitAdTracking : Boolean? = null
        private set

    var initialized = false
        private set


    /**
     * Returns false if USPrivacyString indicates that the user has opted
     * out of data sale, or, when GDPR applies, the TCF consent if available.
     *
     * Returns true otherwise.
     */
    fun isConsentGiven() : Boolean {
        // When GDPR applies the US privacy string is never read, and the reverse also holds.
        if (RTBSDKManager.isGDPRApplies) {
            // GDPR context
            // Use TCF consent if not null

             tcfState.consentGiven?.let {
                 return it
             }
        } else {
            val value = usPrivacyState.usPrivacyString
            // A missing or malformed string counts as consent, e.g. "1Y" returns true.
            if (value == null || value.length != 4) {
                return true
            }

            // The third character is the opt-out-of-sale flag, so "1YYN" means no consent.
            if (value[2] == 'Y')
                return false
        }

        // Default to consent given
        return true
    }

    /**
     * Gets TCF consent string if available.
     */
    @Suppress("unused")
    val tcfConsentString : String?
        get() {
            return tcfState.consentString
        }

    /**
     * Gets USPrivacyString if available.
     */
    val usPrivacyString : String?
        get() {
            return usPrivacyState.usPrivacyString
        }

    /**
     * Gets Google AdvertisingID if available and consent has been given.
     */
    val advertisingIdIfAllowed : String?
        get() {
            return if (isConsentGiven()) {
                advertisingId
            } else {
                null
            }
        }

    private fun onSharedPreferenceChanged(
        context: Context,
        sharedPreferences: SharedPreferences,
        key: String?,
    ) {
        if (key == "IABTCF_TCString") {
            // Posts to the calling thread's looper, or the main looper if it has none, so the TCF
            // read runs later rather than inside the callback.
            val handler = Handler(Looper.myLooper() ?: Looper.getMainLooper())
            handler.post {
                if (isLoggable(Log.VERBOSE))
                    log(Log.VERBOSE, "SharedPreferences value for IAB consent string changed.")
                tcfState.readConsent(context)
            }
        } else if (key == "IABUSPrivacy_String") {
            // This is read in place, unlike the TCF string, which is read on a later post.
            usPrivacyState.usPrivacyString =
                context.getSharedPreferences(
                    context.packageName + "_preferences", Context.MODE_PRIVATE
                ).getString(
                    "IABUSPrivacy_String", null
                )
        }
    }

    /**
     * Initializes the consent helper.
     *
     * Reads consent and Advertising ID and initializes listeners for
     * consent string changes.
     */
    @Synchronized
    fun init(context: Context) {
        tcfState.readConsent(context)
        usPrivacyState.usPrivacyString =
                context.getSharedPreferences(
                    context.packageName + "_preferences", Context.MODE_PRIVATE
                ).getString(
                    "IABUSPrivacy_String", null
                )

        // Re-read consent whenever the stored consent strings change
        consentSharedPreferenceChangeListener = SharedPreferences.OnSharedPreferenceChangeListener {
                sharedPreferences, key ->
            onSharedPreferenceChanged(context, sharedPreferences, key)
        }

        val prefs = context.getSharedPreferences(context.packageName + "_preferences",
        Context.MODE_PRIVATE)
        prefs.registerOnSharedPreferenceChangeListener(consentSharedPreferenceChangeListener)

        // The advertising ID call blocks and must not run on the main thread.
        thread {
            fetchAdvertisingId(context)
        }
    }

    // Fetches advertisingID from Google APIs
    // executes pending actions.
    fun fetchAdvertisingId(context: Context) {

        // device doesn't support ADID if Google Play services is not installed
        val googleServiceStatus =
            GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)

         if (googleServiceStatus == ConnectionResult.SUCCESS) {
             try {
                 // Throws when the ID cannot be obtained; the ID is then left null, but pending
                 // actions still run.
                 val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
                 advertisingId = adInfo.id
                 limitAdTracking = adInfo.isLimitAdTrackingEnabled

                 if (isLoggable(Log.VERBOSE))
                     log(Log.VERBOSE, "Obtained Google Advertising ID.")
             } catch (e: Throwable) {
                 if (isLoggable(Log.ERROR))
                     log(Log.ERROR, "Error when obtaining Google Advertising ID!",
                         e)
             }
         }

        if (advertisingId == null && isLoggable(Log.WARN)) {
            log(Log.WARN, "Failed to obtain advertising ID.")
        }

        // Set before taking the lock, so a caller that checks it without holding the lock may run
        // its action at once, even while the queued ones are still draining.
        initialized = true
        // Held while draining so nothing is added between invoking and clearing.
        synchronized(this) {
            for (c in pendingActions) {
                c.invoke()
            }
            pendingActions.clear()
        }
    }

    override fun getTag(): String {
        return "RTBConsentHelper"
    }
}
