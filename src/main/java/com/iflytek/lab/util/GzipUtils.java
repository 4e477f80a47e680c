/*
 * Inflates a gzip byte array fully into memory, reading 8 KiB at a time.
 */
package com.iflytek.lab.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * Gzip decompression.
 */
public class GzipUtils {

    public static byte[] unGzip(byte[] data) throws IOException {
        // The constructor reads the gzip header, so data without one throws an IOException here.
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
