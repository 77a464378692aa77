/*
 * Push services a device can register with; each identifier equals its constant's name.
 */
package app.token;

public enum PushProvider {
    FIREBASE("FIREBASE"),
    HMS("HMS");
    
    public final String identifier;

    private PushProvider(String identifier) {
        this.identifier = identifier;
    }
}
