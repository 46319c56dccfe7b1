/*
 * Loads internal asset files as raw text or as comma-separated decimal numbers. Each reader drops
 * a leading slash, logs the path and pulls the stream through readChunk in pieces of up to 1000
 * bytes. The number parsers walk each piece one character at a time, gather characters into a
 * string until a comma, and fetch the next piece when the index passes the end of the current one.
 */
package app.core;

import app.debug.DebugLog;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResourceReader {
    /**
     * Returns a new array extra elements longer with the old contents at the front; 1000 values
     * grown by 1000 give 2000 slots.
     */
    public static byte[] growBytes(byte[] bytes, int extra) {
        byte[] grown = new byte[(bytes.length + extra)];
        System.arraycopy(bytes, 0, grown, 0, bytes.length);
        return grown;
    }

    public static short[] growShorts(short[] shorts, int extra) {
        short[] grown = new short[(shorts.length + extra)];
        System.arraycopy(shorts, 0, grown, 0, shorts.length);
        return grown;
    }

    /**
     * True if the asset exists once the leading slash is dropped.
     */
    public static boolean exists(String path) {
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        return Gdx.files.internal(path).exists();
    }

    /**
     * Fills rows*cols values in row-major order. Every value, including the last, must end with a
     * comma, and any other character between commas becomes part of the number, so spaces or line
     * breaks make Byte.parseByte throw; content after the last needed value is ignored.
     */
    public static byte[][] readByteMatrix(String path, int cols, int rows) throws IOException {
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        DebugLog.log("Loading..." + path, DebugLog.ENGINE);
        byte[][] matrix = new byte[rows][cols];
        InputStream input = Gdx.files.internal(path).read();
        byte[] buffer = readChunk(input);
        int index = 0;
        for (int row = 0; row < rows; row++) {
            int col = 0;
            while (col < cols) {
                String value = "";
                while (true) {
                    int next = index + 1;
                    // The character is taken before any refill, so a chunk's last byte is still
                    // used and the next read starts at index 0 of the new chunk.
                    char ch = (char) buffer[index];
                    if (next >= buffer.length) {
                        buffer = readChunk(input);
                        next = 0;
                    }
                    if (ch == ',') {
                        matrix[row][col] = Byte.parseByte(value);
                        col++;
                        index = next;
                        break;
                    }
                    value = value + ch;
                    index = next;
                }
            }
        }
        input.close();
        return matrix;
    }

    public static byte[] readByteArray(String path) throws IOException {
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        DebugLog.log("Loading..." + path, DebugLog.ENGINE);
        // Starts with room for 1000 values and grows by 1000 more whenever full.
        byte[] values = new byte[1000];
        InputStream input = Gdx.files.internal(path).read();
        byte[] buffer = readChunk(input);
        String value = "";
        int index = 0;
        int count = 0;
        while (true) {
            int next = index + 1;
            char ch = (char) buffer[index];
            if (next >= buffer.length) {
                buffer = readChunk(input);
                next = 0;
            }
            if (ch == ',') {
                // "}," marks the end of the list
                if (value.equals("}")) {
                    // For the text 3,-4,}, the result holds 3 and -4; a number outside -128..127
                    // makes Byte.parseByte throw.
                    byte[] result = new byte[count];
                    System.arraycopy(values, 0, result, 0, count);
                    input.close();
                    return result;
                }
                if (count >= values.length) {
                    values = growBytes(values, 1000);
                }
                values[count] = Byte.parseByte(value);
                count++;
                value = "";
            } else {
                value = value + ch;
            }
            index = next;
        }
    }

    public static short[] readShortArray(String path) throws IOException {
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        DebugLog.log("Loading..." + path, DebugLog.ENGINE);
        short[] values = new short[1000];
        InputStream input = Gdx.files.internal(path).read();
        byte[] buffer = readChunk(input);
        String value = "";
        int index = 0;
        int count = 0;
        while (true) {
            int next = index + 1;
            char ch = (char) buffer[index];
            if (next >= buffer.length) {
                buffer = readChunk(input);
                next = 0;
            }
            if (ch == ',') {
                // "}," marks the end of the list
                if (value.equals("}")) {
                    short[] result = new short[count];
                    System.arraycopy(values, 0, result, 0, count);
                    input.close();
                    return result;
                }
                if (count >= values.length) {
                    values = growShorts(values, 1000);
                }
                // Each value must fit in -32768..32767, or Short.parseShort throws.
                values[count] = Short.parseShort(value);
                count++;
                value = "";
            } else {
                value = value + ch;
            }
            index = next;
        }
    }

    /**
     * Appends chunks until readChunk reports the end of the stream or a read fails, then decodes
     * them at once with the platform default charset.
     */
    public static String readText(String path) {
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        DebugLog.log("Loading..." + path, DebugLog.ENGINE);
        InputStream input = Gdx.files.internal(path).read();
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        while (true) {
            byte[] buffer = null;
            try {
                buffer = readChunk(input);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (buffer == null) {
                StreamUtils.closeQuietly(input);
                return result.toString();
            }
            result.write(buffer, 0, buffer.length);
        }
    }

    public static byte[] readChunk(InputStream is) throws IOException {
        // Returns a fresh array trimmed to the bytes read, so it can be shorter than 1000 before
        // the stream ends; null stands for the end of the stream or a zero-byte read.
        byte[] buffer = new byte[1000];
        int size = is.read(buffer, 0, 1000);
        if (size == 0 || size == -1) {
            return null;
        }
        byte[] data = new byte[size];
        System.arraycopy(buffer, 0, data, 0, size);
        return data;
    }
}
