/*
 * Holds one public static flag, false at class load, that any code may read or set.
 */
package app.velbetia;

public final class EnabledFlag
{
    public static boolean enabled = false;
}
