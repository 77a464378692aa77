/*
 * Holds the MAC algorithm, key-wrap algorithm and cipher bytes fixed at construction, plus a Key
 * that stays null until setKey is called and can be replaced later. The cipher array is stored and
 * returned by reference, so a change made through any holder shows up for all of them.
 */
package app.velbetia;

import java.security.Key;

public final class EncryptedKeyInfo
{
    private MacAlgorithm encryptionMethod;
    private KeyWrapAlgorithm keyInfo;
    private byte[] cipherValue;
    private Key key;

    public EncryptedKeyInfo(MacAlgorithm encryptionMethod, KeyWrapAlgorithm keyInfo, byte[] cipherValue)
    {
        this.encryptionMethod = encryptionMethod;
        this.keyInfo = keyInfo;
        this.cipherValue = cipherValue;
    }

    public final MacAlgorithm getEncryptionMethod()
    {
        return this.encryptionMethod;
    }

    public final void setKey(Key key)
    {
        this.key = key;
    }

    public final KeyWrapAlgorithm getKeyInfo()
    {
        return this.keyInfo;
    }

    public final byte[] getCipherValue()
    {
        return this.cipherValue;
    }

    public final Key getKey()
    {
        return this.key;
    }
}
