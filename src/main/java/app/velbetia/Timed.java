/*
 * Exposes a timeout value as a long.
 */
package app.velbetia;

public interface Timed {
    long getTimeout();
}
