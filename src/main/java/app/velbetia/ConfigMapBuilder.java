/*
 * Builds a fresh two-entry map from two encoded entries, each decoded and split on a separator
 * into a key and a value.
 */
package app.velbetia;

import app.telbedex.Codec;
import app.telbedex.ProtectedChars;

import java.util.HashMap;
import java.util.Map;

public final class ConfigMapBuilder
{
    private static final ProtectedChars separator = Codec.create().D().transformUnderscore();
    private static final ProtectedChars firstEntry = Codec.create().m0().J().M().O().N().V().o().z().z().o0().V().j().N().D().j0().transformUnderscore();
    private static final ProtectedChars secondEntry = Codec.create().m0().J().M().n0().N().r0().o().m0().N().D().h().transformUnderscore();

    /**
     * Each entry is decoded and split twice; an entry without the separator makes index 1 throw
     * ArrayIndexOutOfBoundsException, and if both keys come out equal the second put replaces the
     * first.
     */
    public static Map<String, String> buildConfigMap()
    {
        Map<String, String> map = new HashMap<>();

        // each entry holds a key and a value joined by the separator
        map.put(firstEntry.toString().split(separator.toString())[0],
                firstEntry.toString().split(separator.toString())[1]);

        map.put(secondEntry.toString().split(separator.toString())[0],
                secondEntry.toString().split(separator.toString())[1]);

        return map;
    }
}
