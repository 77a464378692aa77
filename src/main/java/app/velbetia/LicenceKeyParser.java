package app.velbetia;

/**
 * Formats a licence key's hex digest in groups of groupSize characters joined by padChar.
 */
public final class LicenceKeyParser implements TextPadder {

    @Override
    public String padString(String str, char padChar, int groupSize) {
        StringBuilder out = new StringBuilder(str.length() + str.length() / groupSize);
        for (int i = 0; i < str.length(); i += groupSize) {
            if (i > 0) {
                out.append(padChar);
            }
            out.append(str, i, Math.min(str.length(), i + groupSize));
        }
        return out.toString();
    }
}
