/*
 * Single-method test of whether a given name matches; the rule lives in the implementations.
 */
package app.velbetia;

public interface NameMatcher
{
    boolean matches(String name);
}
