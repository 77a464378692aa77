/*
 * Checked exception carrying no data, thrown inside AndroidKeystoreManager when keyChecker rejects
 * a new key.
 */
package app.velbetia;

public final class KeyNotTrustedException extends Exception {
}
