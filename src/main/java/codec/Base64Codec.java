/*
 * Decodes Base64 text into a string and encodes strings as Base64, converting between strings and
 * bytes through CharsetUtils.
 */
package codec;

import com.google.android.gms.common.util.Base64Utils;

public class Base64Codec implements StringDecoder {

    public boolean enabled = false;

    @Override
    public String decode(String input) {
        return CharsetUtils.fromBytes(Base64Utils.decode(input));
    }

    public String encode(String input) {
        return Base64Utils.encode(CharsetUtils.toBytes(input));
    }
}
