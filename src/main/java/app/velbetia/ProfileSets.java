/*
 * Holds fixed ProtectedChars values, each built once at class initialization from a Codec builder
 * chain, and hands them out grouped by profile category through static methods. Every getter
 * builds a new HashSet on each call, so callers may add to or remove from it without affecting
 * later calls. The ProtectedChars elements themselves are the same shared static instances. Each
 * constant is read by exactly one getter, so editing a chain changes only that getter's set.
 */
package app.velbetia;

import app.telbedex.Codec;
import app.telbedex.ProtectedChars;
import java.util.HashSet;
import java.util.Set;

public final class ProfileSets {

    /**
     * Like every constant here, the chain ends in transformUnderscore, the call that yields the
     * stored ProtectedChars; standardPattern1 to standardPattern9 are read only by
     * standardProfiles.
     */
    private static final ProtectedChars standardPattern1 =
            Codec.create()
                    .l()
                    .O()
                    .N()
                    .Q()
                    .l()
                    .n0()
                    .J()
                    .r0()
                    .w()
                    .N()
                    .v0()
                    .l()
                    .z()
                    .N()
                    .k()
                    .L()
                    .O()
                    .transformUnderscore();

    /**
     * Starts with the same twelve builder calls as standardPattern1 and diverges after them; each
     * is a separate field, so editing one chain leaves the other untouched.
     */
    private static final ProtectedChars standardPattern2 =
            Codec.create()
                    .l()
                    .O()
                    .N()
                    .Q()
                    .l()
                    .n0()
                    .J()
                    .r0()
                    .w()
                    .N()
                    .v0()
                    .l()
                    .V()
                    .o0()
                    .n0()
                    .N()
                    .V()
                    .o0()
                    .k()
                    .O()
                    .E()
                    .z()
                    .N()
                    .k()
                    .L()
                    .O()
                    .transformUnderscore();

    private static final ProtectedChars standardPattern3 =
            Codec.create()
                    .l0()
                    .n0()
                    .v0()
                    .o0()
                    .V()
                    .M()
                    .o0()
                    .k()
                    .O()
                    .L()
                    .transformUnderscore();

    private static final ProtectedChars standardPattern4 =
            Codec.create()
                    .o()
                    .N()
                    .Q()
                    .N()
                    .k()
                    .v0()
                    .O()
                    .M()
                    .o0()
                    .k()
                    .O()
                    .L()
                    .M()
                    .m0()
                    .r0()
                    .transformUnderscore();

    private static final ProtectedChars standardPattern5 =
            Codec.create()
                    .l0()
                    .n0()
                    .v0()
                    .o0()
                    .V()
                    .M()
                    .k()
                    .J()
                    .p()
                    .transformUnderscore();

    private static final ProtectedChars standardPattern6 =
            Codec.create()
                    .S()
                    .k()
                    .S()
                    .v0()
                    .M()
                    .k()
                    .J()
                    .p()
                    .M()
                    .m0()
                    .r0()
                    .transformUnderscore();

    private static final ProtectedChars standardPattern7 =
            Codec.create()
                    .o()
                    .N()
                    .Q()
                    .N()
                    .k()
                    .v0()
                    .O()
                    .M()
                    .k()
                    .J()
                    .p()
                    .M()
                    .m0()
                    .r0()
                    .transformUnderscore();

    /**
     * Also shares its first twelve builder calls with standardPattern1; only the tail of the chain
     * differs.
     */
    private static final ProtectedChars standardPattern8 =
            Codec.create()
                    .l()
                    .O()
                    .N()
                    .Q()
                    .l()
                    .n0()
                    .J()
                    .r0()
                    .w()
                    .N()
                    .v0()
                    .l()
                    .v()
                    .N()
                    .P()
                    .o()
                    .O()
                    .transformUnderscore();

    private static final ProtectedChars standardPattern9 =
            Codec.create()
                    .l()
                    .O()
                    .N()
                    .Q()
                    .l()
                    .v()
                    .N()
                    .P()
                    .o()
                    .E()
                    .g0()
                    .S()
                    .g0()
                    .N()
                    .transformUnderscore();

    /**
     * unlockPattern1 and unlockPattern2 are read only by unlockProfiles.
     */
    private static final ProtectedChars unlockPattern1 =
            Codec.create()
                    .l()
                    .g0()
                    .m0()
                    .J()
                    .r0()
                    .l()
                    .v0()
                    .v0()
                    .L()
                    .l()
                    .O()
                    .m0()
                    .S()
                    .Q()
                    .N()
                    .m0()
                    .n0()
                    .transformUnderscore();

    private static final ProtectedChars unlockPattern2 =
            Codec.create()
                    .l()
                    .g0()
                    .m0()
                    .J()
                    .r0()
                    .l()
                    .r0()
                    .g0()
                    .o()
                    .S()
                    .k()
                    .l0()
                    .J()
                    .transformUnderscore();

    /**
     * Sole member of the set returned by integrityProfiles.
     */
    private static final ProtectedChars integrityPattern =
            Codec.create()
                    .z()
                    .J()
                    .j()
                    .O()
                    .l0()
                    .S()
                    .n0()
                    .m()
                    .transformUnderscore();

    static {
        Codec.create()
                .l()
                .n0()
                .L()
                .n0()
                .l()
                .O()
                .N()
                .Q()
                .S()
                .r0()
                .N()
                .n0()
                .l()
                .n0()
                .L()
                .n0()
                .v0()
                .N()
                .P()
                .l()
                .r0()
                .g0()
                .o()
                .l()
                .r0()
                .g0()
                .o()
                .h()
                .l()
                .r0()
                .g0()
                .o()
                .l0()
                .m0()
                .N()
                .v()
                .l()
                .r0()
                .g0()
                .o()
                .S()
                .k()
                .l0()
                .J()
                .E()
                .r0()
                .o()
                .m0()
                .E()
                .l0()
                .m0()
                .N()
                .v()
                .transformUnderscore();
    }

    /**
     * The OTP group starts at otpPattern2; otpProfiles adds otpPattern2 through otpPattern9, eight
     * fields in all.
     */
    private static final ProtectedChars otpPattern2 =
            Codec.create()
                    .o()
                    .N()
                    .Q()
                    .N()
                    .k()
                    .v0()
                    .O()
                    .M()
                    .o0()
                    .k()
                    .O()
                    .m0()
                    .J()
                    .S()
                    .O()
                    .E()
                    .p()
                    .T()
                    .G()
                    .M()
                    .m0()
                    .r0()
                    .transformUnderscore();

    /**
     * Same construction as the other constants, written on one line because the chain is short.
     */
    private static final ProtectedChars otpPattern3 =
            Codec.create().p().T().G().M().g0().m0().J().g0().transformUnderscore();

    private static final ProtectedChars otpPattern4 =
            Codec.create()
                    .o()
                    .N()
                    .Q()
                    .N()
                    .k()
                    .v0()
                    .O()
                    .M()
                    .v0()
                    .v0()
                    .I()
                    .f0()
                    .E()
                    .p()
                    .T()
                    .G()
                    .M()
                    .m0()
                    .r0()
                    .transformUnderscore();

    private static final ProtectedChars otpPattern5 =
            Codec.create()
                    .S()
                    .k()
                    .S()
                    .v0()
                    .M()
                    .v0()
                    .v0()
                    .I()
                    .f0()
                    .E()
                    .p()
                    .T()
                    .G()
                    .M()
                    .m0()
                    .r0()
                    .transformUnderscore();

    private static final ProtectedChars otpPattern6 =
            Codec.create()
                    .l0()
                    .n0()
                    .v0()
                    .o0()
                    .V()
                    .M()
                    .v0()
                    .v0()
                    .I()
                    .f0()
                    .E()
                    .p()
                    .T()
                    .G()
                    .transformUnderscore();

    private static final ProtectedChars otpPattern7 =
            Codec.create()
                    .l0()
                    .n0()
                    .v0()
                    .o0()
                    .V()
                    .M()
                    .Q()
                    .V()
                    .J()
                    .p()
                    .T()
                    .G()
                    .transformUnderscore();

    private static final ProtectedChars otpPattern8 =
            Codec.create()
                    .S()
                    .k()
                    .S()
                    .v0()
                    .M()
                    .Q()
                    .V()
                    .J()
                    .p()
                    .T()
                    .G()
                    .M()
                    .m0()
                    .r0()
                    .transformUnderscore();

    private static final ProtectedChars otpPattern9 =
            Codec.create()
                    .o()
                    .N()
                    .Q()
                    .N()
                    .k()
                    .v0()
                    .O()
                    .M()
                    .Q()
                    .V()
                    .J()
                    .p()
                    .T()
                    .G()
                    .M()
                    .m0()
                    .r0()
                    .transformUnderscore();

    /**
     * Sole member of the set returned by crProfiles.
     */
    private static final ProtectedChars crPattern =
            Codec.create()
                    .z()
                    .m0()
                    .o0()
                    .j()
                    .j()
                    .J()
                    .r0()
                    .M()
                    .z()
                    .J()
                    .j()
                    .O()
                    .l0()
                    .S()
                    .n0()
                    .m()
                    .M()
                    .n0()
                    .J()
                    .transformUnderscore();

    /**
     * Adds the nine standard constants to a new HashSet, which drops entries that are equal under
     * ProtectedChars equals and hashCode. The result has nine members only when all nine are
     * distinct, and callers must not rely on its iteration order, since HashSet keeps none.
     */
    public static Set<ProtectedChars> standardProfiles() {
        Set<ProtectedChars> profiles = new HashSet<>();
        profiles.add(standardPattern1);
        profiles.add(standardPattern2);
        profiles.add(standardPattern3);
        profiles.add(standardPattern4);
        profiles.add(standardPattern5);
        profiles.add(standardPattern6);
        profiles.add(standardPattern7);
        profiles.add(standardPattern8);
        profiles.add(standardPattern9);
        return profiles;
    }

    /**
     * Two members when the two unlock constants are distinct under ProtectedChars equality; the
     * set is newly allocated per call.
     */
    public static Set<ProtectedChars> unlockProfiles() {
        Set<ProtectedChars> profiles = new HashSet<>();
        profiles.add(unlockPattern1);
        profiles.add(unlockPattern2);
        return profiles;
    }

    /**
     * A one-element set, newly allocated, so the caller may modify it without touching the shared
     * constant's other users.
     */
    public static Set<ProtectedChars> integrityProfiles() {
        Set<ProtectedChars> profiles = new HashSet<>();
        profiles.add(integrityPattern);
        return profiles;
    }

    /**
     * Returns a new empty mutable set instead of a shared constant, so a caller adding to it
     * affects no other caller.
     */
    public static Set<ProtectedChars> emptyProfiles() {
        return new HashSet<>();
    }

    /**
     * Holds the eight OTP constants, otpPattern2 to otpPattern9, with the same duplicate and
     * ordering behaviour as standardProfiles.
     */
    public static Set<ProtectedChars> otpProfiles() {
        Set<ProtectedChars> profiles = new HashSet<>();
        profiles.add(otpPattern2);
        profiles.add(otpPattern3);
        profiles.add(otpPattern4);
        profiles.add(otpPattern5);
        profiles.add(otpPattern6);
        profiles.add(otpPattern7);
        profiles.add(otpPattern8);
        profiles.add(otpPattern9);
        return profiles;
    }

    /**
     * A one-element set holding crPattern, newly built per call like the other getters.
     */
    public static Set<ProtectedChars> crProfiles() {
        Set<ProtectedChars> profiles = new HashSet<>();
        profiles.add(crPattern);
        return profiles;
    }
}
