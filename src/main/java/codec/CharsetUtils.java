package codec;

import java.nio.charset.StandardCharsets;

/**
 * Text to bytes and back, in UTF-8.
 */
public abstract class CharsetUtils {

    public static String fromBytes(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public static byte[] toBytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
