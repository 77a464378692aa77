/*
 * Immutable parameter description with two shapes. One is a value plus a length, with the DEFAULT
 * variant and an empty label. The other is a value plus a label, with the ALTERNATE variant and a
 * length of 1. Both public constructors pass these fixed values to the private one.
 */
package app.velbetia;

import app.telbedex.ProtectedChars;

/**
 * Describes a named parameter associated with other components.
 */
public final class ParamSpec {
    public static final class Variant {
        public static final int DEFAULT = 1;
        public static final int ALTERNATE = 2;

        /**
         * The protected constructor limits who can create instances; the class is used only for
         * its two constants.
         */
        protected Variant() {
        }
    }

    public final int variant;
    public final ProtectedChars value;
    public final ProtectedChars label;
    public final int length;

    public ParamSpec(final ProtectedChars value, final int length) {
        this(value, ProtectedChars.fromString(""), length, Variant.DEFAULT);
    }

    public ParamSpec(final ProtectedChars value, final ProtectedChars label) {
        this(value, label, 1, Variant.ALTERNATE);
    }

    private ParamSpec(final ProtectedChars value, final ProtectedChars label,
                      final int length, final int variant) {
        this.value = value;
        this.label = label;
        this.length = length;
        this.variant = variant;
    }
}
