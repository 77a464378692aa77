/*
 * Reads a file as a list of text lines, given its path.
 */
package app.velbetia;

import java.util.List;

public interface FileLinesReader {
    List<String> readLines(final String path);
}
