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

    public final SplitResult split(byte[] data, int firstLength, int secondLength) {
        ByteBuffer buffer = ByteBuffer.wrap(data);

        byte[] firstHalf = new byte[data.length / 2];
        buffer.get(firstHalf);

        byte[] secondHalf = new byte[data.length / 2];
        buffer.get(secondHalf);

        SplitResult result = new SplitResult();
        byte[] first = firstHalf;

        buffer = ByteBuffer.wrap(first);
        result.first = new byte[firstLength];
        buffer.get(result.first);

        byte[] second = secondHalf;
        buffer = ByteBuffer.wrap(second);
        result.second = new byte[secondLength];
        buffer.get(result.second);

        return result;
    }
}
