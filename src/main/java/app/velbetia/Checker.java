/*
 * Contract for a check over an array of items that returns a long, given a TimeWindowClock.
 */
package app.velbetia;

import java.lang.reflect.InvocationTargetException;

public interface Checker {

    long check(Object[] inputItems, TimeWindowClock clock)
            throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException;
}
