/*
 * Codec step: each transform call builds an empty ProtectedChars, concatenates it with flag true
 * onto next.transformUnderscore(), wipes it afterwards and returns what concat produced.
 */
package app.telbedex;

import app.crypto.CryptoException;

final class CharRuleB1 extends Codec {

    private Codec next;

    CharRuleB1(Codec setup, Codec next) {
        super((byte) 0);
        this.next = next;
    }

    @Override
    public final ProtectedChars transform(char c) throws CryptoException {

        ProtectedChars append = ProtectedChars.fromChars(
                new char[] { });
        ProtectedChars result = next.transformUnderscore()
                .concat(append, true);
        append.wipe();
        return result;
    }
}
