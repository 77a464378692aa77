/*
 * Folds several environment checks into one long value. Each check takes the current counter of
 * its own TimeWindowClock when it finds a match and the next counter otherwise, and the results
 * pass through checkWindow and are combined with bitwise AND. In order, the checks look for
 * loadable class names, installed packages, set system properties, matching stack frames, and app
 * names that contain listed fragments. getValue returns the current counter only when the combined
 * result equals checkWindow of the current counter, and the next counter otherwise.
 */
package app.velbetia;

import java.util.Iterator;

import app.telbedex.ProtectedChars;

public final class TamperDetector implements ValueSource {
    private final EnvironmentQueries checker;
    private final AppSource suspiciousNames;

    public TamperDetector(EnvironmentQueries checker, AppSource suspiciousNames) {
        this.checker = checker;
        this.suspiciousNames = suspiciousNames;
    }

    /**
     * A class counts as present if either Class.forName or the system class loader can load it; an
     * exception from both means absent.
     */
    private static boolean classExists(ProtectedChars name) {
        try {
            Class.forName(name.toString());
            return true;
        } catch (Exception loadError) {
            try {
                ClassLoader.getSystemClassLoader().loadClass(name.toString());
                return true;
            } catch (Exception classError) {
                return false;
            }
        }
    }

    /**
     * A DEFAULT spec needs at least spec.length frames whose class name matches. An ALTERNATE spec
     * needs one frame that matches both class and method name. Any other variant does not match.
     */
    private static boolean matchesFrame(ParamSpec spec, StackTraceElement[] elements) {
        int count = 0;
        for (StackTraceElement element : elements) {
            if (element.getClassName().equals(spec.value.toString())) {
                if ((ParamSpec.Variant.ALTERNATE == spec.variant) && element.getMethodName().equals(spec.label.toString())) {
                    return true;
                }
                if (ParamSpec.Variant.DEFAULT == spec.variant) {
                    count++;
                }
            }
        }
        return (ParamSpec.Variant.DEFAULT == spec.variant) && (count >= spec.length);
    }

    private long stackScore() {
        TimeWindowClock clock = new TimeWindowClock();
        try {
            // Thrown only to capture the current call stack
            throw new Exception();
        } catch (Exception exception) {
            // Returns the current counter as soon as any listed spec matches the captured stack.
            for (ParamSpec spec : EntrySets.getPairs()) {
                if (matchesFrame(spec, exception.getStackTrace())) {
                    return clock.currentCounter();
                }
            }
            return clock.nextCounter();
        }
    }

    @Override
    public final long getValue() {
        // This clock is the reference whose checkWindow maps every check's counter; each check
        // makes its own fresh clock to produce that counter.
        TimeWindowClock clock = new TimeWindowClock();
        TimeWindowClock classClock = new TimeWindowClock();
        long classCounter;
        // The search stops at the first name that loads; an empty list falls through to the next
        // counter.
        Iterator<ProtectedChars> iterator = EntrySets.getPrimaryEntries().iterator();
        while (true) {
            if (!iterator.hasNext()) {
                classCounter = classClock.nextCounter();
                break;
            }
            if (classExists(iterator.next())) {
                classCounter = classClock.currentCounter();
                break;
            }
        }
        int classWindow = clock.checkWindow(classCounter);

        TimeWindowClock normalizedClock = new TimeWindowClock();
        // hasInstalledPackage is asked once with the whole list of normalized names.
        int normalized = classWindow & clock.checkWindow(checker.hasInstalledPackage(EntrySets.getNormalizedNames()) ? normalizedClock.currentCounter() : normalizedClock.nextCounter());

        TimeWindowClock systemPropClock = new TimeWindowClock();
        long propCounter;
        Iterator<ProtectedChars> propIterator = EntrySets.getSingleEntries().iterator();
        while (true) {
            if (!propIterator.hasNext()) {
                propCounter = systemPropClock.nextCounter();
                break;
            }
            ProtectedChars name = propIterator.next();
            // The first property that is set ends the search.
            if (checker.isSystemPropertySet(name)) {
                propCounter = systemPropClock.currentCounter();
                break;
            }
        }
        int afterProp = normalized & clock.checkWindow(propCounter);
        int afterStack = afterProp & clock.checkWindow(stackScore());

        TimeWindowClock nameClock = new TimeWindowClock();
        long nameCounter;
        search:
        {
            // The outer loop runs over installed app names and the inner loop over fragments, with
            // a case-insensitive substring test. The labelled block leaves both loops on the first
            // hit; with no hit it ends on the next counter.
            for (String appName : suspiciousNames.listApps()) {
                Iterator<ProtectedChars> fallbackIterator = EntrySets.getSecondaryEntries().iterator();
                while (true) {
                    if (!fallbackIterator.hasNext()) {
                        break;
                    }
                    ProtectedChars fallback = fallbackIterator.next();
                    if (appName.toLowerCase().contains(fallback.toString().toLowerCase())) {
                        nameCounter = nameClock.currentCounter();
                        break search;
                    }
                }
            }
            nameCounter = nameClock.nextCounter();
        }
        int nameWindow = afterStack & clock.checkWindow(nameCounter);

        // Only when every check combined matches the current window is the current counter returned
        if (nameWindow == clock.checkWindow(clock.currentCounter())) {
            return clock.currentCounter();
        } else {
            return clock.nextCounter();
        }
    }
}
