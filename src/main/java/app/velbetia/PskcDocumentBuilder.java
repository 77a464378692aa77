/*
 * Assembles the client hello for two-pass key provisioning and remembers the passphrase the server
 * will wrap keys with. buildDocument lists the supported key types, encryption and MAC algorithms,
 * the passphrase-wrap variant and the PSKC format. It then adds the authentication code MAC and,
 * when an RSA cipher was given, the encrypted random extra. Read getKeyMaterial after
 * buildDocument: each build replaces the value it returns, and it is null before the first build.
 */
package app.velbetia;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.namespace.QName;

import app.crypto.CryptoException;
import app.telbedex.ProtectedChars;

/**
 * Builds the two-pass passphrase-wrap hello. The passphrase the server wraps the keys with is the
 * activation code; with the server's RSA key it is followed by the hex of 16 random bytes that go
 * to the server RSA-encrypted (in blocks of at most blockSize bytes) in a ClientInfoType extension.
 * The activation code is also proven by the AuthenticationCodeMac:
 * HMAC-SHA256(PBKDF2-HMAC-SHA1(code, nonce, ITERATION_COUNT, 16 bytes), clientId || url || nonce).
 */
public final class PskcDocumentBuilder {
    static final int ITERATION_COUNT = 1000;
    /**
     * Null in the no-argument form, which leaves out the extension and uses the activation code
     * alone as the passphrase.
     */
    private final Cipher rsaCipher;
    /**
     * The largest plaintext chunk per RSA call. It must be set whenever rsaCipher is, because the
     * loop unboxes it.
     */
    private final Integer blockSize;
    private final SecureRandom random = new SecureRandom();
    private ProtectedChars keyMaterial;

    public PskcDocumentBuilder() {
        this(null, null);
    }

    public PskcDocumentBuilder(Cipher rsaCipher, Integer blockSize) {
        this.rsaCipher = rsaCipher;
        this.blockSize = blockSize;
    }

    public final VelbeTiaClientHello buildDocument(CryptoParams params) throws CryptoException {
        try {
            ProtectedChars code = params.getActivationCode();
            String clientId = params.getClientId().toString();
            VelbeTiaClientHello hello = new VelbeTiaClientHello();
            AlgorithmList keyTypes = new AlgorithmList();
            for (PskcAlgorithmType type : PskcAlgorithmType.getAll()) {
                keyTypes.getAlgorithms().add(type.getUri());
            }
            hello.setSupportedKeyTypes(keyTypes);
            AlgorithmList encryption = new AlgorithmList();
            encryption.getAlgorithms().add(params.getCipherAlgorithm().getUri());
            hello.setSupportedEncryptionAlgorithms(encryption);
            AlgorithmList macs = new AlgorithmList();
            macs.getAlgorithms().add(params.getMacAlgorithm().getUri());
            hello.setSupportedMacAlgorithms(macs);

            KeyInfoContent passphraseName = new KeyInfoContent();
            // Names the passphrase inside the KeyInfo of the passphrase-wrap variant; the name
            // comes from a new ProvisioningConfig.
            passphraseName.getEntries().add(new TypedElement<String>(new QName(Namespaces.xmldsigNamespace, "KeyName"), String.class, new ProvisioningConfig().getKeyName()));
            KeyInfoElement payload = new KeyInfoElement();
            payload.setKeyInfoValue(passphraseName);
            KeyProtectionExtension protection = new KeyProtectionExtension();
            protection.getEntries().add(KeyWrapType.PASS_PHRASE_WRAP.getUri());
            protection.getEntries().add(payload);
            TwoPassWriter twoPass = new TwoPassWriter();
            twoPass.setTwoPass(protection);
            hello.setSupportedProtocolVariants(twoPass);
            KeyPackageFormatWriter formats = new KeyPackageFormatWriter();
            formats.getFormats().add(KeyContainerType.PSKC);
            hello.setSupportedKeyPackages(formats);

            // A fresh 16-byte nonce per hello both salts the PBKDF2 derivation and ends the MAC
            // input. It is sent along with the iteration count so the same derivation can be
            // repeated.
            byte[] nonce = new byte[16];
            random.nextBytes(nonce);
            char[] codeChars = code.toCharArray();
            // 128 bits gives the 16-byte HMAC key, and the copied activation code characters are
            // cleared right after.
            byte[] authKey = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(new PBEKeySpec(codeChars, nonce, ITERATION_COUNT, 128)).getEncoded();
            ProtectedChars.clear(codeChars);
            Mac hmac = Mac.getInstance("HmacSHA256");
            hmac.init(new SecretKeySpec(authKey, "HmacSHA256"));
            // Calling update and then doFinal(nonce) gives an HMAC over the client id, the URL and
            // the nonce in that order, with no separator between the client id and the URL.
            hmac.update((clientId + params.getProvisioningUrl().toString()).getBytes(StandardCharsets.UTF_8));
            MacElement mac = new MacElement();
            // The algorithm label in the Mac element comes from params, while the computation
            // above uses HmacSHA256.
            mac.setMacAlgorithm(params.getHashAlgorithm().getUri());
            mac.setValue(hmac.doFinal(nonce));
            PskcMacData codeMac = new PskcMacData();
            codeMac.setNonce(nonce);
            codeMac.setIterationCount(ITERATION_COUNT);
            codeMac.setMac(mac);
            ClientAuthElement authentication = new ClientAuthElement();
            authentication.setClientId(clientId);
            authentication.setAuthenticationCodeMac(codeMac);
            hello.setAuthenticationData(authentication);

            keyMaterial = code;
            if (rsaCipher != null) {
                byte[] extra = new byte[16];
                random.nextBytes(extra);
                String extraHex = HexUtils.toHexString(extra);
                // The passphrase becomes the activation code followed by the 32 hex characters, so
                // it depends on the RSA-encrypted value as well as on the code.
                keyMaterial = code.concat(ProtectedChars.fromString(extraHex), false);
                byte[] plain = extraHex.getBytes(StandardCharsets.UTF_8);
                ByteArrayOutputStream encrypted = new ByteArrayOutputStream();
                // Splits the 32 hex bytes into RSA calls of at most blockSize bytes and
                // concatenates the ciphertexts in order. With a blockSize of 20, this gives one
                // block of 20 bytes, then one of 12.
                for (int offset = 0; offset < plain.length; offset += blockSize) {
                    byte[] block = rsaCipher.doFinal(plain, offset, Math.min(blockSize, plain.length - offset));
                    encrypted.write(block, 0, block.length);
                }
                ClientInfoExtension clientInfo = new ClientInfoExtension();
                clientInfo.setData(encrypted.toByteArray());
                ExtensionList extensions = new ExtensionList();
                extensions.getExtensions().add(clientInfo);
                hello.setExtensions(extensions);
            }
            return hello;
        } catch (GeneralSecurityException e) {
            // Any JCE failure, whether from PBKDF2, HMAC or RSA, becomes CryptoException -32.
            throw new CryptoException(-32, e);
        }
    }

    /** The passphrase of the last hello built. */
    public final ProtectedChars getKeyMaterial() {
        return keyMaterial;
    }
}
