package app.velbetia;

/**
 * The lock TokenManager keeps for its tokens; nothing calls it yet.
 */
public interface TokenLock {
}
