package app.velbetia;

/**
 * As a KeyAliasProvider (no-argument constructor) each method appends a different fixed token;
 * decode appends as well and does not strip what encode added. As a SuffixHandler it adds, tests
 * and strips the suffix it was given.
 */
public final class KeyNameSuffixer implements KeyAliasProvider, SuffixHandler {
    private final String suffix;

    public KeyNameSuffixer() {
        this("");
    }

    public KeyNameSuffixer(String suffix) {
        this.suffix = suffix;
    }

    @Override
    public final String encode(String value) {
        return value + KeyTemplates.wrappedKeyToken.toString();
    }

    @Override
    public final String decode(String value) {
        return value + KeyTemplates.agreementToken.toString();
    }

    @Override
    public final String canonicalize(String value) {
        return value + KeyTemplates.agreementAltToken.toString();
    }

    @Override
    public final boolean hasSuffix(String name) {
        return name.endsWith(suffix);
    }

    @Override
    public final String withSuffix(String name) {
        return name + suffix;
    }

    @Override
    public final StringPair split(String name) {
        String first = hasSuffix(name) ? name.substring(0, name.length() - suffix.length()) : name;
        return new StringPair(first, withSuffix(first));
    }
}
