package app.velbetia;

/**
 * The status monitor TokenManager sets up at init; nothing calls it.
 */
public interface StatusMonitor {
}
