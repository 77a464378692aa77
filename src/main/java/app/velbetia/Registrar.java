/*
 * Receives a set of DetectionType values to register.
 */
package app.velbetia;

import java.util.Set;

public interface Registrar {
    void register(Set<DetectionType> types);
}
