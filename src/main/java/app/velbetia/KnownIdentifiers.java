/*
 * Holds fixed sets of ProtectedChars identifiers, grouped one to ten, each built at class load
 * from a Codec call chain. Each getGroupNIdentifiers method builds a new HashSet from that group's
 * constants, so every caller gets its own set and changes to it reach no other caller. Several
 * groups reuse the same call chain under different field names, and some identifiers extend
 * another's chain with extra calls, yet every field is built on its own.
 */
package app.velbetia;

import app.telbedex.Codec;
import app.telbedex.ProtectedChars;
import java.util.HashSet;
import java.util.Set;

public final class KnownIdentifiers {

    private static final ProtectedChars GROUP1_ID_1 = Codec
            .create()
            .r()
            .P()
            .o()
            .j()
            .o0()
            .v0()
            .J()
            .m0()
            .transformUnderscore();
    /**
     * Built by the same call chain as GROUP5_ID_2; each field is a separate constant, so editing
     * one chain leaves the other unchanged.
     */
    private static final ProtectedChars GROUP1_ID_2 = Codec
            .create()
            .z()
            .J()
            .J()
            .z()
            .j()
            .N()
            .E()
            .n0()
            .O()
            .w()
            .transformUnderscore();
    private static final ProtectedChars GROUP1_ID_3 = Codec
            .create()
            .O()
            .m0()
            .J()
            .S()
            .O()
            .d()
            .p()
            .transformUnderscore();
    private static final ProtectedChars GROUP1_ID_4 = Codec
            .create()
            .W()
            .k()
            .O()
            .m0()
            .J()
            .S()
            .O()
            .t()
            .y0()
            .d0()
            .X()
            .t()
            .V()
            .o()
            .S()
            .j()
            .v0()
            .t()
            .l0()
            .J()
            .m0()
            .t()
            .p()
            .T()
            .G()
            .transformUnderscore();
    /**
     * Same chain as GROUP5_ID_1; GROUP5_ID_3 starts with this chain and adds four more calls.
     */
    private static final ProtectedChars GROUP1_ID_5 = Codec.create()
            .n0()
            .O()
            .w()
            .transformUnderscore();
    private static final ProtectedChars GROUP1_ID_6 = Codec
            .create()
            .W()
            .g0()
            .g0()
            .t()
            .e()
            .o()
            .k()
            .v0()
            .S()
            .P()
            .N()
            .t()
            .l0()
            .J()
            .m0()
            .t()
            .e0()
            .m()
            .m0()
            .J()
            .P()
            .N()
            .transformUnderscore();
    /**
     * Repeats the whole chain of GROUP1_ID_4 and adds three calls at the end; the two are built
     * separately, so editing GROUP1_ID_4 does not change this one.
     */
    private static final ProtectedChars GROUP1_ID_7 = Codec
            .create()
            .W()
            .k()
            .O()
            .m0()
            .J()
            .S()
            .O()
            .t()
            .y0()
            .d0()
            .X()
            .t()
            .V()
            .o()
            .S()
            .j()
            .v0()
            .t()
            .l0()
            .J()
            .m0()
            .t()
            .p()
            .T()
            .G()
            .E()
            .G()
            .d()
            .transformUnderscore();
    /**
     * Same chain as GROUP9_ID_1 and GROUP10_ID_1; GROUP10_ID_3 and GROUP10_ID_4 both begin with
     * it.
     */
    private static final ProtectedChars GROUP2_ID_1 = Codec
            .create()
            .z()
            .N()
            .k()
            .N()
            .m0()
            .S()
            .r0()
            .transformUnderscore();
    /**
     * Same chain as GROUP3_ID_2.
     */
    private static final ProtectedChars GROUP2_ID_2 = Codec
            .create()
            .o()
            .k()
            .w()
            .k()
            .J()
            .i0()
            .k()
            .transformUnderscore();
    private static final ProtectedChars GROUP3_ID_1 = Codec
            .create()
            .f()
            .N()
            .k()
            .L()
            .P()
            .J()
            .v0()
            .S()
            .J()
            .k()
            .transformUnderscore();
    private static final ProtectedChars GROUP3_ID_2 = Codec
            .create()
            .o()
            .k()
            .w()
            .k()
            .J()
            .i0()
            .k()
            .transformUnderscore();
    /**
     * Same chain as GROUP9_ID_2.
     */
    private static final ProtectedChars GROUP3_ID_3 = Codec
            .create()
            .r0()
            .m()
            .m0()
            .J()
            .P()
            .S()
            .o()
            .P()
            .transformUnderscore();
    private static final ProtectedChars GROUP4_ID_1 = Codec
            .create()
            .z()
            .J()
            .j()
            .O()
            .l0()
            .S()
            .n0()
            .m()
            .transformUnderscore();
    /**
     * GROUP5_ID_4 and GROUP10_ID_2 use this chain plus one final call.
     */
    private static final ProtectedChars GROUP4_ID_2 = Codec
            .create()
            .Q()
            .V()
            .J()
            .p()
            .T()
            .G()
            .transformUnderscore();
    /**
     * Same chain as GROUP5_ID_5 and as the single identifier of each of groups 6, 7 and 8.
     */
    private static final ProtectedChars GROUP4_ID_3 = Codec
            .create()
            .k()
            .J()
            .p()
            .transformUnderscore();
    private static final ProtectedChars GROUP4_ID_4 = Codec
            .create()
            .m0()
            .o0()
            .k()
            .r0()
            .m()
            .o()
            .transformUnderscore();
    private static final ProtectedChars GROUP5_ID_1 = Codec
            .create()
            .n0()
            .O()
            .w()
            .transformUnderscore();
    private static final ProtectedChars GROUP5_ID_2 = Codec
            .create()
            .z()
            .J()
            .J()
            .z()
            .j()
            .N()
            .E()
            .n0()
            .O()
            .w()
            .transformUnderscore();
    /**
     * GROUP5_ID_1's chain followed by the same four calls that end GROUP10_ID_3.
     */
    private static final ProtectedChars GROUP5_ID_3 = Codec
            .create()
            .n0()
            .O()
            .w()
            .E()
            .p()
            .T()
            .G()
            .transformUnderscore();
    private static final ProtectedChars GROUP5_ID_4 = Codec
            .create()
            .Q()
            .V()
            .J()
            .p()
            .T()
            .G()
            .g0()
            .transformUnderscore();
    private static final ProtectedChars GROUP5_ID_5 = Codec
            .create()
            .k()
            .J()
            .p()
            .transformUnderscore();
    private static final ProtectedChars GROUP6_ID_1 = Codec
            .create()
            .k()
            .J()
            .p()
            .transformUnderscore();
    private static final ProtectedChars GROUP7_ID_1 = Codec
            .create()
            .k()
            .J()
            .p()
            .transformUnderscore();
    private static final ProtectedChars GROUP8_ID_1 = Codec
            .create()
            .k()
            .J()
            .p()
            .transformUnderscore();
    private static final ProtectedChars GROUP9_ID_1 = Codec
            .create()
            .z()
            .N()
            .k()
            .N()
            .m0()
            .S()
            .r0()
            .transformUnderscore();
    private static final ProtectedChars GROUP9_ID_2 = Codec
            .create()
            .r0()
            .m()
            .m0()
            .J()
            .P()
            .S()
            .o()
            .P()
            .transformUnderscore();
    private static final ProtectedChars GROUP10_ID_1 = Codec
            .create()
            .z()
            .N()
            .k()
            .N()
            .m0()
            .S()
            .r0()
            .transformUnderscore();
    private static final ProtectedChars GROUP10_ID_2 = Codec
            .create()
            .Q()
            .V()
            .J()
            .p()
            .T()
            .G()
            .g0()
            .transformUnderscore();
    private static final ProtectedChars GROUP10_ID_3 = Codec
            .create()
            .z()
            .N()
            .k()
            .N()
            .m0()
            .S()
            .r0()
            .E()
            .p()
            .T()
            .G()
            .transformUnderscore();
    /**
     * GROUP10_ID_3's chain with the same three closing calls that turn GROUP1_ID_4 into
     * GROUP1_ID_7.
     */
    private static final ProtectedChars GROUP10_ID_4 = Codec
            .create()
            .z()
            .N()
            .k()
            .N()
            .m0()
            .S()
            .r0()
            .E()
            .p()
            .T()
            .G()
            .E()
            .G()
            .d()
            .transformUnderscore();

    /**
     * Seven constants go into one new HashSet; membership rests on ProtectedChars equals and
     * hashCode, so if any two compare equal the set holds fewer than seven.
     */
    public static Set<ProtectedChars> getGroup1Identifiers() {
        Set<ProtectedChars> ids = new HashSet<>();
        ids.add(GROUP1_ID_1);
        ids.add(GROUP1_ID_2);
        ids.add(GROUP1_ID_3);
        ids.add(GROUP1_ID_4);
        ids.add(GROUP1_ID_5);
        ids.add(GROUP1_ID_6);
        ids.add(GROUP1_ID_7);
        return ids;
    }

    /**
     * Its first member shares a chain with groups 9 and 10 and its second with group 3.
     */
    public static Set<ProtectedChars> getGroup2Identifiers() {
        Set<ProtectedChars> ids = new HashSet<>();
        ids.add(GROUP2_ID_1);
        ids.add(GROUP2_ID_2);
        return ids;
    }

    /**
     * Its second and third members share chains with group 2 and group 9 respectively.
     */
    public static Set<ProtectedChars> getGroup3Identifiers() {
        Set<ProtectedChars> ids = new HashSet<>();
        ids.add(GROUP3_ID_1);
        ids.add(GROUP3_ID_2);
        ids.add(GROUP3_ID_3);
        return ids;
    }

    /**
     * Its second and fourth members are the base chains that groups 5, 6, 7, 8 and 10 reuse or
     * extend.
     */
    public static Set<ProtectedChars> getGroup4Identifiers() {
        Set<ProtectedChars> ids = new HashSet<>();
        ids.add(GROUP4_ID_1);
        ids.add(GROUP4_ID_2);
        ids.add(GROUP4_ID_3);
        ids.add(GROUP4_ID_4);
        return ids;
    }

    /**
     * Five members, two of them sharing chains with group 1 and one with group 4.
     */
    public static Set<ProtectedChars> getGroup5Identifiers() {
        Set<ProtectedChars> ids = new HashSet<>();
        ids.add(GROUP5_ID_1);
        ids.add(GROUP5_ID_2);
        ids.add(GROUP5_ID_3);
        ids.add(GROUP5_ID_4);
        ids.add(GROUP5_ID_5);
        return ids;
    }

    /**
     * Groups 6, 7 and 8 each return a one-element set from the same chain, each held in its own
     * constant.
     */
    public static Set<ProtectedChars> getGroup6Identifiers() {
        Set<ProtectedChars> ids = new HashSet<>();
        ids.add(GROUP6_ID_1);
        return ids;
    }

    public static Set<ProtectedChars> getGroup7Identifiers() {
        Set<ProtectedChars> ids = new HashSet<>();
        ids.add(GROUP7_ID_1);
        return ids;
    }

    public static Set<ProtectedChars> getGroup8Identifiers() {
        Set<ProtectedChars> ids = new HashSet<>();
        ids.add(GROUP8_ID_1);
        return ids;
    }

    public static Set<ProtectedChars> getGroup9Identifiers() {
        Set<ProtectedChars> ids = new HashSet<>();
        ids.add(GROUP9_ID_1);
        ids.add(GROUP9_ID_2);
        return ids;
    }

    /**
     * Mixes GROUP10_ID_1 with two longer identifiers that start with its chain; iteration order of
     * the HashSet is not the order of the add calls.
     */
    public static Set<ProtectedChars> getGroup10Identifiers() {
        Set<ProtectedChars> ids = new HashSet<>();
        ids.add(GROUP10_ID_1);
        ids.add(GROUP10_ID_2);
        ids.add(GROUP10_ID_3);
        ids.add(GROUP10_ID_4);
        return ids;
    }
}
