/*
 * Cuts a byte array into two equal halves and returns a prefix of each, with the requested
 * lengths.
 */
package app.velbetia;

import java.nio.ByteBuffer;

public final class ByteSplitter {

    public static final class SplitResult {

        private byte[] first;
        private byte[] second;

        public final byte[] getFirst() {
            return this.first;
        }

        public final byte[] getSecond() {
            return this.second;
        }
    }

    /**
     * With a 10-byte input the halves are bytes 0–4 and 5–9, so lengths 3 and 2 return bytes 0–2
     * and 5–6. A length above data.length / 2 makes ByteBuffer.get throw BufferUnderflowException,
     * and an odd final byte is dropped.
     */
    public final SplitResult split(byte[] data, int firstLength, int secondLength) {
        ByteBuffer buffer = ByteBuffer.wrap(data);

        byte[] firstHalf = new byte[data.length / 2];
        buffer.get(firstHalf);

        byte[] secondHalf = new byte[data.length / 2];
        buffer.get(secondHalf);

        SplitResult result = new SplitResult();

        buffer = ByteBuffer.wrap(firstHalf);
        result.first = new byte[firstLength];
        buffer.get(result.first);

        buffer = ByteBuffer.wrap(secondHalf);
        result.second = new byte[secondLength];
        buffer.get(result.second);

        return result;
    }
}
