/*
 * Codec rule returning its base codec's transformUnderscore characters unchanged but re-encoded
 * into a new store.
 */
package app.telbedex;

import app.crypto.CryptoException;

final class EmptySuffixOpF extends Codec {
    private Codec base;

    EmptySuffixOpF(Codec owner, Codec _base) {
        super((byte) 0);
        this.base = _base;
    }

    @Override
    public final ProtectedChars transform(char prefix) throws CryptoException {
        ProtectedChars src = ProtectedChars.fromChars(new char[] {});
        // Appending zero characters only copies; the base's store is recycled.
        ProtectedChars result = this.base.transformUnderscore().concat(src, true);
        src.wipe();
        return result;
    }
}
