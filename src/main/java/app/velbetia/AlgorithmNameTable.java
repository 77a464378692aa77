/*
 * Turns two fixed groups of encoded entry strings into sets of AlgorithmEntry objects:
 * getAlgorithmNames uses nameGroup1 to nameGroup19 and getProviderNames uses nameGroup20 to
 * nameGroup34. Each entry is decoded with toString and split on the entry separator into a name
 * and an optional value list, which splitValues splits again on the value separator. addNameEntry
 * does this parsing for both getters and adds at most one AlgorithmEntry per entry; an entry that
 * splits into more than two parts is dropped without any error. Both getters build a new set on
 * every call and share nothing but the static constants.
 */
package app.velbetia;

import app.telbedex.Codec;
import app.telbedex.ProtectedChars;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class AlgorithmNameTable
{
    /**
     * Both separators are decoded again at every use; String.split treats their text as a regular
     * expression, so any regex metacharacters in it act as pattern syntax, not as literal
     * characters.
     */
    private static final  ProtectedChars entrySeparator = Codec.create().D().transformUnderscore();
    private static final ProtectedChars valueSeparator = Codec.create().g().transformUnderscore();

    /**
     * Each group decodes to either a bare name, or a name followed by the entry separator and a
     * list joined by the value separator.
     */
    private static final ProtectedChars nameGroup1 = Codec.create().m0().J().M().V().o().S().j().O().M().m().J().n0().v0().D().V().o().S().j().O().V().J().v0().M().n0().J().l0().v0().M().z().N().k().L().P().J().V().S().j().N().M().r0().J().P().transformUnderscore();
    private static final ProtectedChars nameGroup2 = Codec.create().m0().J().M().g0().m0().J().O().o().r0().v0().M().k().o0().P().N().D().Q().V().J().p().T().G().g0().transformUnderscore();
    private static final ProtectedChars nameGroup3 = Codec.create().m0().J().M().g0().m0().J().O().o().r0().v0().M().P().o0().k().o().l0().o0().r0().v0().o().m0().N().m0().D().f().N().k().L().P().J().v0().S().J().k().g().o().k().w().k().J().i0().k().g().r0().m().m0().J().P().S().o().P().transformUnderscore();
    private static final ProtectedChars nameGroup4 = Codec.create().m0().J().M().g0().m0().J().O().o().r0().v0().M().O().N().Q().S().r0().N().D().Q().V().J().p().T().G().g0().g().z().N().k().N().m0().S().r0().g().z().N().k().N().m0().S().r0().E().p().T().G().g().z().N().k().N().m0().S().r0().E().p().T().G().E().G().d().transformUnderscore();
    private static final ProtectedChars nameGroup5 = Codec.create().m0().J().M().g0().m0().J().O().o().r0().v0().M().P().J().O().N().j().D().n0().O().w().g().N().P().o().j().o0().v0().J().m0().g().W().g0().g0().t().e().o().k().v0().S().P().N().t().l0().J().m0().t().e0().m().m0().J().P().N().g().W().k().O().m0().J().S().O().t().y0().d0().X().t().V().o().S().j().v0().t().l0().J().m0().t().p().T().G().g().W().k().O().m0().J().S().O().t().y0().d0().X().t().V().o().S().j().v0().t().l0().J().m0().t().p().T().G().E().G().d().transformUnderscore();
    private static final ProtectedChars nameGroup6 = Codec.create().m0().J().M().m().o0().m0().O().i0().o0().m0().N().D().z().J().j().O().l0().S().n0().m().g().Q().V().J().p().T().G().g().m0().o0().k().r0().m().o().transformUnderscore();
    private static final ProtectedChars nameGroup7 = Codec.create().m0().J().M().g0().m0().J().O().o().r0().v0().M().V().m0().o0().k().O().D().z().N().k().N().m0().S().r0().g().r0().m().m0().J().P().S().o().P().transformUnderscore();
    private static final ProtectedChars nameGroup8 = Codec.create().m0().J().M().w().N().m0().k().N().j().M().v().N().P().o().D().j0().transformUnderscore();
    private static final ProtectedChars nameGroup9 = Codec.create().m0().J().M().n0().N().r0().o().m0().N().D().h().transformUnderscore();
    private static final ProtectedChars nameGroup10 = Codec.create().m0().J().M().V().o().S().j().O().M().g0().m0().J().O().o().r0().v0().D().n0().O().w().g().Q().V().J().p().T().G().g0().g().l0().o().j().j().E().p().T().G().g().z().N().k().N().m0().S().r0().E().p().T().G().g().z().N().k().N().m0().S().r0().E().p().T().G().E().G().d().transformUnderscore();
    private static final ProtectedChars nameGroup11 = Codec.create().m0().J().M().V().o().S().j().O().M().l0().S().k().z().N().m0().g0().m0().S().k().v0().D().z().N().k().N().m0().S().r0().l().n0().O().w().l().z().N().k().N().m0().S().r0().g().z().N().k().N().m0().S().r0().E().p().T().G().l().n0().O().w().E().p().T().G().l().z().N().k().N().m0().S().r0().E().p().T().G().g().z().N().k().N().m0().S().r0().E().p().T().G().E().G().d().l().n0().O().w().E().p().T().G().E().G().d().l().z().N().k().N().m0().S().r0().E().p().T().G().E().G().d().g().z().N().k().N().m0().S().r0().l().z().J().J().z().j().N().E().n0().O().w().l().z().N().k().N().m0().S().r0().g().z().N().k().N().m0().S().r0().l().Q().V().J().p().T().G().g0().l().Q().V().J().p().T().G().g0().g().z().J().J().z().j().N().l().n0().O().w().E().z().g0().m().J().k().N().E().p().T().G().l().z().N().k().N().m0().S().r0().E().p().T().G().g().z().J().J().z().j().N().l().n0().O().w().E().z().g0().m().J().k().N().E().p().T().G().E().G().d().l().z().N().k().N().m0().S().r0().E().p().T().G().E().G().d().transformUnderscore();
    private static final ProtectedChars nameGroup12 = Codec.create().m0().J().M().V().J().J().v0().j().J().o0().O().N().m0().D().o().k().w().k().J().i0().k().transformUnderscore();
    private static final ProtectedChars nameGroup13 = Codec.create().m0().J().M().V().J().J().v0().S().P().o0().z().N().M().V().o().S().j().O().M().l0().S().k().z().N().m0().g0().m0().S().k().v0().D().W().k().O().m0().J().S().O().Z().p().T().G().transformUnderscore();
    private static final ProtectedChars nameGroup14 = Codec.create().m0().J().M().V().o().S().j().O().M().O().S().n0().g0().j().o0().L().M().S().O().D().v0().N().n0().v0().Z().transformUnderscore();
    private static final ProtectedChars nameGroup15 = Codec.create().S().k().S().v0().M().n0().Q().r0().M().v().N().P().o().Z().g0().m0().J().g0().n0().D().transformUnderscore();
    private static final ProtectedChars nameGroup16 = Codec.create().v().N().P().o().M().m().i0().M().P().o0().S().k().w().N().L().n0().D().transformUnderscore();
    private static final ProtectedChars nameGroup17 = Codec.create().v().N().P().o().M().n0().l0().M().l0().o0().w().N().E().r0().o0().P().N().m0().o0().D().transformUnderscore();
    private static final ProtectedChars nameGroup18 = Codec.create().v().N().P().o().M().n0().l0().M().j().r0().O().E().O().N().k().n0().S().v0().L().D().transformUnderscore();
    private static final ProtectedChars nameGroup19 = Codec.create().m0().J().M().w().N().m0().k().N().j().M().o0().k().O().m0().J().S().O().M().v().N().P().o().O().D().transformUnderscore();

    /**
     * Feeds groups 1 to 19 through addNameEntry in order; the set can end up with fewer than
     * nineteen entries if an entry is dropped for having too many parts, or if AlgorithmEntry
     * treats two entries as equal.
     */
    public static Set<AlgorithmEntry> getAlgorithmNames()
    {
        Set<AlgorithmEntry> names = new HashSet<>();
        addNameEntry(nameGroup1, names);
        addNameEntry(nameGroup2, names);
        addNameEntry(nameGroup3, names);
        addNameEntry(nameGroup4, names);
        addNameEntry(nameGroup5, names);
        addNameEntry(nameGroup6, names);
        addNameEntry(nameGroup7, names);
        addNameEntry(nameGroup8, names);
        addNameEntry(nameGroup9, names);
        addNameEntry(nameGroup10, names);
        addNameEntry(nameGroup11, names);
        addNameEntry(nameGroup12, names);
        addNameEntry(nameGroup13, names);
        addNameEntry(nameGroup14, names);
        addNameEntry(nameGroup15, names);
        addNameEntry(nameGroup16, names);
        addNameEntry(nameGroup17, names);
        addNameEntry(nameGroup18, names);
        addNameEntry(nameGroup19, names);

        return names;
    }

    /**
     * Splits a value list into a new HashSet, so repeated values collapse and their order is lost;
     * split discards trailing empty pieces, so a list ending in a separator adds no empty value,
     * while a leading or doubled separator does add an empty string.
     */
    private static Set<String> splitValues(String values)
    {
        return new HashSet<>(Arrays.asList(values.split(valueSeparator.toString())));
    }

    // An entry is a name, optionally followed by a separator and a list of values
    private static void addNameEntry(ProtectedChars entry, Set<AlgorithmEntry> names)
    {
        // Stays null when the split yields more than two parts, which is how over-long entries are
        // skipped below.
        AlgorithmEntry name = null;
        // For example, text of the form name, entry separator, a, value separator, b splits into
        // two parts here and becomes a name with the values a and b; text with no entry separator
        // gives one part, and so does text ending in one, since split drops the trailing empty
        // piece.
        String[] entryValues = entry.toString().split(entrySeparator.toString());

        if (entryValues.length == 1)
        {
            // A bare name gets null values rather than an empty set, so code that reads the values
            // must allow for null.
            name = new AlgorithmEntry(entryValues[0], null);
        }
        else if (entryValues.length == 2)
        {
            // Reached only with exactly two parts; the second part is split into the value set.
            name = new AlgorithmEntry(entryValues[0], splitValues(entryValues[1]));
        }

        // Covers the more-than-two-parts case, where nothing is added and nothing is reported.
        if (name != null)
        {
            names.add(name);
        }
    }

    /**
     * The provider groups: nameGroup21 to nameGroup24 repeat the call chains of nameGroup15 to
     * nameGroup18, and nameGroup25, nameGroup28 and nameGroup30 repeat those of nameGroup12,
     * nameGroup19 and nameGroup8, so both getters produce entries from the same text for these.
     */
    private static final ProtectedChars nameGroup20 = Codec.create().S().k().S().v0().M().n0().Q().r0().M().v().N().P().o().O().D().transformUnderscore();
    private static final ProtectedChars nameGroup21 = Codec.create().S().k().S().v0().M().n0().Q().r0().M().v().N().P().o().Z().g0().m0().J().g0().n0().D().transformUnderscore();
    private static final ProtectedChars nameGroup22 = Codec.create().v().N().P().o().M().m().i0().M().P().o0().S().k().w().N().L().n0().D().transformUnderscore();
    private static final ProtectedChars nameGroup23 = Codec.create().v().N().P().o().M().n0().l0().M().l0().o0().w().N().E().r0().o0().P().N().m0().o0().D().transformUnderscore();
    private static final ProtectedChars nameGroup24 = Codec.create().v().N().P().o().M().n0().l0().M().j().r0().O().E().O().N().k().n0().S().v0().L().D().transformUnderscore();
    private static final ProtectedChars nameGroup25 = Codec.create().m0().J().M().V().J().J().v0().j().J().o0().O().N().m0().D().o().k().w().k().J().i0().k().transformUnderscore();
    private static final ProtectedChars nameGroup26 = Codec.create().m0().J().M().V().J().J().v0().P().J().O().N().D().o().k().w().k().J().i0().k().transformUnderscore();
    private static final ProtectedChars nameGroup27 = Codec.create().m0().J().M().m().o0().m0().O().i0().o0().m0().N().D().z().J().j().O().l0().S().n0().m().transformUnderscore();
    private static final ProtectedChars nameGroup28 = Codec.create().m0().J().M().w().N().m0().k().N().j().M().o0().k().O().m0().J().S().O().M().v().N().P().o().O().D().transformUnderscore();
    private static final ProtectedChars nameGroup29 = Codec.create().m0().J().M().w().N().m0().k().N().j().M().v().N().P().o().M().z().j().N().n0().D().transformUnderscore();
    private static final ProtectedChars nameGroup30 = Codec.create().m0().J().M().w().N().m0().k().N().j().M().v().N().P().o().D().j0().transformUnderscore();
    private static final ProtectedChars nameGroup31 = Codec.create().m0().J().M().g0().m0().J().O().o().r0().v0().M().O().N().Q().S().r0().N().D().z().N().k().N().m0().S().r0().transformUnderscore();
    private static final ProtectedChars nameGroup32 = Codec.create().m0().J().M().g0().m0().J().O().o().r0().v0().M().P().J().O().N().j().D().n0().O().w().transformUnderscore();
    private static final ProtectedChars nameGroup33 = Codec.create().m0().J().M().g0().m0().J().O().o().r0().v0().M().k().o0().P().N().D().n0().O().w().transformUnderscore();
    private static final ProtectedChars nameGroup34 = Codec.create().m0().J().M().n0().N().m0().S().o0().j().k().J().D().transformUnderscore();

    /**
     * Parses groups 20 to 34 by the same addNameEntry rules and returns a new set on each call,
     * separate from the one getAlgorithmNames returns even where entries share text.
     */
    public static Set<AlgorithmEntry> getProviderNames()
    {
        Set<AlgorithmEntry> names = new HashSet<>();

        addNameEntry(nameGroup20, names);
        addNameEntry(nameGroup21, names);
        addNameEntry(nameGroup22, names);
        addNameEntry(nameGroup23, names);
        addNameEntry(nameGroup24, names);
        addNameEntry(nameGroup25, names);
        addNameEntry(nameGroup26, names);
        addNameEntry(nameGroup27, names);
        addNameEntry(nameGroup28, names);
        addNameEntry(nameGroup29, names);
        addNameEntry(nameGroup30, names);
        addNameEntry(nameGroup31, names);
        addNameEntry(nameGroup32, names);
        addNameEntry(nameGroup33, names);
        addNameEntry(nameGroup34, names);

        return names;
    }
}
