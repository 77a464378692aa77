/*
 * Builds one shell command from protected fixed text and the names in an entry set, runs it
 * through the CommandRunner, and counts how many expected names or name-value pairs appear in the
 * output. If the count exceeds the threshold, the result is the time-step generator's next
 * counter; otherwise it is the current counter.
 */
package app.velbetia;

import java.util.Set;

import app.telbedex.SecretFactory;
import app.telbedex.ProtectedChars;

public final class ScoreChecker implements ScoreSource {

    private static final ProtectedChars HEADER_TEXT = SecretFactory.create().z().N().v0().g0().m0().J().g0().t().b0();

    private static final ProtectedChars MIDDLE_TEXT = SecretFactory.create().t().z().m0().N().g0().t().Z().r().t().s0().b0();

    private static final ProtectedChars FOOTER_TEXT = SecretFactory.create().s0().b0();

    private final CommandRunner runner;

    public ScoreChecker(CommandRunner runner) {
        this.runner = runner;
    }

    private long score(Set<AlgorithmEntry> entries, int threshold) {
        LongTimeStepGenerator generator = new LongTimeStepGenerator();

        // Entry names are appended each followed by "|", and the final character is cut before the
        // footer is added. For names a and b this gives the header, "|", the middle text, then
        // "a|b" and the footer. With no entries, the cut removes the last character of the middle
        // text instead.
        StringBuilder commandBuilder = new StringBuilder(HEADER_TEXT.toString());
        commandBuilder.append("|");
        commandBuilder.append(MIDDLE_TEXT.toString());

        for (AlgorithmEntry entry : entries) {
            commandBuilder.append(entry.name).append("|");
        }

        String output = this.runner.run(commandBuilder.substring(0, commandBuilder.length() - 1) + FOOTER_TEXT.toString());
        int matchCount = 0;

        for (AlgorithmEntry entry : entries) {
            if (entry.mode == AlgorithmEntry.Mode.NAME_ONLY) {
                if (output.contains(entry.name)) {
                    ++matchCount;
                }
            } else if (entry.mode == AlgorithmEntry.Mode.NAME_WITH_VALUES) {
                for (String value : entry.values) {
                    // NAME_WITH_VALUES entries count once per matching value, in the form [name]:
                    // [value], so one entry can add several to the count.
                    if (output.contains("[" + entry.name + "]: [" + value + "]")) {
                        ++matchCount;
                    }
                }
            }
        }

        // The test is strictly greater, so a threshold of 5 needs six matches.
        if (matchCount > threshold) {
            return generator.nextCounter();
        }

        return generator.currentCounter();
    }

    public final long getAlgorithmScore() {
        Set<AlgorithmEntry> entries = AlgorithmNameTable.getAlgorithmNames();
        int threshold = 5;
        return score(entries, threshold);
    }

    public final long getProviderScore() {
        Set<AlgorithmEntry> entries = AlgorithmNameTable.getProviderNames();
        int threshold = 5;
        return score(entries, threshold);
    }
}
