/*
 * Pairs each reader with counters it must accept and counters it must refuse: TimeMaskValidator
 * with ShortTimeStepGenerator, MaskedValueSource with TimeWindowClock, and FallbackCheck with two
 * LongTimeStepGenerator counters served by a ThreatScanner. Every assertion runs 200 times with
 * freshly built generators, so a result that depends on when a counter is taken would show up.
 */
package app.velbetia;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Each reader decodes the counters of its producer's clock class: a hit keeps the reader's nibble,
 * a clean result and a counter of a foreign clock class do not pass as a hit of the other polarity.
 */
public class ClockPairsTest {

    @Test
    public void timeMaskValidatorReadsTheProbeClock() {
        for (int i = 0; i < 200; i++) {
            // With all flags 0xFFFF, nextCounter reads as a hit (0xF0) and currentCounter as
            // clean; 0xFF0F, which clears 0xF0, turns the hit into 0.
            assertEquals(0xF0, new TimeMaskValidator(() -> new ShortTimeStepGenerator().nextCounter()).transform(0xFFFF));
            assertEquals(0, new TimeMaskValidator(() -> new ShortTimeStepGenerator().currentCounter()).transform(0xFFFF));
            assertEquals(0, new TimeMaskValidator(() -> new ShortTimeStepGenerator().nextCounter()).transform(0xFF0F));
        }
    }

    @Test
    public void maskedValueSourceReadsTheTamperClock() {
        for (int i = 0; i < 200; i++) {
            assertEquals(0xF000, new MaskedValueSource(() -> new TimeWindowClock().currentCounter()).transform(0xFFFF));
            assertEquals(0, new MaskedValueSource(() -> new TimeWindowClock().nextCounter()).transform(0xFFFF));
            // A currentCounter of AlternateTimeWindowClock is refused, as a counter of another
            // clock class.
            assertEquals(0, new MaskedValueSource(() -> new AlternateTimeWindowClock().currentCounter()).transform(0xFFFF));
        }
    }

    @Test
    public void fallbackCheckReadsTheDeviceCheckClock() {
        for (int i = 0; i < 200; i++) {
            // Properties carry the current counter and interfaces the next; this pair is a hit,
            // while two current counters are not.
            assertEquals(0xF000, new FallbackCheck(scanner(new LongTimeStepGenerator().currentCounter(),
                    new LongTimeStepGenerator().nextCounter())).transform(0xFFFF));
            assertEquals(0, new FallbackCheck(scanner(new LongTimeStepGenerator().currentCounter(),
                    new LongTimeStepGenerator().currentCounter())).transform(0xFFFF));
        }
    }

    private static ThreatScanner scanner(final long properties, final long interfaces) {
        return new ThreatScanner() {
            @Override
            public long scanProperties() {
                return properties;
            }

            @Override
            public long scanNetworkInterfaces() {
                return interfaces;
            }
        };
    }
}
