/*
 * Implements StatusMonitor and declares no members of its own.
 */
package app.velbetia;

public final class DefaultStatusMonitor implements StatusMonitor {
}
