package app.velbetia;

/**
 * Carries no message or cause; only the type signals the failure.
 */
public final class ValidationException extends Exception {
}
