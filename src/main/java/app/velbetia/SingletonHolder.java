/*
 * Holds one instance, created when the class loads, which getInstance returns on every call.
 */
package app.velbetia;

public final class SingletonHolder {
    private static final SingletonHolder INSTANCE = new SingletonHolder();

    public static SingletonHolder getInstance() {
        return INSTANCE;
    }
}
