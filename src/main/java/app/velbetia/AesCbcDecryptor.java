/*
 * Decrypts whole byte arrays with AES in CBC mode with PKCS5 padding. The key comes from hex text
 * passed to the constructor, and the IV is decoded once from a fixed protected hex constant. The
 * constructor builds one Cipher and initializes it in decrypt mode. Each decrypt call finishes it
 * with doFinal, which leaves it ready for the next call with the same key and IV. Every crypto
 * failure surfaces as CryptoException with code -32.
 */
package app.velbetia;

import java.security.GeneralSecurityException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.crypto.CryptoException;
import app.telbedex.SecretFactory;
import app.telbedex.ProtectedChars;

import app.crypto.BlockCipher;

public final class AesCbcDecryptor implements BlockCipher {

    private Cipher cipher;

    private static final ProtectedChars IV_HEX = SecretFactory.create().e0().u0().k0().e0().h().T().j0().r().a0().j0().k0().u0().d().d0().e0().F().d0().W().e0().T().e0().W().G().h().e0().h().q0().h().k0().u0().d().j0().b0();

    public AesCbcDecryptor(ProtectedChars secretText) throws CryptoException {
        try {
            IvParameterSpec ivSpec = new IvParameterSpec(HexUtils.fromHexString(IV_HEX.toString()));

            this.cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

            byte[] keyBytes = HexUtils.fromHexString(secretText.toString());
            // The key length is the full decoded length, so the hex text must decode to 16, 24 or
            // 32 bytes; any other length makes init fail, which becomes CryptoException(-32).
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, 0, keyBytes.length, "AES");

            this.cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
        } catch (GeneralSecurityException e) {
            throw new CryptoException(-32);
        }
    }

    public final byte[] encrypt(byte[] data, byte[] iv) throws CryptoException {
        throw new CryptoException(-32);
    }

    public final byte[] decrypt(byte[] data, byte[] iv) throws CryptoException {
        byte[] result = null;

        try {
            result = this.cipher.doFinal(data);
        } catch (IllegalBlockSizeException e) {
            throw new CryptoException(-32);
        } catch (BadPaddingException e) {
            throw new CryptoException(-32);
        }

        return result;
    }

    public final int getBlockSize() {
        return 0;
    }

    public final void close() {
    }
}
