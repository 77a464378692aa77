package app.velbetia;

/**
 * Protection codes of values that must stay writable without the PIN (the moving factor, the
 * token serial number): the negative twins of ProtectionType's codes. The storage writer keeps
 * negative codes in the store that needs no PIN and looks the cipher up by the absolute value.
 */
public enum PinlessProtectionType implements ProtectionValue {
    none((byte) -0x01),
    withLocalPasswordWithoutDeviceFingerPrint((byte) -0x04),
    tokenSNWithLocalPasswordWithoutDeviceFingerprint((byte) -0x09);

    private final byte value;

    PinlessProtectionType(final byte value) {
        this.value = value;
    }

    @Override
    public final byte getValue() {
        return value;
    }

    @Override
    public final boolean matches(final ProtectionValue other) {
        return other != null && other.getValue() == value;
    }
}
