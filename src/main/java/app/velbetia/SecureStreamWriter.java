/*
 * Writes length-framed, encrypted records through a DataOutputStream over a byte buffer. Each
 * record is a length block followed by the record bytes. writeEncrypted builds the length block by
 * encrypting random padding plus the plain length bytes under a length cipher. writeSignedElements
 * writes a group of attributes into a second, inner writer and then frames that whole inner buffer
 * as one record. All instances share one static SecureRandom, created by the first constructor
 * call.
 */
package app.velbetia;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import app.telbedex.Attribute;
import app.telbedex.AttributeSet;
import app.telbedex.SecureBytes;
import app.crypto.CryptoException;
import app.crypto.BlockCipher;

public final class SecureStreamWriter
{
    public SecureStreamWriter(ByteArrayOutputStream stream)
                            throws CryptoException
    {
        // Later writers, including the inner one created by writeSignedElements, reuse this
        // generator. A missing SHA1PRNG surfaces as a CryptoException with code -1.
        if (random == null)
        {
            try
            {
               random = SecureRandom.getInstance("SHA1PRNG");
            }
            catch (NoSuchAlgorithmException exception)
            {
                throw new CryptoException(-1, exception);
            }
        }

        out = new DataOutputStream(stream);
    }


    public final void flush()
    {
        try
        {
            out.flush();
        }
        catch (IOException exception)
        {
            // do nothing
        }
    }


    /**
     * Writes the byte with no framing or encryption, so a reader must expect it at exactly this
     * position.
     */
    public final void writeMarker(byte marker)
                                throws CryptoException
    {
        try
        {
            out.writeByte(marker);
        }
        catch (IOException exception)
        {
            throw new CryptoException(-1, exception);
        }
    }


    /**
     * For each attribute that checkSignBit accepts, the inner writer emits three parts in this
     * order. First comes the name as a key block under the human-readable cipher, then the
     * encryption type through writeData, then the value as a key block under that type's cipher. A
     * reader must consume the parts in the same order.
     */
    public final void      writeSignedElements(AttributeSet attributeSet,
                                               OperationDispatcher dispatcher)
                                            throws CryptoException
    {
        ByteArrayOutputStream       stream = new ByteArrayOutputStream();
        SecureStreamWriter          writer = new SecureStreamWriter(stream);

        for (Attribute attribute : attributeSet)
        {
            if (dispatcher.checkSignBit(attribute))
            {
                writer.writeKeyBlock(attribute.getName(),
                dispatcher.getHumanReadableHandler(),
                dispatcher.getLengthHandler());

                writer.writeData(attribute.getEncryptionType());

                writer.writeKeyBlock(attribute.getValue(),
                dispatcher.getHandler(attribute.getEncryptionType()),
                dispatcher.getLengthHandler());
            }
        }

        writer.flush();
        // The padding length is the length cipher's block size minus four, floored at zero. A
        // 16-byte block gives 12 random bytes, and a block of 4 bytes or fewer gives none.
        int                         minDecryptionDataSize = Math.max(0, dispatcher.getLengthHandler().getBlockSize() - 4);
        byte[]                      randomData = new byte[minDecryptionDataSize];

        random.nextBytes(randomData);

        try
        {
            // The inner bytes are taken before framing, and stream.size() equals data.length here,
            // so the frame announces exactly the body written next. Both go to this writer's out,
            // not to the inner buffer.
            byte[]                  data = stream.toByteArray();

            writeEncrypted(stream.size(), dispatcher.getLengthHandler(), randomData);
            out.write(data, 0, data.length);
        }
        catch (IOException exception)
        {
            throw new CryptoException(-1, exception);
        }
    }


    @Override
    protected final void finalize() throws Throwable
    {
        super.finalize();
    }


    private void    writeKeyBlock(SecureBytes secureBytes,
                                  BlockCipher handler,
                                  BlockCipher lengthHandler)
                            throws CryptoException
    {
        // Applies the same padding rule as writeSignedElements. A non-positive size keeps the
        // zero-length array.
        int                         minDecryptionDataSize = lengthHandler.getBlockSize() - 4;
        byte[]                      randomData = new byte[0];

        if (minDecryptionDataSize > 0)
        {
            randomData = new byte[minDecryptionDataSize];
            random.nextBytes(randomData);
        }

        // A null value still writes a frame announcing length zero with no body.
        if (secureBytes != null)
        {
            byte[]                  data = secureBytes.decryptWith(handler, randomData);

            try
            {
                writeEncrypted(data.length, lengthHandler, randomData);
                out.write(data, 0, data.length);
            }
            catch (IOException exception)
            {
                throw new CryptoException(-1, exception);
            }
            finally
            {
                // The plain bytes are zeroed whether or not the write succeeded.
                SecureBytes.fill(data, (byte)0);
            }
        }
        else
        {
            writeEncrypted(0, lengthHandler, randomData);
        }
    }


    private void    writeEncrypted(int decryptedSize,
                                   BlockCipher lengthHandler,
                                   byte[] randomData)
                            throws CryptoException
    {
        SecureBytes                 secureLength =
        SecureBytes.fromInt(decryptedSize);

        // IdentityTransform is passed as the handler to get the length's bytes out of SecureBytes.
        byte[]                      lengthArray = secureLength.decryptWith(IdentityTransform.getInstance(), null);
        byte[]                      decryptedLength = new byte[randomData.length + lengthArray.length];

        try
        {
            // random padding followed by the encoded length
            System.arraycopy(randomData, 0, decryptedLength, 0, randomData.length);
            System.arraycopy(lengthArray, 0, decryptedLength, randomData.length, lengthArray.length);

            byte[]                  encryptedLength =
            lengthHandler.encrypt(decryptedLength, null);

            out.write(encryptedLength, 0, encryptedLength.length);
        }
        catch (IOException exception)
        {
            throw new CryptoException(-1, exception);
        }
        finally
        {
            // Runs even when encrypt fails: it clears both plain length copies and recycles the
            // SecureBytes built above.
            SecureBytes.fill(lengthArray, (byte)0);
            SecureBytes.fill(decryptedLength, (byte)0);
            secureLength.recycle();
        }
    }


    private void    writeData(ProtectionValue data)
                        throws CryptoException
    {
        try
        {
            // Written raw, with no length frame and no encryption, so a reader must already know
            // its size.
            out.write(data.getValue());
        }
        catch (IOException exception)
        {
            throw new CryptoException(-1, exception);
        }
    }

    private DataOutputStream        out;
    private static SecureRandom     random;
}
