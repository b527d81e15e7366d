package com.melnoto.sdk

import android.content.Context
import android.util.Log
import consent.ConsentHelper
import logging.Logger

/**
 * Singleton class for managing RTB SDK configuration.
 *
 */
@Suppress("unused")
object RTBSDKManager {

    /**
     * Null means not set by the publisher, as distinct from false.
     */
    var isPaid: Boolean? = null

    var isChildDirected: Boolean? = null

    /**
     * Defaults to true, so TCF consent is used unless the publisher turns this off.
     */
    var isGDPRApplies: Boolean = true

    /**
     * Indicates if the publisher wants to receive test ads.
     *
     * @property testModeEnabled
     */
    var testModeEnabled: Boolean? = false


    /**
     * Logging level of the SDK. Set this property
     * to one of the values defined by [Log].
     */
    var logLevel: Int = Log.INFO
        set(value) {
            field = value
            // Mirrored into Logger so a new level takes effect at once.
            Logger.logLevel = field
        }

    var useGeoLocation: Boolean = false

    val sdkVersion: String
        get() = "1.1.1"

    /**
     * Starts the SDK: reads consent data and fetches the advertising ID, after which queued ad
     * requests run.
     */
    fun initialize(context: Context) {
        ConsentHelper.init(context.applicationContext)
    }
}
