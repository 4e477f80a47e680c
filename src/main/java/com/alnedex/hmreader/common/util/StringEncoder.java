package com.alnedex.hmreader.common.util;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the chapter texts kept on disk (AES, then Base64 text) and reads them back: every
 * chapter file is written through encode and read through decode.
 */
public class StringEncoder {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    /**
     * Changing the key or the transformation makes every chapter file already on disk undecodable.
     */
    private static final SecretKeySpec KEY = new SecretKeySpec("hmreader.chapter".getBytes(UTF_8), "AES");

    /**
     * The text encrypted, as the bytes of its Base64 form.
     */
    public static byte[] encode(String text) {
        return Base64.encode(cipher(Cipher.ENCRYPT_MODE, text.getBytes(UTF_8)), Base64.NO_WRAP);
    }

    /**
     * The text back from what encode wrote.
     */
    public static String decode(String encoded) {
        // trim drops whitespace around the stored text, such as a trailing newline; NO_WRAP
        // matches encode.
        return new String(cipher(Cipher.DECRYPT_MODE, Base64.decode(encoded.trim(), Base64.NO_WRAP)), UTF_8);
    }

    private static byte[] cipher(int mode, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, KEY);
            return cipher.doFinal(data);
        } catch (Exception e) {
            // A wrong key, a damaged file or bad padding all come out as this unchecked exception,
            // which callers must catch.
            throw new IllegalStateException("chapter text cipher failed", e);
        }
    }
}
