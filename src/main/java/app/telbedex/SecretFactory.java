/*
 * The step methods only build objects: each wraps the current factory as the base of a new rule
 * and names that rule. Characters are produced when b0, transformUnderscore or toDigits calls
 * newChars, which recurses back to the root. At each level for Step and the prefix-op rules,
 * createSecret takes its base's output, appends its own characters, recycles the base's
 * intermediate store and wipes its own temporary. A chain of n steps therefore decodes and
 * re-encodes n times. For example, create().a0().e0().b0() gives the root's characters followed by
 * "a0" and then "e0".
 */
package app.telbedex;

import app.crypto.CryptoException;
import java.security.SecureRandom;

/**
 * Produces {@link ProtectedChars} instances; each chained factory appends its own characters
 * to the result of the factory it wraps
 */
public class SecretFactory {
    /**
     * Shared by all instances and created by the first constructor call.
     */
    private static SecureRandom generator;
    /** The name of the step that made this factory. */
    String step = "";

    /**
     * Private, so outside this package a chain can only be started through create(); rules in the
     * package use the byte constructor.
     */
    private SecretFactory() {
        if (SecretFactory.generator == null) {
            SecretFactory.generator = new SecureRandom();
        }
    }

    // used by the chained factories
    SecretFactory(byte unused) {
        this();
    }

    public static SecretFactory create() {
        return new SecretFactory();
    }

    /**
     * b0 and transformUnderscore each rebuild the whole chain's result through newChars.
     */
    public final ProtectedChars b0() {
        return this.newChars();
    }

    public final ProtectedChars transformUnderscore() {
        return this.newChars();
    }

    /** The characters of a rule that holds none: the name of its step. */
    final char[] placeholder() {
        // Read when the chain is built, not when the rule is constructed, so a later change to
        // step alters every subsequent result.
        return this.step.toCharArray();
    }

    // a step goes through the chainXx rule its name shows (X for an upper-case step, Xx for a
    // lower-case one), else through Step, which appends the step's name
    private static SecretFactory step(String name, SecretFactory rule) {
        // Mutates and returns the new rule only; the calling factory is unchanged, so one factory
        // can serve as the base of several independent chains.
        rule.step = name;
        return rule;
    }

    public final SecretFactory a() {
        return step("a", chainAa());
    }

    /**
     * Steps whose names end in 0, and the append steps, withDefaults and build, all use Step, so
     * each appends its own name; for example, a0 adds "a0" and appendOak adds "appendOak".
     */
    public final SecretFactory a0() {
        return step("a0", new Step(this, this));
    }

    /**
     * EmptyPrefixOpC appends the step name, so b adds "b".
     */
    public final SecretFactory b() {
        return step("b", chainBb());
    }

    public final SecretFactory c() {
        return step("c", chainCc());
    }

    /**
     * chainD returns a Step, so D adds "D".
     */
    public final SecretFactory D() {
        return step("D", chainD());
    }

    /**
     * EmptyPrefixOpF appends the step name, so d adds "d".
     */
    public final SecretFactory d() {
        return step("d", chainDd());
    }

    public final SecretFactory d0() {
        return step("d0", new Step(this, this));
    }

    /**
     * EmptyPrefixOpG appends the step name, so E adds "E".
     */
    public final SecretFactory E() {
        return step("E", chainE());
    }

    public final SecretFactory e() {
        return step("e", chainEe());
    }

    public final SecretFactory e0() {
        return step("e0", new Step(this, this));
    }

    public final SecretFactory F() {
        return step("F", chainF());
    }

    public final SecretFactory f() {
        return step("f", chainFf());
    }

    public final SecretFactory f0() {
        return step("f0", new Step(this, this));
    }

    public final SecretFactory G() {
        return step("G", chainG());
    }

    public final SecretFactory g() {
        return step("g", chainGg());
    }

    public final SecretFactory g0() {
        return step("g0", new Step(this, this));
    }

    public final SecretFactory H() {
        return step("H", chainH());
    }

    /**
     * ZeroPrefixOp appends '0' rather than the name; for example, create().b().h().b0() gives the
     * root's characters followed by "b0".
     */
    public final SecretFactory h() {
        return step("h", chainHh());
    }

    public final SecretFactory I() {
        return step("I", chainI());
    }

    public final SecretFactory i() {
        return step("i", chainIi());
    }

    public final SecretFactory i0() {
        return step("i0", new Step(this, this));
    }

    /**
     * EmptyPrefixOpB appends the step name, so J adds "J".
     */
    public final SecretFactory J() {
        return step("J", chainJ());
    }

    public final SecretFactory j() {
        return step("j", chainJj());
    }

    public final SecretFactory j0() {
        return step("j0", new Step(this, this));
    }

    /**
     * EmptyPrefixOpE appends the step name, so K adds "K".
     */
    public final SecretFactory K() {
        return step("K", chainK());
    }

    public final SecretFactory k() {
        return step("k", chainKk());
    }

    public final SecretFactory k0() {
        return step("k0", new Step(this, this));
    }

    public final SecretFactory L() {
        return step("L", chainL());
    }

    public final SecretFactory l() {
        return step("l", chainLl());
    }

    public final SecretFactory l0() {
        return step("l0", new Step(this, this));
    }

    public final SecretFactory M() {
        return step("M", chainM());
    }

    public final SecretFactory m() {
        return step("m", chainMm());
    }

    public final SecretFactory m0() {
        return step("m0", new Step(this, this));
    }

    /**
     * No chainN method exists, so N uses Step and adds "N".
     */
    public final SecretFactory N() {
        return step("N", new Step(this, this));
    }

    public final SecretFactory n() {
        return step("n", chainNn());
    }

    public final SecretFactory n0() {
        return step("n0", new Step(this, this));
    }

    public final SecretFactory O() {
        return step("O", chainO());
    }

    /**
     * SevenPrefixOp appends '7' rather than the name "o".
     */
    public final SecretFactory o() {
        return step("o", chainOo());
    }

    public final SecretFactory o0() {
        return step("o0", new Step(this, this));
    }

    public final SecretFactory P() {
        return step("P", chainP());
    }

    public final SecretFactory p() {
        return step("p", chainPp());
    }

    public final SecretFactory p0() {
        return step("p0", new Step(this, this));
    }

    public final SecretFactory Q() {
        return step("Q", chainQ());
    }

    /**
     * Like N, the steps q, R, S, T, U, V, W, w, X, x, Y, y and z have no chain method here and
     * append their own name through Step.
     */
    public final SecretFactory q() {
        return step("q", new Step(this, this));
    }

    public final SecretFactory q0() {
        return step("q0", new Step(this, this));
    }

    public final SecretFactory R() {
        return step("R", new Step(this, this));
    }

    public final SecretFactory r() {
        return step("r", chainRr());
    }

    public final SecretFactory r0() {
        return step("r0", new Step(this, this));
    }

    public final SecretFactory S() {
        return step("S", new Step(this, this));
    }

    public final SecretFactory s() {
        return step("s", chainSs());
    }

    public final SecretFactory s0() {
        return step("s0", new Step(this, this));
    }

    public final SecretFactory T() {
        return step("T", new Step(this, this));
    }

    public final SecretFactory t() {
        return step("t", chainTt());
    }

    public final SecretFactory t0() {
        return step("t0", new Step(this, this));
    }

    public final SecretFactory U() {
        return step("U", new Step(this, this));
    }

    public final SecretFactory u() {
        return step("u", chainUu());
    }

    public final SecretFactory u0() {
        return step("u0", new Step(this, this));
    }

    public final SecretFactory V() {
        return step("V", new Step(this, this));
    }

    /**
     * EmptyPrefixOp appends the step name, so v adds "v".
     */
    public final SecretFactory v() {
        return step("v", chainVv());
    }

    public final SecretFactory v0() {
        return step("v0", new Step(this, this));
    }

    public final SecretFactory W() {
        return step("W", new Step(this, this));
    }

    public final SecretFactory w() {
        return step("w", new Step(this, this));
    }

    public final SecretFactory w0() {
        return step("w0", new Step(this, this));
    }

    public final SecretFactory X() {
        return step("X", new Step(this, this));
    }

    public final SecretFactory x() {
        return step("x", new Step(this, this));
    }

    public final SecretFactory x0() {
        return step("x0", new Step(this, this));
    }

    public final SecretFactory Y() {
        return step("Y", new Step(this, this));
    }

    public final SecretFactory y() {
        return step("y", new Step(this, this));
    }

    public final SecretFactory y0() {
        return step("y0", new Step(this, this));
    }

    public final SecretFactory Z() {
        return step("Z", chainZ());
    }

    public final SecretFactory z() {
        return step("z", new Step(this, this));
    }

    public final SecretFactory z0() {
        return step("z0", new Step(this, this));
    }

    public final SecretFactory appendAlder() {
        return step("appendAlder", new Step(this, this));
    }

    public final SecretFactory appendAsh() {
        return step("appendAsh", new Step(this, this));
    }

    public final SecretFactory appendAspen() {
        return step("appendAspen", new Step(this, this));
    }

    public final SecretFactory appendBirch() {
        return step("appendBirch", new Step(this, this));
    }

    public final SecretFactory appendCedar() {
        return step("appendCedar", new Step(this, this));
    }

    public final SecretFactory appendCypress() {
        return step("appendCypress", new Step(this, this));
    }

    public final SecretFactory appendElm() {
        return step("appendElm", new Step(this, this));
    }

    public final SecretFactory appendFir() {
        return step("appendFir", new Step(this, this));
    }

    public final SecretFactory appendHazel() {
        return step("appendHazel", new Step(this, this));
    }

    public final SecretFactory appendHemlock() {
        return step("appendHemlock", new Step(this, this));
    }

    public final SecretFactory appendHolly() {
        return step("appendHolly", new Step(this, this));
    }

    public final SecretFactory appendJuniper() {
        return step("appendJuniper", new Step(this, this));
    }

    public final SecretFactory appendLarch() {
        return step("appendLarch", new Step(this, this));
    }

    public final SecretFactory appendLinden() {
        return step("appendLinden", new Step(this, this));
    }

    public final SecretFactory appendMaple() {
        return step("appendMaple", new Step(this, this));
    }

    public final SecretFactory appendOak() {
        return step("appendOak", new Step(this, this));
    }

    public final SecretFactory appendPine() {
        return step("appendPine", new Step(this, this));
    }

    public final SecretFactory appendPoplar() {
        return step("appendPoplar", new Step(this, this));
    }

    public final SecretFactory appendRowan() {
        return step("appendRowan", new Step(this, this));
    }

    public final SecretFactory appendSequoia() {
        return step("appendSequoia", new Step(this, this));
    }

    public final SecretFactory appendSpruce() {
        return step("appendSpruce", new Step(this, this));
    }

    public final SecretFactory appendWillow() {
        return step("appendWillow", new Step(this, this));
    }

    public final SecretFactory appendYew() {
        return step("appendYew", new Step(this, this));
    }

    public final SecretFactory withDefaults() {
        return step("withDefaults", new Step(this, this));
    }

    /**
     * build returns one more Step that appends "build"; the characters themselves come only from
     * b0, transformUnderscore or toDigits.
     */
    public final SecretFactory build() {
        return step("build", new Step(this, this));
    }

    /**
     * The '_' argument reaches createSecret's suffix parameter. A checked CryptoException becomes
     * a RuntimeException, so the public accessors declare no exception.
     */
    final ProtectedChars newChars() {
        try {
            return this.createSecret('_');
        } catch (CryptoException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A chainXx call only constructs the rule around this factory, and the rule's step name stays
     * at its initial value until a step method sets it. The EmptyPrefixOp rules append that name
     * exactly as Step does.
     */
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
        return new Step(this, this);
    }

    /**
     * ZeroPrefixOp appends '0' after this factory's characters.
     */
    public final SecretFactory chainHh() {
        return new ZeroPrefixOp(this, this);
    }

    public final SecretFactory chainFf() {
        return new Step(this, this);
    }

    public final SecretFactory chainA() {
        return new Step(this, this);
    }

    public final SecretFactory chainB() {
        return new Step(this, this);
    }

    public final SecretFactory chainC() {
        return new CharRuleWB2(this, this);
    }

    public final SecretFactory chainD() {
        return new Step(this, this);
    }

    public final SecretFactory chainE() {
        return new EmptyPrefixOpG(this, this);
    }

    public final SecretFactory chainF() {
        return new Step(this, this);
    }

    public final SecretFactory chainG() {
        return new Step(this, this);
    }

    public final SecretFactory chainH() {
        return new Step(this, this);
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
        return new Step(this, this);
    }

    public final SecretFactory chainM() {
        return new Step(this, this);
    }

    /**
     * Wraps a freshly built result of the chain in a SecretHolder.
     */
    public final SecretHolder toDigits() {
        return SecretHolder.wrap(this.newChars());
    }

    public final SecretFactory chainO() {
        return new Step(this, this);
    }

    public final SecretFactory chainP() {
        return new CharRuleWC2(this, this);
    }

    public final SecretFactory chainQ() {
        return new Step(this, this);
    }

    public final SecretFactory chainZ() {
        return new Step(this, this);
    }

    public final SecretFactory chainEe() {
        return new Step(this, this);
    }

    public final SecretFactory chainKk() {
        return new CharRuleWE2(this, this);
    }

    public final SecretFactory chainGg() {
        return new Step(this, this);
    }

    public final SecretFactory chainCc() {
        return new Step(this, this);
    }

    public final SecretFactory chainJj() {
        return new Step(this, this);
    }

    public final SecretFactory chainSs() {
        return new Step(this, this);
    }

    public final SecretFactory chainAa() {
        return new CharRuleWA2(this, this);
    }

    public final SecretFactory chainNn() {
        return new Step(this, this);
    }

    public final SecretFactory chainRr() {
        return new Step(this, this);
    }

    public final SecretFactory chainTt() {
        return new Step(this, this);
    }

    public final SecretFactory chainIi() {
        return new Step(this, this);
    }

    public final SecretFactory chainPp() {
        return new Step(this, this);
    }

    public final SecretFactory chainUu() {
        return new Step(this, this);
    }

    /**
     * SevenPrefixOp appends '7' after this factory's characters.
     */
    public final SecretFactory chainOo() {
        return new SevenPrefixOp(this, this);
    }

    /**
     * String concatenation or logging that converts a factory to text therefore throws as well.
     */
    @Override
    public final String toString() {  //override to prevent accidental conversion of the contents to String
        throw new UnsupportedOperationException("Using toString() method is not supported. Instead use b0() to retrieve the contents of SecretFactory.");
    }

    /**
     * Root behaviour: a ProtectedChars over a fresh SecureBytes. Step and the prefix-op rules
     * override this to build on their base instead.
     */
    ProtectedChars createSecret(char suffix) throws CryptoException {
        return new ProtectedChars(new SecureBytes());
    }

    /** A step with no rule class of its own, or whose rule class is missing. */
    private static final class Step extends SecretFactory {
        /**
         * The factory whose output this step extends; the owner argument is not kept.
         */
        private final SecretFactory base;

        Step(SecretFactory owner, SecretFactory base) {
            super((byte) 0);
            this.base = base;
        }

        @Override
        ProtectedChars createSecret(char suffix) throws CryptoException {
            ProtectedChars src = ProtectedChars.fromChars(placeholder());
            ProtectedChars result = this.base.newChars().concat(src, true);
            src.wipe();
            return result;
        }
    }
}
