/*
 * A protection mode reduced to a single byte code, with a test for equal codes.
 */
package app.velbetia;

public interface ProtectionValue {
    byte getValue();

    boolean matches(final ProtectionValue other);
}
