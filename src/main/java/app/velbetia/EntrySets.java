/*
 * Supplies fixed groups of ProtectedChars values, each built once from a Codec builder chain when
 * the class loads, plus a set of ParamSpec pairs split out of stored texts. Every getter builds a
 * new HashSet on each call, so a caller can change the returned set without affecting later calls.
 * getNormalizedNames returns lowercase plain strings instead of ProtectedChars. getPairs runs each
 * pair text through parsePair and keeps only the texts that split cleanly.
 */
package app.velbetia;

import java.util.HashSet;
import java.util.Set;

import app.telbedex.Codec;
import app.telbedex.ProtectedChars;

public final class EntrySets {
    /**
     * Each constant is the result of a Codec builder chain that ends in b0.
     */
    private static final ProtectedChars PRIMARY_FIRST = Codec.create()
            .O().N().M().m0().J().V().Q().M().o0().k().O().m0().J().S().O().M().p().g0().J().n0().N().O().M()
            .q().g0().J().n0().N().O().F().m0().S().O().z().N().b0();
    private static final ProtectedChars PRIMARY_SECOND = Codec.create()
            .O().N().M().m0().J().V().Q().M().o0().k().O().m0().J().S().O().M().p().g0().J().n0().N().O().M()
            .q().e0().E().f0().N().v0().m().J().O().x().J().J().w().b0();
    /**
     * NORMALIZED_FIRST and SECONDARY_FIRST use the same call chain, and so do NORMALIZED_SECOND
     * and SECONDARY_THIRD.
     */
    private static final ProtectedChars NORMALIZED_FIRST = Codec.create()
            .r0().J().P().M().n0().o0().o().m0().S().w().M().n0().o().V().n0().v0().m0().o0().v0().N().b0();
    private static final ProtectedChars NORMALIZED_SECOND = Codec.create()
            .O().N().M().m0().J().V().Q().M().o0().k().O().m0().J().S().O().M().p().g0().J().n0().N().O().M()
            .S().k().n0().v0().o0().j().j().N().m0().b0();
    private static final ProtectedChars SINGLE_ENTRY = Codec.create()
            .r0().L().O().S().o0().M().g0().N().m0().P().S().n0().n0().S().J().k().M()
            .y0().R().F().y0().z0().e().W().z0().r().b0();
    private static final ProtectedChars SEPARATOR = Codec.create()
            .l().b0();
    private static final ProtectedChars INTEGER_SEPARATOR = Codec.create()
            .Z().b0();
    /**
     * Joins the text of one chain, a literal "$" and the text of a second chain, then wraps the
     * joined string back into ProtectedChars, so parsePair sees it as a single text.
     */
    private static final ProtectedChars JOINED_PAIR_TEXT = ProtectedChars.fromString(
            Codec.create().r0().J().P().M().n0().o0().o().m0().S().w().M().n0().o().V().n0().v0().m0()
                    .o0().v0().N().M().f0().y0().b0().toString().concat("$").concat(
                    Codec.create().U().l().S().k().Q().J().w().N().O().b0().toString()));
    private static final ProtectedChars PAIR_TEXT_SECOND = Codec.create()
            .O().N().M().m0().J().V().Q().M().o0().k().O().m0().J().S().O().M().p().g0().J().n0().N().O().M()
            .q().g0().J().n0().N().O().F().m0().S().O().z().N().l().P().o0().S().k().b0();
    private static final ProtectedChars PAIR_TEXT_THIRD = Codec.create()
            .O().N().M().m0().J().V().Q().M().o0().k().O().m0().J().S().O().M().p().g0().J().n0().N().O().M()
            .q().g0().J().n0().N().O().F().m0().S().O().z().N().l().m().o0().k().O().j().N().x().J().J().w().N()
            .O().f0().N().v0().m().J().O().b0();
    private static final ProtectedChars PAIR_TEXT_FOURTH = Codec.create()
            .r0().J().P().M().o0().k().O().m0().J().S().O().M().S().k().v0().N().m0().k().o0().j().M().J().n0()
            .M().p0().L().z().J().v0().N().s().k().S().v0().Z().U().b0();
    private static final ProtectedChars SECONDARY_FIRST = Codec.create()
            .r0().J().P().M().n0().o0().o().m0().S().w().M().n0().o().V().n0().v0().m0().o0().v0().N().b0();
    private static final ProtectedChars SECONDARY_SECOND = Codec.create()
            .q().g0().J().n0().N().O().F().m0().S().O().z().N().M().n().o0().m0().b0();
    private static final ProtectedChars SECONDARY_THIRD = Codec.create()
            .O().N().M().m0().J().V().Q().M().o0().k().O().m0().J().S().O().M().p().g0().J().n0().N().O().M()
            .S().k().n0().v0().o0().j().j().N().m0().b0();

    /**
     * Turns a stored text into a ParamSpec. A SEPARATOR split gives two text parts; otherwise an
     * INTEGER_SEPARATOR split gives a name and an int. Returns null when neither separator occurs
     * or the split does not give exactly two parts.
     */
    private static ParamSpec parsePair(ProtectedChars text) {
        String raw = text.toString();
        if (raw.contains(SEPARATOR.toString())) {
            // String.split reads the separator text as a regular expression, and any part count
            // other than two returns null.
            String[] parts = raw.split(SEPARATOR.toString());
            if (parts.length == 2) {
                return new ParamSpec(
                        ProtectedChars.fromString(parts[0]),
                        ProtectedChars.fromString(parts[1]));
            }
            return null;
        }
        // SEPARATOR is tested first, so a text that contains both separators is always handled as
        // a text pair.
        if (raw.contains(INTEGER_SEPARATOR.toString())) {
            String[] parts = raw.split(INTEGER_SEPARATOR.toString());
            if (parts.length == 2) {
                // If the second part is not a valid int, value stays 0, so the result is a
                // ParamSpec holding 0 rather than null.
                int value = 0;
                try {
                    value = Integer.parseInt(parts[1]);
                } catch (Exception ignored) {
                }
                return new ParamSpec(ProtectedChars.fromString(parts[0]), value);
            }
            return null;
        }
        return null;
    }

    public static Set<ProtectedChars> getPrimaryEntries() {
        Set<ProtectedChars> values = new HashSet<>();
        values.add(PRIMARY_FIRST);
        values.add(PRIMARY_SECOND);
        return values;
    }

    /**
     * toLowerCase is called without a locale, so it uses the default locale.
     */
    public static Set<String> getNormalizedNames() {
        Set<String> values = new HashSet<>();
        values.add(NORMALIZED_FIRST.toString().toLowerCase());
        values.add(NORMALIZED_SECOND.toString().toLowerCase());
        return values;
    }

    public static Set<ProtectedChars> getSingleEntries() {
        Set<ProtectedChars> values = new HashSet<>();
        values.add(SINGLE_ENTRY);
        return values;
    }

    /**
     * A text that parsePair cannot split gives no entry. Equal pairs collapse into one entry.
     */
    public static Set<ParamSpec> getPairs() {
        Set<ParamSpec> values = new HashSet<>();
        values.add(parsePair(JOINED_PAIR_TEXT));
        values.add(parsePair(PAIR_TEXT_SECOND));
        values.add(parsePair(PAIR_TEXT_THIRD));
        values.add(parsePair(PAIR_TEXT_FOURTH));
        // A HashSet holds at most one null, so every failed parsePair collapses into a single
        // null, which this line removes.
        values.remove(null);
        return values;
    }

    public static Set<ProtectedChars> getSecondaryEntries() {
        Set<ProtectedChars> values = new HashSet<>();
        values.add(SECONDARY_FIRST);
        values.add(SECONDARY_SECOND);
        values.add(SECONDARY_THIRD);
        return values;
    }
}
