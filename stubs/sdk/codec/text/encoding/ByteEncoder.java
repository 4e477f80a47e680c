package codec.text.encoding;

import android.util.Base64;

/**
 * Stand-in for the byte-to-text encoder the content server expects for the "orderUrl" parameter: URL-safe
 * Base64 without line breaks, which the content server stand-in decodes.
 */
public class ByteEncoder {

    public static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP);
    }
}
