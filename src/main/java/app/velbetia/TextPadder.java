package app.velbetia;

public interface TextPadder {

    /**
     * Returns str padded with padChar up to targetLength characters.
     */
    String padString(String str, char padChar, int targetLength);
}
