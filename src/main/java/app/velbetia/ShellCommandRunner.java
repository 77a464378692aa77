package app.velbetia;

import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Runs a command through the shell and returns what it printed; "" (never null) when it cannot be
 * run, so a check reading it finds nothing.
 */
public final class ShellCommandRunner implements CommandRunner {
    @Override
    public final String run(final String command) {
        StringBuilder output = new StringBuilder();
        try {
            Process process = Runtime.getRuntime().exec(new String[]{"sh", "-c", command});
            process.getOutputStream().close();
            try (Reader reader = new InputStreamReader(process.getInputStream())) {
                char[] buffer = new char[1024];
                for (int n; (n = reader.read(buffer)) > 0; ) {
                    output.append(buffer, 0, n);
                }
            }
            process.destroy();
        } catch (Exception ignore) {
        }
        return output.toString();
    }
}
