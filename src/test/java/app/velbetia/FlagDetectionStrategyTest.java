package app.velbetia;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import app.crypto.CryptoException;

import org.junit.Test;

public class FlagDetectionStrategyTest {

    /** A device check that keeps its nibble of the policy flags when it has found something. */
    private static ValueTransform check(final int nibble, final boolean found) {
        return new ValueTransform() {
            @Override
            public int transform(int flags) {
                return found ? flags & nibble : 0;
            }

            @Override
            public long getValue() {
                return 0;
            }
        };
    }

    private static String run(DetectionStrategy policy, int flags, List<Set<DetectionType>> registered, int[] refreshed)
            throws CryptoException {
        return policy.evaluate(registered::add, flags, types -> "clean" + types, types -> "flagged" + types,
                () -> refreshed[0]++, null);
    }

    @Test
    public void runsTheCleanTaskUnlessAFlaggedCheckReports() throws CryptoException {
        List<Set<DetectionType>> registered = new ArrayList<>();
        int[] refreshed = {0};
        DetectionStrategy quiet = new FlagDetectionStrategy(check(0xF, false), check(0xF0, false), check(0xF000, false),
                check(0xF00, false));
        assertEquals("clean[]", run(quiet, 0xFFFF, registered, refreshed));

        DetectionStrategy rooted = new FlagDetectionStrategy(check(0xF, false), check(0xF0, false), check(0xF000, true),
                check(0xF00, false));
        // With no flags set, a detection changes nothing.
        assertEquals("clean[]", run(rooted, 0, registered, refreshed));
        assertEquals(0, registered.size() + refreshed[0]);
        // Fallback bit only: the flagged task runs, nothing is registered or refreshed.
        assertEquals("flagged[ROOT]", run(rooted, 0x1000, registered, refreshed));
        assertEquals(0, registered.size() + refreshed[0]);
        // Report and kill bits: the detections are registered and the refresh is asked for.
        assertEquals("clean[ROOT]", run(rooted, 0xA000, registered, refreshed));
        assertEquals(List.of(EnumSet.of(DetectionType.ROOT)), registered);
        assertEquals(1, refreshed[0]);
    }
}
