/*
 * Value pair whose equality and hash cover both fields. Either field may be null, since
 * Objects.equals and Objects.hash accept null.
 */
package app.velbetia;

import java.util.Objects;

/**
 * Immutable container holding two string references.
 */
public final class StringPair {
    public final String first;
    public final String second;

    public StringPair(final String first, final String second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        // Comparing exact classes means only another StringPair can be equal.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final StringPair that = (StringPair) obj;
        return Objects.equals(first, that.first) && Objects.equals(second, that.second);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(first, second);
    }
}
