/*
 * Turns text into the byte strings the terminal messages use and back: encode appends the
 * terminator and decode strips it, so decode(encode(s)) gives s again for text EUC-KR can hold.
 */
package codec;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Byte codec of the terminal messages. Text is EUC-KR, and every byte string carries one
 * terminator byte after its text: a field read as nLength + 1 bytes decodes to its nLength
 * characters.
 */
public final class ByteCodec {

    private static final Charset CHARSET = Charset.forName("EUC-KR");

    private ByteCodec() {
    }

    /**
     * Returns the text's bytes followed by one 0 byte.
     */
    public static byte[] encode(String text) {
        byte[] bytes = text.getBytes(CHARSET);
        return Arrays.copyOf(bytes, bytes.length + 1);
    }

    /**
     * Returns the text of all bytes but the last, the terminator.
     */
    public static String decode(byte[] bytes) {
        // Math.max keeps an empty array from giving a negative length, so it decodes to the empty
        // string.
        return new String(bytes, 0, Math.max(0, bytes.length - 1), CHARSET);
    }
}
