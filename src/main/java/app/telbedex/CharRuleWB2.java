/*
 * createSecret builds a ProtectedChars from placeholder(), concatenates it with flag true onto the
 * next factory's newChars() result, then wipes the temporary and returns the concatenation.
 */
package app.telbedex;

import app.crypto.CryptoException;

final class CharRuleWB2 extends SecretFactory {

    private SecretFactory next;

    CharRuleWB2(SecretFactory setup, SecretFactory next) {
        super((byte) 0);
        this.next = next;
    }

    @Override
    public final ProtectedChars createSecret(char c) throws CryptoException {
        ProtectedChars append = ProtectedChars.fromChars(
                placeholder());
        ProtectedChars result = next.newChars().concat(append, true);
        append.wipe();
        return result;
    }
}
