/*
 * Groups an encryption key, an encrypted MAC key, a ProviderInfo wrapper and a ResponseHolder
 * certificate, all passed in at construction. Only the wrapper can change afterwards, through
 * setWrapper; the other three stay fixed, and no value is checked for null.
 */
package app.velbetia;

public final class KeyBundle
{
    private EncryptionKey encryptionKey;

    private EncryptedKeyInfo macKey;

    private ProviderInfo wrapper;

    private ResponseHolder certificate;

    public KeyBundle(EncryptionKey encryptionKey, EncryptedKeyInfo macKey, ProviderInfo wrapper,
              ResponseHolder certificate)
    {
        this.encryptionKey = encryptionKey;
        this.macKey = macKey;
        this.wrapper = wrapper;
        this.certificate = certificate;
    }

    public final EncryptionKey getEncryptionKey()
    {
        return this.encryptionKey;
    }

    public final void setWrapper(ProviderInfo wrapper)
    {
        this.wrapper = wrapper;
    }

    public final EncryptedKeyInfo getMacKey()
    {
        return this.macKey;
    }

    public final ProviderInfo getWrapper()
    {
        return this.wrapper;
    }

    public final ResponseHolder getCertificate()
    {
        return this.certificate;
    }
}
