package consent

/**
 * The IAB US-privacy string as last read.
 */
internal class UsPrivacyState {
    /**
     * Null until set; this class reads no preferences itself.
     */
    var usPrivacyString: String? = null
}
