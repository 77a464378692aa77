package app.velbetia;

/** Turns a token name into the names its key store entries go under. */
public interface KeyAliasProvider {
    String encode(String value);

    String decode(String value);

    String canonicalize(String value);
}
