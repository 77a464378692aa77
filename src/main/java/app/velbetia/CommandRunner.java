package app.velbetia;

/**
 * Runs a shell command and returns its output, or "" when it cannot be run.
 */
public interface CommandRunner {
    String run(String command);
}
