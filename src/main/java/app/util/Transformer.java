/*
 * Converts a value of type T to V, given a Descriptor context.
 */
package app.util;

import app.model.Descriptor;

public interface Transformer<T, V> {

    V transform(T val, Descriptor<?> context);
}
