/*
 * Pairs a name with an optional set of expected values, and fixes at construction whether matching
 * looks for the name alone or for name-value pairs.
 */
package app.velbetia;

import java.util.Set;

public final class AlgorithmEntry {

    public final String name;

    public final Set<String> values;

    public static final class Mode {
        public static final int NAME_WITH_VALUES = 1;

        public static final int NAME_ONLY = 2;

        protected Mode() {
        }
    }

    public final int mode;

    public AlgorithmEntry(String name, Set<String> values) {
        this.name = name;
        this.values = values;

        // A null set and an empty set both give NAME_ONLY.
        boolean hasValues = (values != null) && (values.size() != 0);
        
        if (hasValues) {
            this.mode = Mode.NAME_WITH_VALUES;
        } else {
            this.mode = Mode.NAME_ONLY;
        }
    }
}
