package consent

import android.content.Context

/**
 * TCF consent data read from the app's default SharedPreferences.
 */
internal class TcfConsentState {

    var consentString: String? = null
        private set

    // Purpose 1: storing and reading data on the device.
    var consentGiven: Boolean? = null
        private set

    fun readConsent(context: Context) {
        // This is the name of the app's default SharedPreferences file.
        val prefs = context.getSharedPreferences(
            context.packageName + "_preferences", Context.MODE_PRIVATE
        )
        consentString = prefs.getString("IABTCF_TCString", null)
        // Only the first character (purpose 1) counts. Missing, empty or any other character
        // leaves consent unknown (null).
        consentGiven = when (prefs.getString("IABTCF_PurposeConsents", null)?.firstOrNull()) {
            '1' -> true
            '0' -> false
            else -> null
        }
    }
}
