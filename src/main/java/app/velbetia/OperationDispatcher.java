package app.velbetia;

import app.telbedex.Attribute;
import app.telbedex.ProtectedChars;
import app.crypto.CryptoException;
import app.crypto.BlockCipher;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps each protection type to the cipher that handles attribute values protected with it.
 */
public final class OperationDispatcher implements AutoCloseable {

    /**
     * Once set by close(), getHandler and checkSignBit both throw CryptoException(17).
     */
    private Boolean closed = false;
    private Map<ProtectionValue, BlockCipher> handlers;
    private boolean pinEnabled;

    /**
     * Creates a dispatcher that also handles the PIN-protected types.
     *
     * @param deviceBoundKey the key characters of the store
     * @param userPin the user-provided PIN
     * @param appPackageName the application package name
     * @throws CryptoException if a handler cannot be created
     */
    public static OperationDispatcher createWithPin(ProtectedChars deviceBoundKey, ProtectedChars userPin,
            ProtectedChars appPackageName) throws CryptoException {
        return new OperationDispatcher(deviceBoundKey, userPin, appPackageName);
    }

    /**
     * Creates a dispatcher without the PIN-protected types.
     *
     * @param deviceBoundKey the key characters of the store
     * @throws CryptoException if a handler cannot be created
     */
    public static OperationDispatcher createWithoutPin(ProtectedChars deviceBoundKey)
            throws CryptoException {
        return new OperationDispatcher(deviceBoundKey, null, null);
    }

    private OperationDispatcher(ProtectedChars deviceBoundKey, ProtectedChars userPin,
            ProtectedChars appPackageName) throws CryptoException {

        // Only userPin decides whether the PIN types are registered; appPackageName is passed on
        // unchecked.
        this.pinEnabled = (userPin != null);
        this.handlers = new HashMap<ProtectionValue, BlockCipher>();

        // none, rsaPublicDecryption and skip all map to the same IdentityTransform instance, so
        // these values pass through unchanged.
        handlers.put(ProtectionType.none, IdentityTransform.getInstance());

        // PIN-based protections (only if PIN is available)
        if (pinEnabled) {
            handlers.put(ProtectionType.withPinWithoutDeviceFingerPrint,
                    new KeyMaterialProvider(userPin, true));
            handlers.put(ProtectionType.withPinWithDeviceFingerPrint,
                    new ProtectedKeyProvider(deviceBoundKey, userPin, true));
            handlers.put(ProtectionType.withPinWithApplicationId,
                    new WrappedKeyMaterial(appPackageName, userPin));
        }

        // Password-based protections (no PIN required)
        handlers.put(ProtectionType.withLocalPasswordWithoutDeviceFingerPrint,
                new LocalPasswordKeySource());
        handlers.put(ProtectionType.withLocalPasswordWithDeviceFingerPrint,
                new DecryptingKeySource(deviceBoundKey));

        handlers.put(ProtectionType.rsaPublicDecryption, IdentityTransform.getInstance());
        handlers.put(ProtectionType.lengthWithLocalPasswordWithoutDeviceFingerprint,
                new EncodedPayload());
        handlers.put(ProtectionType.humanReadableDataWithLocalPasswordWithoutDeviceFingerprint,
                new EncodedKeyBlob());
        handlers.put(ProtectionType.tokenSNWithLocalPasswordWithoutDeviceFingerprint,
                new EncodedKeyStore());

        // Skip handler
        handlers.put(ProtectionType.skip, IdentityTransform.getInstance());
    }

    /**
     * Throws CryptoException(17) after close, like getHandler.
     */
    final BlockCipher getHumanReadableHandler() throws CryptoException {
        return getHandler(ProtectionType.humanReadableDataWithLocalPasswordWithoutDeviceFingerprint);
    }

    /**
     * Looks up by absolute value, so a type and its negation resolve to the same handler; for
     * example -3 and 3 both use tagFor(3). checkSignBit handles the sign separately. An unknown
     * type inside -9..9 throws CryptoException(15).
     */
    final BlockCipher getHandler(ProtectionValue protectionValue) throws CryptoException {
        if (closed) {
            throw new CryptoException(17);
        }

        Map<ProtectionValue, BlockCipher> lookupTable;
        byte absoluteValue = (byte) Math.abs(protectionValue.getValue());
        ProtectionValue lookupKey = TlvParser.tagFor(absoluteValue);

        if (handlers.containsKey(lookupKey)) {
            lookupTable = handlers;
        } else {
            // Unknown types outside -9..9 are skipped, unknown types inside that range are an error
            if (absoluteValue < -9 || absoluteValue > 9) {
                lookupTable = handlers;
                lookupKey = ProtectionType.skip;
            } else {
                throw new CryptoException(15);
            }
        }

        return lookupTable.get(lookupKey);
    }

    @Override
    public final void close() {
        if (handlers != null) {
            for (BlockCipher cipher : handlers.values()) {
            }
        }

        this.closed = true;
    }

    /**
     * Checks the sign of the attribute's protection value: with a PIN it must be positive,
     * without one negative.
     */
    final boolean checkSignBit(Attribute attr) throws CryptoException {
        if (closed) {
            throw new CryptoException(17);
        }

        boolean result;

        if (pinEnabled) {
            result = (attr.getEncryptionType().getValue() > 0);
        } else {
            result = (attr.getEncryptionType().getValue() < 0);
        }

        return result;
    }

    final BlockCipher getLengthHandler() throws CryptoException {
        return getHandler(ProtectionType.lengthWithLocalPasswordWithoutDeviceFingerprint);
    }
}
