/*
 * Builds hidden strings by chaining steps: each step method wraps the current builder in a Step
 * that remembers the builder before it and its own name. Asking for the text walks back down the
 * chain from the empty value of the root and appends each step's placeholder in order. For
 * example, create().a().b().b0() yields the text "ab". Neither transform shown reads the character
 * it is passed.
 */
package app.telbedex;

import app.crypto.CryptoException;

/**
 * Chained builder of hidden text: create() starts empty, each step wraps the builder before it and
 * appends its own characters to that builder's value, and b0() (or transformUnderscore()) yields the
 * text. A step whose characters are not known appends its own name as a fixed placeholder, so each
 * chain gives a stable value of its own.
 */
public class Codec {
    /** The name of the step that made this builder. */
    String step = "";

    /**
     * Only create() makes a root builder; Step uses the package constructor instead.
     */
    private Codec() {
    }

    // used by the chained rules
    Codec(byte unused) {
    }

    public static Codec create() {
        return new Codec();
    }

    /**
     * The root of every chain: it returns an empty value, which each Step builds on.
     */
    ProtectedChars transform(char c) throws CryptoException {
        return new ProtectedChars(new SecureBytes());
    }

    public final ProtectedChars transformUnderscore() {
        try {
            // The underscore is passed through, but neither transform shown reads it.
            return this.transform('_');
        } catch (CryptoException e) {
            // A CryptoException from any step comes back as null instead of being thrown.
            return null;
        }
    }

    public final ProtectedChars b0() {
        // Terminal call of a chain; unlike a0() and the other steps, it starts no new builder.
        return this.transformUnderscore();
    }

    /** The characters of a rule that holds none: the name of its step. */
    final char[] placeholder() {
        // Gives a new array on each call, so the caller may wipe it without changing step.
        return this.step.toCharArray();
    }

    private Codec step(String name) {
        // The same builder is passed as owner and base; Step keeps only base, which links every
        // step to the builder it was called on.
        Codec next = new Step(this, this);
        // Set after construction because Step's constructor does not take the name.
        next.step = name;
        return next;
    }

    /**
     * Each method appends the step named like itself; step leaves the builder it is called on as
     * it was, so a shared prefix can start several chains.
     */
    public final Codec a() { return step("a"); }
    public final Codec a0() { return step("a0"); }
    public final Codec b() { return step("b"); }
    public final Codec c() { return step("c"); }
    public final Codec D() { return step("D"); }
    public final Codec d() { return step("d"); }
    public final Codec d0() { return step("d0"); }
    public final Codec E() { return step("E"); }
    public final Codec e() { return step("e"); }
    public final Codec e0() { return step("e0"); }
    public final Codec F() { return step("F"); }
    public final Codec f() { return step("f"); }
    public final Codec f0() { return step("f0"); }
    public final Codec G() { return step("G"); }
    public final Codec g() { return step("g"); }
    public final Codec g0() { return step("g0"); }
    public final Codec H() { return step("H"); }
    public final Codec h() { return step("h"); }
    public final Codec I() { return step("I"); }
    public final Codec i() { return step("i"); }
    public final Codec i0() { return step("i0"); }
    public final Codec J() { return step("J"); }
    public final Codec j() { return step("j"); }
    public final Codec j0() { return step("j0"); }
    public final Codec K() { return step("K"); }
    public final Codec k() { return step("k"); }
    public final Codec k0() { return step("k0"); }
    public final Codec L() { return step("L"); }
    public final Codec l() { return step("l"); }
    public final Codec l0() { return step("l0"); }
    public final Codec M() { return step("M"); }
    public final Codec m() { return step("m"); }
    public final Codec m0() { return step("m0"); }
    public final Codec N() { return step("N"); }
    public final Codec n() { return step("n"); }
    public final Codec n0() { return step("n0"); }
    public final Codec O() { return step("O"); }
    public final Codec o() { return step("o"); }
    public final Codec o0() { return step("o0"); }
    public final Codec P() { return step("P"); }
    public final Codec p() { return step("p"); }
    public final Codec p0() { return step("p0"); }
    public final Codec Q() { return step("Q"); }
    public final Codec q() { return step("q"); }
    public final Codec q0() { return step("q0"); }
    public final Codec R() { return step("R"); }
    public final Codec r() { return step("r"); }
    public final Codec r0() { return step("r0"); }
    public final Codec S() { return step("S"); }
    public final Codec s() { return step("s"); }
    public final Codec s0() { return step("s0"); }
    public final Codec T() { return step("T"); }
    public final Codec t() { return step("t"); }
    public final Codec t0() { return step("t0"); }
    public final Codec U() { return step("U"); }
    public final Codec u() { return step("u"); }
    public final Codec u0() { return step("u0"); }
    public final Codec V() { return step("V"); }
    public final Codec v() { return step("v"); }
    public final Codec v0() { return step("v0"); }
    public final Codec W() { return step("W"); }
    public final Codec w() { return step("w"); }
    public final Codec w0() { return step("w0"); }
    public final Codec X() { return step("X"); }
    public final Codec x() { return step("x"); }
    public final Codec x0() { return step("x0"); }
    public final Codec Y() { return step("Y"); }
    public final Codec y() { return step("y"); }
    public final Codec y0() { return step("y0"); }
    public final Codec Z() { return step("Z"); }
    public final Codec z() { return step("z"); }
    public final Codec z0() { return step("z0"); }

    /** A step with no rule class of its own. */
    private static final class Step extends Codec {
        private final Codec base;

        Step(Codec owner, Codec base) {
            super((byte) 0);
            this.base = base;
        }

        @Override
        ProtectedChars transform(char c) throws CryptoException {
            // The placeholder is this step's own name, e.g. "b" for a step made by b().
            ProtectedChars src = ProtectedChars.fromChars(placeholder());
            // Recurses into the base first, so earlier steps' names come before this one's; a
            // chain of n steps makes n nested calls.
            ProtectedChars result = this.base.transformUnderscore().concat(src, true);
            // Clears the temporary holder of the placeholder once it has been appended.
            src.wipe();
            return result;
        }
    }
}
