package app.velbetia;

/**
 * Each method appends a different fixed token; decode appends as well and does not strip what
 * encode added.
 */
public final class KeyNameSuffixer implements KeyAliasProvider {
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
}
