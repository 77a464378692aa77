/*
 * Byte codes for the protection modes. matches compares only the byte value, so it can match any
 * ProtectionValue implementation carrying the same code.
 */
package app.velbetia;

public enum ProtectionType implements ProtectionValue {
    skip((byte) 0x00),
    none((byte) 0x01),
    withPinWithoutDeviceFingerPrint((byte) 0x02),
    withPinWithDeviceFingerPrint((byte) 0x03),
    withPinWithApplicationId((byte) 0x0A),

    withLocalPasswordWithoutDeviceFingerPrint((byte) 0x04),
    withLocalPasswordWithDeviceFingerPrint((byte) 0x05),

    rsaPublicDecryption((byte) 0x06),

    lengthWithLocalPasswordWithoutDeviceFingerprint((byte) 0x07),
    humanReadableDataWithLocalPasswordWithoutDeviceFingerprint((byte) 0x08),
    tokenSNWithLocalPasswordWithoutDeviceFingerprint((byte) 0x09);

    private byte value;

    ProtectionType(final byte value) {
        this.value = value;
    }

    @Override
    public final byte getValue() {
        return value;
    }

    @Override
    public final boolean matches(final ProtectionValue other) {
        // A null other never matches.
        if (other == null) {
            return false;
        }

        return other.getValue() == value;
    }

    /**
     * Returns a fresh array, so a caller changing it affects no other caller.
     */
    public static ProtectionType[] getAll() {
        return ProtectionType.values().clone();
    }

    @Override
    public final String toString() {
        // Gives the code in decimal, not the constant name: withPinWithApplicationId yields "10".
        // Enum.valueOf cannot read this string back.
        return value + "";
    }
}
