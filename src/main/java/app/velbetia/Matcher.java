/*
 * Contract for deciding whether a ProtectedChars identifier matches a plain string.
 */
package app.velbetia;

import app.telbedex.ProtectedChars;

public interface Matcher {

    boolean matches(ProtectedChars identifier, String other);
}
