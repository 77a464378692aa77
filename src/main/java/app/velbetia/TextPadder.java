package app.velbetia;

public interface TextPadder {

    /**
     * Returns str in groups of groupSize characters joined by padChar.
     */
    String padString(String str, char padChar, int groupSize);
}
