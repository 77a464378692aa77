/*
 * Produces four small sets of lowercase name strings from ProtectedChars constants that are built
 * once, when the class loads, by chaining Codec calls and ending with transformUnderscore. The
 * constants become plain text only inside the getters, through toString. Each getter builds a new
 * HashSet on every call, so a caller may change the returned set without affecting later calls.
 * The class keeps no other state, and the getters can be called in any order.
 */
package app.velbetia;

import app.telbedex.Codec;
import app.telbedex.ProtectedChars;

import java.util.HashSet;
import java.util.Set;

public final class AlgorithmNameSets
{
    /**
     * The sixteen digest constants share the same leading call chain and differ only in their last
     * one or two Codec calls; each is turned into text only when getDigestNames runs.
     */
    private static final ProtectedChars digestName1 =
            Codec.create().j0().u0().u0().u0().u0().U().j0().u0().u0().u0().d().transformUnderscore();

    private static final ProtectedChars digestName2 =
            Codec.create().j0().u0().u0().u0().u0().U().j0().u0().u0().u0().G().transformUnderscore();

    private static final ProtectedChars digestName3 =
            Codec.create().j0().u0().u0().u0().u0().U().j0().u0().u0().u0().T().transformUnderscore();

    private static final ProtectedChars digestName4 =
            Codec.create().j0().u0().u0().u0().u0().U().j0().u0().u0().G().h().transformUnderscore();

    private static final ProtectedChars digestName5 =
            Codec.create().j0().u0().u0().u0().u0().U().j0().u0().u0().G().U().transformUnderscore();

    private static final ProtectedChars digestName6 =
            Codec.create().j0().u0().u0().u0().u0().U().j0().u0().u0().G().d().transformUnderscore();

    private static final ProtectedChars digestName7 =
            Codec.create().j0().u0().u0().u0().u0().U().j0().u0().u0().G().G().transformUnderscore();

    private static final ProtectedChars digestName8 =
            Codec.create().j0().u0().u0().u0().u0().U().j0().u0().u0().G().T().transformUnderscore();

    private static final ProtectedChars digestName9 =
            Codec.create().j0().u0().u0().u0().u0().U().j0().u0().u0().q0().h().transformUnderscore();

    private static final ProtectedChars digestName10 =
            Codec.create().j0().u0().u0().u0().u0().U().j0().u0().u0().q0().U().transformUnderscore();

    private static final ProtectedChars digestName11 =
            Codec.create().j0().u0().u0().u0().u0().U().j0().u0().u0().q0().d().transformUnderscore();

    private static final ProtectedChars digestName12 =
            Codec.create().j0().u0().u0().u0().u0().U().j0().u0().u0().q0().G().transformUnderscore();

    private static final ProtectedChars digestName13 =
            Codec.create().j0().u0().u0().u0().u0().U().j0().u0().u0().q0().T().transformUnderscore();

    private static final ProtectedChars digestName14 =
            Codec.create().j0().u0().u0().u0().u0().U().j0().u0().u0().T().h().transformUnderscore();

    private static final ProtectedChars digestName15 =
            Codec.create().j0().u0().u0().u0().u0().U().j0().u0().u0().T().U().transformUnderscore();

    private static final ProtectedChars digestName16 =
            Codec.create().j0().u0().u0().u0().u0().U().j0().u0().u0().T().d().transformUnderscore();

    /**
     * The three MAC constants are read only by getMacNames.
     */
    private static final ProtectedChars macName1 =
            Codec.create().h().h().h().h().h().h().h().h().h().h().h().h().h().h().h().transformUnderscore();

    private static final ProtectedChars macName2 =
            Codec.create().N().U().j0().T().w0().w0().U().w0().u0().V().G().N().N().l0().j0().h().transformUnderscore();

    private static final ProtectedChars macName3 =
            Codec.create().h().j0().U().w0().d().u0().G().q0().T().k0().j0().U().w0().d().u0().transformUnderscore();

    /**
     * cipherName and keyName each back a one-element set, returned by getCipherNames and
     * getKeyNames.
     */
    private static final ProtectedChars cipherName =
            Codec.create().w0().j0().h().U().G().h().h().h().h().h().h().h().h().h().h().transformUnderscore();

    private static final ProtectedChars keyName = Codec.create().o0().k().O().m0().J().S().O().transformUnderscore();

    /**
     * Lowercases each decoded name with the default locale before adding it, so anything compared
     * against these names needs lowercasing too; if two constants come out as the same text after
     * lowercasing, the set holds fewer than sixteen entries.
     */
    public static Set<String> getDigestNames()
    {
        Set<String> names = new HashSet<>();

        names.add(digestName1.toString().toLowerCase());
        names.add(digestName2.toString().toLowerCase());
        names.add(digestName3.toString().toLowerCase());
        names.add(digestName4.toString().toLowerCase());
        names.add(digestName5.toString().toLowerCase());
        names.add(digestName6.toString().toLowerCase());
        names.add(digestName7.toString().toLowerCase());
        names.add(digestName8.toString().toLowerCase());
        names.add(digestName9.toString().toLowerCase());
        names.add(digestName10.toString().toLowerCase());
        names.add(digestName11.toString().toLowerCase());
        names.add(digestName12.toString().toLowerCase());
        names.add(digestName13.toString().toLowerCase());
        names.add(digestName14.toString().toLowerCase());
        names.add(digestName15.toString().toLowerCase());
        names.add(digestName16.toString().toLowerCase());

        return names;
    }

    /**
     * Same steps as getDigestNames for the three MAC constants: at most three entries, fewer if
     * any two give equal lowercase text.
     */
    public static Set<String> getMacNames()
    {
        Set<String> names = new HashSet<>();

        names.add(macName1.toString().toLowerCase());
        names.add(macName2.toString().toLowerCase());
        names.add(macName3.toString().toLowerCase());

        return names;
    }

    /**
     * Returns a new mutable set holding exactly one lowercased entry on each call.
     */
    public static Set<String> getCipherNames()
    {
        Set<String> names = new HashSet<>();

        names.add(cipherName.toString().toLowerCase());

        return names;
    }

    /**
     * Like getCipherNames, a fresh one-element set on each call, here built from keyName.
     */
    public static Set<String> getKeyNames()
    {
        Set<String> names = new HashSet<>();

        names.add(keyName.toString().toLowerCase());

        return names;
    }
}
