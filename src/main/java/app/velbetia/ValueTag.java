/*
 * Generic marker interface with no members, parameterised by a value type V.
 */
package app.velbetia;

public interface ValueTag<V> {
}
