/*
 * Reads and writes whole files as UTF-8 text and deletes directory trees. Both text methods close
 * their stream in finally, so the stream is released even when reading or writing throws, and the
 * IOException still reaches the caller.
 */
package com.dorderia.haotu.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * UTF-8 text files and directory removal.
 */
public class FileUtils {

    private static final String CHARSET = "UTF-8";

    /**
     * Replaces the file's content with the text.
     */
    public static void writeTextFile(File file, String content) throws IOException {
        // FileOutputStream empties an existing file as it opens it, before the content is encoded.
        OutputStream os = new FileOutputStream(file);
        try {
            os.write(content.getBytes(CHARSET));
        } finally {
            os.close();
        }
    }

    public static String readTextFile(File file) throws IOException {
        InputStream is = new FileInputStream(file);
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = is.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            // Decoding once after all bytes are collected keeps a multi-byte character split
            // across two 4096-byte reads intact; an empty file gives "".
            return bos.toString(CHARSET);
        } finally {
            is.close();
        }
    }

    /**
     * Deletes the directory and everything below it. Returns false if anything remains.
     */
    public static boolean removeDir(String dirPath) {
        return delete(new File(dirPath));
    }

    private static boolean delete(File file) {
        if (!file.exists()) {
            return true;
        }
        // listFiles is null for a plain file, so only directories recurse; children go first
        // because a non-empty directory cannot be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }
}
