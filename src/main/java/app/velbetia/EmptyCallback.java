/*
 * Callback implementation that adds no members of its own.
 */
package app.velbetia;

public final class EmptyCallback implements Callback {
}
