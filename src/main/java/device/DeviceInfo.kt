/*
 * Reads device details from android.os.Build and the http.agent system property. It also turns the
 * limit-ad-tracking flag held by ConsentHelper into a numeric code.
 */
package device

import android.os.Build
import consent.ConsentHelper

/**
 * Helper class for retrieving hardware info from device's environment.
 */
internal object DeviceInfo {

    fun getHardware() : String {
        return Build.HARDWARE
    }

    fun getBrand() : String {
        return Build.BRAND
    }

    fun getModel(): String? {
        return Build.MODEL
    }

    fun getCodename() : String {
        return Build.VERSION.CODENAME
    }

    fun getApiLevel(): String {
        return Build.VERSION.SDK_INT.toString()
    }

    fun getUserAgent(): String? {
        return System.getProperty("http.agent")
    }

    /**
     * A null flag counts as false and gives 2. The flag is null before the advertising ID fetch
     * finishes and stays null when that fetch fails.
     */
    fun getLimitAdTrackingCode(): Int {
        // 1 means NO tracking
        // 2 means tracking allowed
        return if (ConsentHelper.limitAdTracking?: false) {
            1
        } else {
            2
        }
    }
}
