/*
 * Verifies and unwraps the keys of a server finished message into a ProviderInfo. The steps run in
 * order: derive the encryption key, unwrap the MAC key, then check the confirmation MAC before
 * touching any secret. For each secret, the ValueMAC is checked over its wrapped bytes before the
 * secret is unwrapped and its length checked. Every failure, including a null or cast error,
 * leaves as AuthFailureException.
 */
package app.velbetia;

import java.security.Key;
import java.util.Arrays;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import app.telbedex.ProtectedChars;

/**
 * Opens the key container of a server finished message with the passphrase of the hello:
 * K_ENC = PBKDF2-HMAC-SHA1(passphrase, Salt, IterationCount, KeyLength or 16 bytes) unwraps the
 * MACKey (K_MAC) and each Secret. The confirmation Mac must equal
 * MacCalculator(K_MAC).computeMac(hello, ServerID), each ValueMAC the MACMethod MAC of the wrapped
 * secret, and each secret must have its algorithm's length. Any failure is thrown, undeclared, as
 * AuthFailureException.
 */
public final class PskcDecryptor {

    public final ProviderInfo decrypt(KeyEntry entry) {
        try {
            VelbeTiaServerFinishedParser reply = entry.getReply();
            KeyContainer container = reply.getKeyPackage().getKeyContainer();
            DerivedKey derivation = null;
            // Scans the EncryptionKey entries for a DerivedKey. If several appear, the last is
            // used; if none appear, derivation stays null, the next line throws, and the catch
            // turns that into AuthFailureException.
            for (Object item : container.getEncryptionKey().getEntries()) {
                if (((TypedElement<?>) item).getValue() instanceof DerivedKey) {
                    derivation = (DerivedKey) ((TypedElement<?>) item).getValue();
                }
            }
            char[] passphrase = entry.getSecret().toCharArray();
            // KeyLength is in bytes and is converted to bits for PBEKeySpec: the default of 16
            // gives a 128-bit AES key, and a KeyLength of 32 gives a 256-bit key.
            int keyLength = derivation.getKeyLength() != null ? derivation.getKeyLength() : 16;
            SecretKey encryptionKey = new SecretKeySpec(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(passphrase, derivation.getSalt(), derivation.getIterationCount(), keyLength * 8)).getEncoded(), "AES");
            ProtectedChars.clear(passphrase);

            MacMethod macMethod = container.getMacMethod();
            Key macKey = unwrap(encryptionKey, macMethod.getMacKey());
            // MACs the hello message text together with the server id under the MAC key; the
            // result is compared byte for byte with the reply's Mac.
            byte[] confirmation = MacCalculator.create(HashAlgorithm.SHA256, macKey).computeMac(entry.getHelloMessage().toString(), entry.getServerId().toString());
            if (!Arrays.equals(confirmation, reply.getMac().getValue())) {
                throw fail(new AuthFailureException("Key confirmation MAC does not match"));
            }
            HmacVerifier verifier = HmacVerifier.create(MacAlgorithm.fromUri(macMethod.getAlgorithm()), macKey);
            ProviderInfo info = new ProviderInfo();
            for (KeyPackage keyPackage : container.getKeyPackages()) {
                KeyElement key = keyPackage.getKey();
                EncryptedValueParser secret = key.getData().getSecret();
                // The MAC covers the wrapped cipher value, so a tampered package is refused before
                // any unwrap happens.
                if (!verifier.verify(secret.getEncryptedValue().getCipherData().getCipherValue(), secret.getValueMac())) {
                    throw fail(new AuthFailureException("ValueMAC does not match"));
                }
                byte[] value = unwrap(encryptionKey, secret.getEncryptedValue()).getEncoded();
                PskcAlgorithmType algorithm = PskcAlgorithmType.fromUri(key.getAlgorithm());
                // Checked against the length expected for the key's algorithm; for example, a
                // 20-byte secret where 32 bytes are expected is refused.
                if (value.length != entry.getLengths().lengthFor(algorithm)) {
                    throw fail(new AuthFailureException("Secret has the wrong length"));
                }
                KeySlot slot = new KeySlot();
                slot.setApplicationProfileName(key.getId());
                // Only the first KeyUsage of the policy is kept; an empty list throws and fails
                // the whole message.
                slot.setKeyUsage(KeyUsage.fromUsageType(key.getPolicy().getKeyUsages().get(0)));
                slot.setAuthenticationAlgorithm(algorithm);
                slot.setSecret(value);
                if (key.getData().getTimeInterval() != null) {
                    slot.setTimeInterval(key.getData().getTimeInterval().getValue());
                }
                if (key.getData().getCounter() != null) {
                    slot.setMovingFactor(key.getData().getCounter().getValue());
                }
                if (key.getProtocolInfo() != null) {
                    slot.setCodeDigits(key.getProtocolInfo().getCodeDigits());
                    slot.setOcraSuite(key.getProtocolInfo().getSuite());
                }
                info.getEntries().add(slot);
                // The serial number of the first package that has DeviceInfo names the result;
                // later serial numbers are ignored.
                if (info.getName() == null && keyPackage.getDeviceInfo() != null) {
                    info.setName(keyPackage.getDeviceInfo().getSerialNo());
                }
            }
            return info;
        } catch (Exception e) {
            // An AuthFailureException thrown inside the try is rethrown unchanged; any other
            // exception is wrapped with its text.
            throw fail(e instanceof AuthFailureException ? e : new AuthFailureException("Server finished message does not verify: " + e));
        }
    }

    private static Key unwrap(SecretKey encryptionKey, EncryptedDataElement wrapped) {
        return new KeyUnwrapper(KeyWrapAlgorithm.fromUri(wrapped.getEncryptionMethod()), encryptionKey).unwrap(wrapped.getCipherData().getCipherValue());
    }

    // Lets the checked AuthFailureException pass through decrypt, which declares none.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException fail(Throwable thrown) throws T {
        // The cast to T is erased, so the checked exception escapes unwrapped. The
        // RuntimeException return type exists only so callers can write throw fail(...).
        throw (T) thrown;
    }
}
