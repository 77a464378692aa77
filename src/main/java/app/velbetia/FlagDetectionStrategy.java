/*
 * Turns an integer flags value into four masks through separate transforms for debugging,
 * emulator, root and hook, then acts on bits of their combined mask. A 2 bit in any nibble reports
 * the detected types to the registrar, if one is given. An 8 bit triggers a refresh. A 1 bit
 * chooses the flagged function over the clean one.
 */
package app.velbetia;

import java.util.HashSet;
import java.util.Set;

import app.crypto.CryptoException;

public final class FlagDetectionStrategy implements DetectionStrategy {

    private final ValueTransform debugTransform;
    private final ValueTransform emulatorTransform;
    private final ValueTransform rootTransform;
    private final ValueTransform hookTransform;

    public FlagDetectionStrategy(ValueTransform debugTransform, ValueTransform emulatorTransform, ValueTransform rootTransform, ValueTransform hookTransform) {
        this.debugTransform = debugTransform;
        this.emulatorTransform = emulatorTransform;
        this.rootTransform = rootTransform;
        this.hookTransform = hookTransform;
    }

    /**
     * Each type is tested on its own nibble: debugging 0x000F, emulator 0x00F0, hook 0x0F00 and
     * root 0xF000. For example, a root mask of 0x1000 adds ROOT even when the other masks are
     * zero.
     */
    private static Set<DetectionType> collectDetections(long debugMask, long emulatorMask, long rootMask, long hookMask) {
        Set<DetectionType> types = new HashSet<>();
        
        if ((debugMask & 0xF) > 0) {
            types.add(DetectionType.DEBUGGING);
        }

        if ((emulatorMask & 0xF0) > 0) {
            types.add(DetectionType.EMULATOR);
        }

        if ((rootMask & 0xF000) > 0) {
            types.add(DetectionType.ROOT);
        }

        if ((hookMask & 0xF00) > 0) {
            types.add(DetectionType.HOOK);
        }

        return types;
    }

    public final <R> R evaluate(Registrar registrar, int flags, ThrowingFunction<Set<DetectionType>, R> clean, ThrowingFunction<Set<DetectionType>, R> flagged,
            Refreshable refreshable, ValueTag<Set<DetectionType>> tag) throws CryptoException {

        long debugMask = this.debugTransform.transform(flags);
        long emulatorMask = this.emulatorTransform.transform(flags);
        long rootMask = this.rootTransform.transform(flags);
        long hookMask = this.hookTransform.transform(flags);

        long rawMask = debugMask | emulatorMask | rootMask | hookMask;

        if ((rawMask & 0x2222) > 0 && registrar != null) {
            Set<DetectionType> detections = collectDetections(debugMask, emulatorMask, rootMask, hookMask);
            registrar.register(detections);
        }

        if ((rawMask & 0x8888) > 0) {
            refreshable.refresh();
        }

        // Example: a combined mask of 0x0110 has 1 bits set, so flagged is chosen; 0x0220 reports
        // to the registrar but still returns through clean.
        ThrowingFunction<Set<DetectionType>, R> chosen = (rawMask & 0x1111) > 0 ? flagged : clean;

        Set<DetectionType> types = collectDetections(debugMask, emulatorMask, rootMask, hookMask);
        return chosen.apply(types);
    }
}
