/*
 * Chain rule that returns its base factory's characters followed by the characters of its own step
 * name.
 */
package app.telbedex;

import app.crypto.CryptoException;

final class EmptyPrefixOpF extends SecretFactory {
    private SecretFactory base;

    EmptyPrefixOpF(SecretFactory owner, SecretFactory _base) {
        super((byte) 0);
        this.base = _base;
    }

    @Override
    public final ProtectedChars createSecret(char suffix) throws CryptoException {
        ProtectedChars src = ProtectedChars.fromChars(placeholder());
        // The base's intermediate store is recycled here; concat leaves src alone, so src is wiped
        // next.
        ProtectedChars result = this.base.newChars().concat(src, true);
        src.wipe();
        return result;
    }
}
