package app.telbedex;

import app.crypto.CryptoException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Produces {@link ProtectedChars} instances; each chained factory appends its own characters
 * to the result of the factory it wraps
 */
public class SecretFactory {
    private static SecureRandom generator;

    private SecretFactory() {
        if (SecretFactory.generator == null) {
            try {
                SecretFactory.generator = SecureRandom.getInstance("");
            } catch (NoSuchAlgorithmException e) {}
        }
    }

    // used by the chained factories
    SecretFactory(byte unused) {
        this();
    }

    public static SecretFactory create() {
        return new SecretFactory();
    }

    final ProtectedChars newChars() {
        try {
            return this.createSecret('_');
        } catch (CryptoException e) {
            return null;
        }
    }

    public final SecretFactory chainDd() {
        return new EmptyPrefixOpF(this, this);
    }

    public final SecretFactory chainVv() {
        return new EmptyPrefixOp(this, this);
    }

    public final SecretFactory chainLl() {
        return new CharRuleWD2(this, this);
    }

    public final SecretFactory chainBb() {
        return new EmptyPrefixOpC(this, this);
    }

    public final SecretFactory chainMm() {
        return new DelegatingCharStepG2(this, this);
    }

    public final SecretFactory chainHh() {
        return new ZeroPrefixOp(this, this);
    }

    public final SecretFactory chainFf() {
        return new CodecWrapperV1(this, this);
    }

    public final SecretFactory chainA() {
        return new DelegatingCharStepJ2(this, this);
    }

    public final SecretFactory chainB() {
        return new DelegatingCharStepJ0(this, this);
    }

    public final SecretFactory chainC() {
        return new CharRuleWB2(this, this);
    }

    public final SecretFactory chainD() {
        return new DelegatingCharStepH2(this, this);
    }

    public final SecretFactory chainE() {
        return new EmptyPrefixOpG(this, this);
    }

    public final SecretFactory chainF() {
        return new DelegatingCharStepN2(this, this);
    }

    public final SecretFactory chainG() {
        return new CodecWrapperW1(this, this);
    }

    public final SecretFactory chainH() {
        return new CodecWrapperX1(this, this);
    }

    public final SecretFactory chainI() {
        return new EmptyPrefixOpD(this, this);
    }

    public final SecretFactory chainJ() {
        return new EmptyPrefixOpB(this, this);
    }

    public final SecretFactory chainK() {
        return new EmptyPrefixOpE(this, this);
    }

    public final SecretFactory chainL() {
        return new CodecWrapperY1(this, this);
    }

    public final SecretFactory chainM() {
        return new CodecWrapperU1(this, this);
    }

    public final SecretDigits toDigits() {
        ProtectedChars value = this.newChars();
        SecretDigits result = SecretDigits.wrap(value);
        return result;
    }

    public final SecretFactory chainO() {
        return new DelegatingCharStepF0(this, this);
    }

    public final SecretFactory chainP() {
        return new CharRuleWC2(this, this);
    }

    public final SecretFactory chainQ() {
        return new DelegatingCharStepK0(this, this);
    }

    public final SecretFactory chainZ() {
        return new CodecWrapperZ1(this, this);
    }

    public final SecretFactory chainEe() {
        return new DelegatingCharStepL2(this, this);
    }

    public final SecretFactory chainKk() {
        return new CharRuleWE2(this, this);
    }

    public final SecretFactory chainGg() {
        return new DelegatingCharStepH0(this, this);
    }

    public final SecretFactory chainCc() {
        return new DelegatingCharStepN0(this, this);
    }

    public final SecretFactory chainJj() {
        return new DelegatingCharStepM2(this, this);
    }

    public final SecretFactory chainSs() {
        return new DelegatingCharStepF2(this, this);
    }

    public final SecretFactory chainAa() {
        return new CharRuleWA2(this, this);
    }

    public final SecretFactory chainNn() {
        return new DelegatingCharStepI0(this, this);
    }

    public final SecretFactory chainRr() {
        return new DelegatingCharStepL0(this, this);
    }

    public final SecretFactory chainTt() {
        return new DelegatingCharStepG0(this, this);
    }

    public final SecretFactory chainIi() {
        return new DelegatingCharStepM0(this, this);
    }

    public final SecretFactory chainPp() {
        return new DelegatingCharStepI2(this, this);
    }

    public final SecretFactory chainUu() {
        return new DelegatingCharStepK2(this, this);
    }

    public final SecretFactory chainOo() {
        return new SevenPrefixOp(this, this);
    }

    @Override
    public final String toString() {  //override to prevent accidental conversion of the contents to String
        throw new UnsupportedOperationException("Using toString() method is not supported. Instead use toCharArrayExt() to retrieve contents of ObfuscatedCharArrayExt.");
    }

    ProtectedChars createSecret(char suffix) throws CryptoException {
        return new ProtectedChars(new SecureBytes());
    }
}
