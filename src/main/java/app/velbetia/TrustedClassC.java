package app.velbetia;

/**
 * Named by TamperChecker as a trusted caller in the leading frames of the stack check; nothing in
 * this app calls the check through it.
 */
public final class TrustedClassC {
}
