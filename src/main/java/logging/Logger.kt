package logging

import android.util.Log

/**
 * A class that writes the SDK's log under its own tag.
 */
internal interface Loggable {
    fun getTag(): String
}

/**
 * Holds the SDK's logging level, mirrored from RTBSDKManager.logLevel.
 */
internal object Logger {
    var logLevel: Int = Log.INFO
}

/**
 * Priorities rise from VERBOSE to ERROR; at INFO, DEBUG and VERBOSE are dropped.
 */
internal fun Loggable.isLoggable(level: Int): Boolean = level >= Logger.logLevel

internal fun Loggable.log(level: Int, message: String, throwable: Throwable? = null) {
    // The stack trace goes into the same entry.
    Log.println(level, getTag(),
        if (throwable == null) message else message + "\n" + Log.getStackTraceString(throwable))
}
