/*
 * Holds an identifier and an index that compare by value, with release clearing both at most once.
 */
package app.velbetia;

import java.util.Objects;

public final class ResourceReference {

    public ResourceReference(String identifier, Integer index) {
        this.identifier = identifier;
        this.index = index;
    }
    public String identifier;
    public Integer index;

    private boolean wiped;

    /**
     * The wiped flag makes release idempotent. After release, two released references compare
     * equal because both fields are null.
     */
    public final void release() {
        if (!this.wiped) {
            this.identifier = null;
            this.index = null;
            this.wiped = true;
        }
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        // Uses Class check instead of instanceof

        if (other == null) { return false; }    
        if (getClass() != other.getClass()) { return false; }

        ResourceReference rhs = (ResourceReference) other;
        return Objects.equals(this.identifier, rhs.identifier) && Objects.equals(this.index, rhs.index);
    }

    /**
     * Uses the same fields as equals, so the hash changes after release or when the public fields
     * are reassigned. An instance stored in a hash set can then no longer be found.
     */
    public final int hashCode() {
        return Objects.hash(identifier, index);
    }
}
