package com.melnoto.sdk

/**
 * What a fullscreen ad is requested for.
 */
class RTBFullscreenRequestConfiguration(val placementId: String, val bundleId: String)
