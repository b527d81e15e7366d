package com.melnoto.sdk

/**
 * What a banner ad is requested for.
 */
class RTBBannerRequestConfiguration(val placementId: String, val bundleId: String)
