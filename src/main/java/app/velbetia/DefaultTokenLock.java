/*
 * Implements TokenLock and declares no members of its own.
 */
package app.velbetia;

public final class DefaultTokenLock implements TokenLock {
}
