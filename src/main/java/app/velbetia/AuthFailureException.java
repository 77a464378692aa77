package app.velbetia;

/**
 * The server's reply failed a check that only the right activation code passes: a key or MAC key
 * that does not unwrap, a ValueMAC or the confirmation MAC that does not match.
 */
public class AuthFailureException extends Exception {
    public AuthFailureException(String message) {
        super(message);
    }
}
