/*
 * Reads a text file line by line into a list.
 */
package app.velbetia;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

public final class FileLinesReaderImpl implements FileLinesReader  {
    @Override
    public final List<String> readLines(final String path) {
        final List<String> outputs = new ArrayList<>();

        // try-with-resources closes the reader even when reading fails.
        try (BufferedReader bufferedReader = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                outputs.add(line);
            }
        } catch (Exception ignore) {
        }

        // Any failure, such as a missing file, returns the lines read before it, possibly none,
        // and never null.
        return outputs;
    }
}
