/*
 * Maps each ClientVersion constant to the ClientVersionCode of the same name, giving the numeric
 * code for a configured version level.
 */
package app.token;

final class ClientVersionMapper {
    public static ClientVersionCode toVersionCode(ClientVersion clientVersion) {
        // Switching on a null clientVersion throws NullPointerException. For example,
        // V_6_38_2_OR_HIGHER yields the constant whose code is 407554, and UNKNOWN is returned
        // only for a constant without a case.
        switch (clientVersion) {
            case V_6_32_0_OR_LOWER:
                return ClientVersionCode.V_6_32_0_OR_LOWER;
            case V_6_33_0_OR_HIGHER:
                return ClientVersionCode.V_6_33_0_OR_HIGHER;
            case V_6_35_0_OR_HIGHER:
                return ClientVersionCode.V_6_35_0_OR_HIGHER;
            case V_6_36_0_OR_HIGHER:
                return ClientVersionCode.V_6_36_0_OR_HIGHER;
            case V_6_38_0_OR_HIGHER:
                return ClientVersionCode.V_6_38_0_OR_HIGHER;
            case V_6_38_2_OR_HIGHER:
                return ClientVersionCode.V_6_38_2_OR_HIGHER;
            case V_6_39_0_OR_HIGHER:
                return ClientVersionCode.V_6_39_0_OR_HIGHER;
            case V_6_40_0_OR_HIGHER:
                return ClientVersionCode.V_6_40_0_OR_HIGHER;
            default:
                return ClientVersionCode.UNKNOWN;
        }
    }
}
