package app.velbetia;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import app.crypto.BlockCipher;
import app.crypto.CryptoException;
import app.telbedex.AttributeSet;
import app.telbedex.SecureBytes;

/**
 * Reads what SecureStreamWriter writes: a marker byte, then per attribute set a length block and
 * the set's bytes, in which each attribute is a name block, its protection code and a value block.
 * A length block is the length cipher's text of random padding and the 4-byte length. Read
 * failures give -1.
 */
public final class TlvParser {
    private final DataInputStream in;

    public TlvParser(InputStream stream) {
        in = new DataInputStream(stream);
    }

    /** The protection type of this code, or for a code no type has, a value holding just the code. */
    static ProtectionValue tagFor(final byte code) {
        for (ProtectionType type : ProtectionType.getAll()) {
            if (type.getValue() == code) {
                return type;
            }
        }
        return new ProtectionValue() {
            @Override
            public byte getValue() {
                return code;
            }

            @Override
            public boolean matches(ProtectionValue other) {
                return other != null && other.getValue() == code;
            }
        };
    }

    public final byte readByte() throws CryptoException {
        try {
            return in.readByte();
        } catch (IOException e) {
            throw new CryptoException(-1, e);
        }
    }

    public final AttributeSet parseEntries(OperationDispatcher dispatcher) throws CryptoException {
        BlockCipher lengths = dispatcher.getLengthHandler();
        TlvParser entries = new TlvParser(new ByteArrayInputStream(readBytes(readLength(lengths))));
        AttributeSet set = new AttributeSet();
        while (entries.available() > 0) {
            SecureBytes name = entries.readBlock(dispatcher.getHumanReadableHandler(), lengths);
            ProtectionValue type = tagFor(entries.readByte());
            set.setValueWithType(name, entries.readBlock(dispatcher.getHandler(type), lengths), type);
        }
        return set;
    }

    /** A length of 0 stands for an empty value, which is not passed through the cipher. */
    private SecureBytes readBlock(BlockCipher handler, BlockCipher lengths) throws CryptoException {
        byte[] data = readBytes(readLength(lengths));
        if (data.length == 0) {
            return new SecureBytes(data);
        }
        SecureBytes value = new SecureBytes();
        value.setEncryptedWith(data, handler);
        return value;
    }

    /** The length text is as long as the cipher makes its padding and 4 bytes. */
    private int readLength(BlockCipher lengths) throws CryptoException {
        int plain = Math.max(0, lengths.getBlockSize() - 4) + 4;
        byte[] block = lengths.decrypt(readBytes(lengths.encrypt(new byte[plain], null).length), null);
        int length = 0;
        for (int i = block.length - 4; i < block.length; i++) {
            length = (length << 8) | (block[i] & 0xff);
        }
        SecureBytes.wipe(block);
        return length;
    }

    private byte[] readBytes(int count) throws CryptoException {
        try {
            byte[] data = new byte[count];
            in.readFully(data);
            return data;
        } catch (IOException | RuntimeException e) {
            throw new CryptoException(-1, e);
        }
    }

    private int available() throws CryptoException {
        try {
            return in.available();
        } catch (IOException e) {
            throw new CryptoException(-1, e);
        }
    }
}
