package app.velbetia;

/** Token names with and without the suffix that marks a token's second record. */
public interface SuffixHandler {
    boolean hasSuffix(String name);

    String withSuffix(String name);

    /** The name without the suffix (first) and with it (second). */
    StringPair split(String name);
}
