/*
 * A source of a tick count.
 */
package app.velbetia;

public interface TickSource {
    long getTicks();
}
