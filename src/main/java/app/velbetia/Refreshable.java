/*
 * A single method with no argument and no result; what refreshing means is left to each
 * implementation.
 */
package app.velbetia;

public interface Refreshable
{
    void refresh();
}
