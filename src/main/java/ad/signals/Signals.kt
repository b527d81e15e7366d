package ad.signals

import device.DeviceInfo

/**
 * Collects the device signals for an ad request and hands them to [callback].
 */
internal fun collectSignals(callback: (Map<String, String?>, List<Throwable>) -> Unit) {
    // Calls back at once on the calling thread, with no errors. Null values are dropped later by
    // sendAdRequest.
    callback(
        mapOf(
            "hardware" to DeviceInfo.getHardware(),
            "brand" to DeviceInfo.getBrand(),
            "model" to DeviceInfo.getModel(),
            "codename" to DeviceInfo.getCodename(),
            "apiLevel" to DeviceInfo.getApiLevel(),
            "userAgent" to DeviceInfo.getUserAgent()
        ),
        emptyList()
    )
}
