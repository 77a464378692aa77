/*
 * Supplies an elapsed time as a long through elapsedMillis, so callers can swap the time source.
 */
package app.velbetia;

public interface Clock {

    long elapsedMillis();
}
