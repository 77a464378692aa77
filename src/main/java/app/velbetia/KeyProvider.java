/*
 * Contract for turning a password into KeyMaterial, a holder of password characters, a salt and an
 * optional IV.
 */
package app.velbetia;

import app.telbedex.ProtectedChars;
import app.crypto.CryptoException;

public interface KeyProvider {

    KeyMaterial deriveKey(ProtectedChars password) throws CryptoException;

    final class KeyMaterial {

        /**
         * The arrays are stored and returned by reference without copying, so a change or wipe on
         * either side is visible to the other.
         */
        private char[] password;
        private byte[] salt;
        private byte[] iv;

        /**
         * Leaves iv null, so callers of getIv must handle null.
         */
        public KeyMaterial(char[] password, byte[] salt) {
            this.password = password;
            this.salt = salt;
        }

        public KeyMaterial(char[] password, byte[] salt, byte[] iv) {
            this.password = password;
            this.salt = salt;
            this.iv = iv;
        }

        public final byte[] getIv() {
            return iv;
        }

        public final char[] getPassword() {
            return password;
        }

        public final byte[] getSalt() {
            return salt;
        }
    }
}
