/*
 * Codec step whose transform concatenates a one-character ProtectedChars, holding char code 0x2C,
 * onto next.transformUnderscore() with flag true, wipes that temporary and returns the
 * concatenation.
 */
package app.telbedex;

import app.crypto.CryptoException;

final class CharRuleE extends Codec {

    private Codec next;

    CharRuleE(Codec setup, Codec next) {
        super((byte) 0);
        this.next = next;
    }

    @Override
    public final ProtectedChars transform(char c) throws CryptoException {

        ProtectedChars append = ProtectedChars.fromChars(
                new char[] { (char) 0x2C });
        ProtectedChars result = next.transformUnderscore().concat(append, true);
        append.wipe();
        return result;
    }
}
