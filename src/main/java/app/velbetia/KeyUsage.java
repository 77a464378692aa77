/*
 * Names the key usages and converts between them, the PskcKeyUsage enum and the key-type values
 * held in KeyTemplates.KeyTypes.
 */
package app.velbetia;

import app.telbedex.SecureBytes;

public enum KeyUsage {

    UNLOCK(1),
    OTP(2),
    CHALLENGE_RESPONSE(3),
    INTEGRITY(4),
    PIN(6);

    private KeyUsage(int id) {
    }

    /**
     * Only UNLOCK, OTP, CHALLENGE_RESPONSE and INTEGRITY have a key type; PIN reaches the default
     * branch and throws RuntimeException, and a null argument makes the switch throw
     * NullPointerException.
     */
    public static SecureBytes toKeyType(KeyUsage keyUsage) {
        switch (keyUsage) {
            case UNLOCK:
                return KeyTemplates.KeyTypes.typeIndex0;

            case OTP:
                return KeyTemplates.KeyTypes.typeIndex1;

            case CHALLENGE_RESPONSE:
                return KeyTemplates.KeyTypes.typeIndex2;

            case INTEGRITY:
                return KeyTemplates.KeyTypes.typeIndex3;

            default:
                throw new RuntimeException("Unsupported KeyUsage");
        }
    }

    public static KeyUsage fromUsageType(PskcKeyUsage usageType) {
        switch (usageType) {
            case UNLOCK:
                return UNLOCK;

            case OTP:
                return OTP;

            // CR is the one usage type whose name differs from its KeyUsage counterpart.
            case CR:
                return CHALLENGE_RESPONSE;

            case INTEGRITY:
                return INTEGRITY;

            default:
                throw new RuntimeException("Unsupported key usage type!");
        }
    }

    public static KeyUsage[] copyValues() {
        // Returns a fresh array, so a caller may change it without touching the enum.
        return KeyUsage.values().clone();
    }
}
