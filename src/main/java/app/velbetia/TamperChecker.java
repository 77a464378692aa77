/*
 * Inspects an array of items through reflection and returns one of two counters from a
 * TimeWindowClock depending on what it finds. check loads the class named by CLASS_NAME and two of
 * its no-argument getters, then requires each leading item to match a trusted class by comparing
 * the first getter's text with a key read from the trusted Class objects and the second getter's
 * text with entries those classes list. It then scans every item for the marker strings. Any
 * mismatch or marker hit returns clock.currentCounter(); only a full pass returns
 * clock.nextCounter().
 */
package app.velbetia;

import app.telbedex.Codec;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class TamperChecker implements Checker {

    /**
     * Counted across all items; one occurrence is tolerated and the second returns the current
     * counter.
     */
    private static final String MARKER_ONE = Codec
            .create()
            .r0()
            .J()
            .P()
            .M()
            .o0()
            .k()
            .O()
            .m0()
            .J()
            .S()
            .O()
            .M()
            .S()
            .k()
            .v0()
            .N()
            .m0()
            .k()
            .o0()
            .j()
            .M()
            .J()
            .n0()
            .M()
            .p0()
            .L()
            .z()
            .J()
            .v0()
            .N()
            .s()
            .k()
            .S()
            .v0()
            .transformUnderscore()
            .toString();
    /**
     * Ends with the "$2" suffix, so only that nested class name matches; it counts only when
     * paired with MARKER_TWO_KIND.
     */
    private static final String MARKER_TWO_CLASS = Codec
            .create()
            .r0()
            .J()
            .P()
            .M()
            .n0()
            .o0()
            .o()
            .m0()
            .S()
            .w()
            .M()
            .n0()
            .o()
            .V()
            .n0()
            .v0()
            .m0()
            .o0()
            .v0()
            .N()
            .M()
            .f0()
            .y0()
            .transformUnderscore()
            .toString() + "$2";
    private static final String MARKER_TWO_KIND = Codec
            .create()
            .S()
            .k()
            .Q()
            .J()
            .w()
            .N()
            .O()
            .transformUnderscore()
            .toString();
    /**
     * Paired with two different kind values, MARKER_THREE_KIND and MARKER_FOUR_KIND; either
     * pairing counts as a hit.
     */
    private static final String MARKER_THREE_CLASS = Codec
            .create()
            .O()
            .N()
            .M()
            .m0()
            .J()
            .V()
            .Q()
            .M()
            .o0()
            .k()
            .O()
            .m0()
            .J()
            .S()
            .O()
            .M()
            .p()
            .g0()
            .J()
            .n0()
            .N()
            .O()
            .M()
            .q()
            .g0()
            .J()
            .n0()
            .N()
            .O()
            .F()
            .m0()
            .S()
            .O()
            .z()
            .N()
            .transformUnderscore()
            .toString();
    private static final String MARKER_THREE_KIND = Codec
            .create()
            .P()
            .o0()
            .S()
            .k()
            .transformUnderscore()
            .toString();
    private static final String MARKER_FOUR_KIND = Codec
            .create()
            .m()
            .o0()
            .k()
            .O()
            .j()
            .N()
            .x()
            .J()
            .J()
            .w()
            .N()
            .O()
            .f0()
            .N()
            .v0()
            .m()
            .J()
            .O()
            .transformUnderscore()
            .toString();
    /**
     * Loaded with Class.forName in check; if the class is absent, ClassNotFoundException
     * propagates to the caller.
     */
    private static final String CLASS_NAME = Codec
            .create()
            .n()
            .o0()
            .Q()
            .o0()
            .M()
            .j()
            .o0()
            .k()
            .z()
            .M()
            .y0()
            .v0()
            .o0()
            .r0()
            .w()
            .z0()
            .m0()
            .o0()
            .r0()
            .N()
            .r()
            .j()
            .N()
            .P()
            .N()
            .k()
            .v0()
            .transformUnderscore()
            .toString();
    /**
     * Getter fetched from the CLASS_NAME class and called on every input item; its text is
     * compared with trusted keys and with the markers.
     */
    private static final String GETTER_ONE_NAME = Codec
            .create()
            .z()
            .N()
            .v0()
            .e0()
            .j()
            .o0()
            .n0()
            .n0()
            .a()
            .o0()
            .P()
            .N()
            .transformUnderscore()
            .toString();
    /**
     * Second getter of the same class; its text is compared with trusted entries and with the
     * marker kinds.
     */
    private static final String GETTER_TWO_NAME = Codec
            .create()
            .z()
            .N()
            .v0()
            .f0()
            .N()
            .v0()
            .m()
            .J()
            .O()
            .a()
            .o0()
            .P()
            .N()
            .transformUnderscore()
            .toString();
    /**
     * Looked up on java.lang.Class itself, so it is called on the trusted Class objects, not on
     * the input items.
     */
    private static final String GETTER_KEY_NAME = Codec
            .create()
            .z()
            .N()
            .v0()
            .e0()
            .o0()
            .k()
            .J()
            .k()
            .S()
            .r0()
            .o0()
            .j()
            .a()
            .o0()
            .P()
            .N()
            .transformUnderscore()
            .toString();
    /**
     * Called on a trusted Class object and cast to Object[]; any other return type throws
     * ClassCastException.
     */
    private static final String GETTER_ITEMS_NAME = Codec
            .create()
            .z()
            .N()
            .v0()
            .d0()
            .N()
            .r0()
            .j()
            .o0()
            .m0()
            .N()
            .O()
            .f0()
            .N()
            .v0()
            .m()
            .J()
            .O()
            .n0()
            .transformUnderscore()
            .toString();
    /**
     * Getter called on each entry of the array that GETTER_ITEMS_NAME returns.
     */
    private static final String GETTER_ITEM_NAME = Codec
            .create()
            .z()
            .N()
            .v0()
            .a()
            .o0()
            .P()
            .N()
            .transformUnderscore()
            .toString();

    /**
     * Fixed at construction; being a HashSet, repeated constructor arguments collapse to one.
     */
    private final Set<Class<?>> trustedClasses;

    public TamperChecker(Class<?>... trustedClasses) {
        this.trustedClasses = new HashSet<>(Arrays.asList(trustedClasses));
    }

    /**
     * Precondition: trustedItemClasses is non-empty, since get(0) supplies the class for
     * keyGetter; check always passes at least three.
     */
    private boolean matchesTrustedClass(
            Object item,
            List<Class> trustedItemClasses,
            Method valueGetter,
            Method kindGetter)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {

        // The list holds Class objects, so getClass() returns java.lang.Class and keyGetter is a
        // method of Class.
        Class klass = trustedItemClasses.get(0).getClass();
        Method keyGetter = klass.getMethod(GETTER_KEY_NAME);

        for (Object trustedItem : trustedItemClasses) {
            // Keys are compared with equals against the item's text; the first trusted class whose
            // key matches decides the result, and later classes are not tried.
            if (!keyGetter.invoke(trustedItem).equals(valueGetter.invoke(item).toString())) {
                continue;
            }

            Object kindValue = kindGetter.invoke(item);
            Object[] trustedItems = (Object[]) trustedItem
                    .getClass()
                    .getMethod(GETTER_ITEMS_NAME)
                    .invoke(trustedItem);

            // An empty array from GETTER_ITEMS_NAME leaves match false, so that class rejects the
            // item.
            Method itemGetter = null;
            boolean match = false;

            for (Object trustedInnerItem : trustedItems) {
                if (itemGetter == null) {
                    // Resolved once from the first entry and then invoked on every other entry of
                    // the same array.
                    itemGetter = trustedInnerItem.getClass().getMethod(GETTER_ITEM_NAME);
                }

                if (itemGetter.invoke(trustedInnerItem).toString().equals(kindValue.toString())) {
                    match = true;
                    break;
                }
            }

            return match;
        }

        // No trusted class had a key equal to the item's text.
        return false;
    }

    @Override
    public final long check(Object[] inputItems, TimeWindowClock clock)
            throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {

        // The three fixed classes always come first, then the constructor's classes; being a list,
        // any class given twice is kept twice and raises trustedCount.
        List<Class> trustedItemClasses = new ArrayList<>();
        trustedItemClasses.add(ReflectiveTimeSource.class);
        trustedItemClasses.add(DetectorChain.class);
        trustedItemClasses.add(TrustedClassC.class);
        trustedItemClasses.addAll(trustedClasses);

        // Sets how many leading items must match; two constructor classes not among the fixed
        // three give 5, and inputItems must then hold at least 5 items or indexing throws
        // ArrayIndexOutOfBoundsException.
        final int trustedCount = trustedItemClasses.size();

        Method valueGetter = Class
                .forName(CLASS_NAME)
                .getMethod(GETTER_ONE_NAME);
        Method kindGetter = Class
                .forName(CLASS_NAME)
                .getMethod(GETTER_TWO_NAME);

        // The leading items must each match one of the trusted classes.
        for (int i = 0; i < trustedCount; i++) {
            // Each leading item may match any trusted class, not only the one at the same
            // position.
            boolean match = matchesTrustedClass(
                    inputItems[i],
                    trustedItemClasses,
                    valueGetter,
                    kindGetter);
            if (!match) {
                return clock.currentCounter();
            }
        }

        // The marker scan covers every item, including the leading ones already matched.
        int markerOneCount = 0;

        for (Object inputItem : inputItems) {
            if (valueGetter.invoke(inputItem).toString().equals(MARKER_ONE)) {
                markerOneCount = markerOneCount + 1;
                if (markerOneCount == 2) {
                    return clock.currentCounter();
                }
            }

            // Class-and-kind pairs: the texts of both getters must match for a hit.
            if (valueGetter.invoke(inputItem).toString().equals(MARKER_TWO_CLASS) && kindGetter.invoke(inputItem).toString().equals(MARKER_TWO_KIND)) {
                return clock.currentCounter();
            }

            if (valueGetter.invoke(inputItem).toString().equals(MARKER_THREE_CLASS) && kindGetter.invoke(inputItem).toString().equals(MARKER_THREE_KIND)) {
                return clock.currentCounter();
            }

            if (valueGetter.invoke(inputItem).toString().equals(MARKER_THREE_CLASS) && kindGetter.invoke(inputItem).toString().equals(MARKER_FOUR_KIND)) {
                return clock.currentCounter();
            }
        }

        // Reached only when every leading item matched and no marker rule fired.
        return clock.nextCounter();
    }
}
