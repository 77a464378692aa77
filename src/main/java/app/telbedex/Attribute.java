package app.telbedex;

import app.velbetia.ProtectionValue;

/**
 * One named value of a stored record; the sign of its protection code decides which storage pass
 * (with or without the PIN) writes it.
 */
public final class Attribute {
    private final SecureBytes name;
    SecureBytes value;
    ProtectionValue encryptionType;

    public Attribute(SecureBytes name, SecureBytes value, ProtectionValue encryptionType) {
        this.name = name;
        this.value = value;
        this.encryptionType = encryptionType;
    }

    public final SecureBytes getName() {
        return name;
    }

    public final SecureBytes getValue() {
        return value;
    }

    public final ProtectionValue getEncryptionType() {
        return encryptionType;
    }
}
