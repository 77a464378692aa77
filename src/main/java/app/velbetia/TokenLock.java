package app.velbetia;

/**
 * The lock TokenManager keeps for its tokens; nothing calls it.
 */
public interface TokenLock {
}
