/*
 * Answers whether a client version has a feature by mapping it to a version code and comparing
 * that code with fixed thresholds. Most checks are a single at-least test; the user-id header
 * check also has exact-match cases.
 */
package app.token;

public final class FeatureSupport {
    private static ClientVersionMapper versionHelper;
    private static final ClientVersionCode SUPPORTS_6_33 = ClientVersionCode.V_6_33_0_OR_HIGHER;
    private static final ClientVersionCode SUPPORTS_6_35 = ClientVersionCode.V_6_35_0_OR_HIGHER;
    /**
     * Shares the 6.35 threshold, so supportsAuthMethod and supportsPushExtras always give the same
     * answer.
     */
    private static final ClientVersionCode SUPPORTS_6_35_ALIAS = SUPPORTS_6_35;
    private static final ClientVersionCode SUPPORTS_6_36 = ClientVersionCode.V_6_36_0_OR_HIGHER;
    private static final ClientVersionCode SUPPORTS_6_38 = ClientVersionCode.V_6_38_0_OR_HIGHER;
    private static final ClientVersionCode SUPPORTS_6_38_2 = ClientVersionCode.V_6_38_2_OR_HIGHER;
    private static final ClientVersionCode SUPPORTS_6_39 = ClientVersionCode.V_6_39_0_OR_HIGHER;
    private static final ClientVersionCode SUPPORTS_6_40 = ClientVersionCode.V_6_40_0_OR_HIGHER;

    public FeatureSupport() {
        versionHelper = new ClientVersionMapper();
    }

    // True for exactly 6.38.2 and for 6.40.0 or higher; 6.39.0 is excluded
    public static boolean supportsUserIdHeader(ClientVersion versionLevel) {
        // Only the numeric code is compared, so versions that map to the same code get the same
        // answer.
        int level = ClientVersionMapper.toVersionCode(versionLevel).code;
        if (level == SUPPORTS_6_38_2.code) {
            return true;
        }
        if (level == SUPPORTS_6_39.code) {
            return false;
        }
        // Any code other than the two above, such as that of 6.38.0, is decided by this threshold
        // alone.
        return level >= SUPPORTS_6_40.code;
    }

    public final boolean supportsDeviceInfo(ClientVersion versionLevel) {
        // Versions at or above 6.33 pass; like the checks below, this reads no instance state.
        return ClientVersionMapper.toVersionCode(versionLevel).code >= SUPPORTS_6_33.code;
    }

    public final boolean supportsPushExtras(ClientVersion versionLevel) {
        return ClientVersionMapper.toVersionCode(versionLevel).code >= SUPPORTS_6_35.code;
    }

    public final boolean supportsAuthMethod(ClientVersion versionLevel) {
        return ClientVersionMapper.toVersionCode(versionLevel).code >= SUPPORTS_6_35_ALIAS.code;
    }

    public final boolean supportsLoginOtp(ClientVersion versionLevel) {
        return ClientVersionMapper.toVersionCode(versionLevel).code >= SUPPORTS_6_36.code;
    }
}
