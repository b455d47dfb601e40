import java.io.IOException;
import java.io.InputStream;

/**
 * InputStream that restricts reads to a specific length.
 */
final class LimitedInputStream extends InputStream {

    /**
     * Internal counter that counts number of bytes that has been read.
     */
    private int bytesRead;

    /**
     * Maximum allowed number of bytes.
     */
    private final int length;

    /**
     * Underlying data input stream.
     */
    private final InputStream source;

    /**
     * Create a new LimitedInputStream.
     */
    public LimitedInputStream(InputStream inputStream, long limit) {
        source = inputStream;
        // The limit must fit in an int. The cast keeps only the low 32 bits, so larger limits do
        // not keep their value.
        length = (int) limit;
    }

    /**
     * Read byte; increase amount of bytes read.
     */
    public final int read() throws IOException {
        if (bytesRead >= length)
            return -1;

        int returnValue = source.read();

        bytesRead++;

        return returnValue;
    }

    /**
     * Read bytes; increase amount of bytes read.
     */
    public final int read(byte buffer[], int offset, int len) throws IOException {
        if (bytesRead >= length)
            return -1;

        // Shrinks the request so the read stops at the limit. For example, with a limit of 100, 90
        // bytes read and len 50, at most 10 bytes are requested.
        if (bytesRead + len >= length)
            len = length - bytesRead;

        int returnValue = source.read(buffer, offset, len);

        bytesRead += returnValue;

        return returnValue;
    }

    /**
     * Skip X bytes.
     */
    public final long skip(long n) throws IOException {
        // Skipping is clamped to the bytes remaining before the limit.
        if (n + bytesRead > length)
            n = length - bytesRead;

        long returnValue = source.skip(n);

        bytesRead += returnValue;

        return returnValue;
    }

    /**
     * Get number of bytes read.
     */
    public final int getBytesRead() {
        return bytesRead;
    }
}
