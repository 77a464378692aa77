/*
 * Codec step whose transform appends the single character '9': it is concatenated, with flag true,
 * onto next.transformUnderscore(), then the temporary is wiped and the concatenation returned.
 */
package app.telbedex;

import app.crypto.CryptoException;

final class CharRuleE0 extends Codec {

    private Codec next;

    CharRuleE0(Codec setup, Codec next) {
        super((byte) 0);
        this.next = next;
    }

    @Override
    public final ProtectedChars transform(char c) throws CryptoException {

        ProtectedChars append = ProtectedChars.fromChars(
                new char[] { '9' });
        ProtectedChars result = next.transformUnderscore().concat(append, true);
        append.wipe();
        return result;
    }
}
