/*
 * Lookup tables that translate enum ordinals into small case numbers, one for ProfileType and one
 * for OperationType, so a switch can branch on table[constant.ordinal()]. The two tables number
 * same-named constants differently, for example OTP is 1 in one table and 4 in the other. Each
 * table must be indexed only with its own enum.
 */
package app.velbetia;

/** Ordinal tables used by switches over {@link ProfileType} and {@link OperationType}. */
final class OperationTypeMap {

    /**
     * Sized to ProfileType.values().length; an ordinal not assigned below stays 0, which matches
     * no case number.
     */
    static final int[] $SwitchMap$app$velbetia$ProfileType = new int[ProfileType.values().length];
    /**
     * Final but assigned only in the static block, after the ProfileType entries.
     */
    static final int[] $SwitchMap$app$velbetia$OperationType;

    static {
        // Each assignment has its own try, so a constant absent from the enum at run time raises
        // NoSuchFieldError, which is ignored. That slot stays 0 while the other entries still
        // load.
        try {
            $SwitchMap$app$velbetia$ProfileType[ProfileType.OTP.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$velbetia$ProfileType[ProfileType.UNLOCK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$velbetia$ProfileType[ProfileType.INTEGRITY.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$velbetia$ProfileType[ProfileType.CR.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$velbetia$OperationType = new int[OperationType.values().length];
        try {
            $SwitchMap$app$velbetia$OperationType[OperationType.CHALLENGE_RESPONSE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$velbetia$OperationType[OperationType.INTEGRITY.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$velbetia$OperationType[OperationType.UNLOCK.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$velbetia$OperationType[OperationType.OTP.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
    }
}
