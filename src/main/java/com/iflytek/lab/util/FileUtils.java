package com.iflytek.lab.util;

import com.iflytek.lab.IflyApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * File reading and writing (UTF-8 for text), free space, directory removal.
 */
public class FileUtils {

    /**
     * Free space needed on the external storage for downloads: 20 MiB.
     */
    private static final long MIN_FREE_SPACE = 20L * 1024 * 1024;

    public static void writeDataToFile(String path, String data) throws IOException {
        // Encoded as UTF-8, like readDataFromFile decodes.
        writeDataToFile(new File(path), data.getBytes("UTF-8"));
    }

    public static void writeDataToFile(String path, byte[] data) throws IOException {
        writeDataToFile(new File(path), data);
    }

    /**
     * Replaces the file's content, creating its folders as needed.
     */
    public static void writeDataToFile(File file, byte[] data) throws IOException {
        File dir = file.getParentFile();
        // Fails only when the folder is missing and cannot be made.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        // Truncates any existing content.
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    public static String readDataFromFile(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            // The whole file is held in memory before it is decoded.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * Whether the app's external storage (its internal one when there is none) has room.
     */
    public static boolean hasEnoughStorageSpace() {
        File dir = IflyApplication.getApp().getExternalFilesDir(null);
        // Needs strictly more than 20 MiB usable.
        return (dir != null ? dir : IflyApplication.getApp().getFilesDir()).getUsableSpace() > MIN_FREE_SPACE;
    }

    /**
     * Deletes the file, or the folder with all it holds.
     */
    public static boolean delDir(File dir) {
        // Null for a plain file or an unreadable folder; then it is deleted directly.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                // A child's result is ignored, but a child left behind makes the parent's delete
                // fail.
                delDir(child);
            }
        }
        // False when the folder or anything inside could not be removed.
        return dir.delete();
    }
}
