package com.zensavia.music.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * File helpers. Nothing here throws: I/O errors are printed and the call does as much as it can.
 */
public class FileUtil {

    private static final String CHARSET = "UTF-8";

    /**
     * True when a file or directory exists at path.
     */
    public static boolean isExistFile(String path) {
        return new File(path).exists();
    }

    /**
     * Returns the file at path, creating its parent directories and an empty file when it does
     * not exist yet. An existing file is kept as it is.
     */
    public static File createFile(String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * The path of a file named name in the app's cache directory. Only the path is made; the
     * file itself is not created.
     */
    public static String createCacheFile(String name, Context context) {
        File cacheDir = context.getCacheDir();
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return new File(cacheDir, name).getPath();
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes, 32 characters.
     */
    public static String toMd5(String str) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(str.getBytes(CHARSET));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The whole file as UTF-8 text; "" when it cannot be read.
     */
    public static String readFile(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return new String(out.toByteArray(), CHARSET);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            close(in);
        }
    }

    /**
     * Replaces the file's content with content as UTF-8, creating the file and its directories.
     */
    public static void writeFile(String path, String content) {
        File file = createFile(path);
        OutputStream out = null;
        try {
            out = new FileOutputStream(file, false);
            out.write(content.getBytes(CHARSET));
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    /**
     * Copies the bytes of from over to, creating to's directories. Nothing happens when from
     * does not exist.
     */
    public static void copyFile(String from, String to) {
        if (!isExistFile(from)) {
            return;
        }
        File toFile = createFile(to);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(toFile, false);
            copy(in, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(in);
            close(out);
        }
    }

    public static void deleteFile(String path) {
        deleteFile(new File(path));
    }

    public static void deleteFile(File file) {
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Moves from to to. With overwrite an existing to is replaced; without it an existing to is
     * left alone and from stays where it is. When a plain rename is not possible (e.g. another
     * storage volume) the file is copied and the original deleted once the copy is whole; an
     * incomplete copy is deleted instead and the original kept.
     */
    public static void renameFile(File from, File to, boolean overwrite) {
        if (!from.exists()) {
            return;
        }
        if (to.exists()) {
            if (!overwrite) {
                return;
            }
            to.delete();
        }
        File parent = to.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        if (!from.renameTo(to)) {
            copyFile(from.getPath(), to.getPath());
            if (to.length() == from.length()) {
                from.delete();
            } else {
                to.delete();
            }
        }
    }

    /**
     * Deletes a file, or a directory with everything inside it.
     */
    public static void remove(String dir) {
        removeAll(new File(dir));
    }

    private static void removeAll(File file) {
        if (!file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    removeAll(child);
                }
            }
        }
        file.delete();
    }

    /**
     * The entries directly inside dir. With onlyFile, sub-directories are left out. Never null:
     * a missing directory gives an empty array.
     */
    public static File[] listFilesByDirectory(String dir, boolean onlyFile) {
        File directory = new File(dir);
        File[] files = directory.listFiles();
        if (files == null) {
            return new File[0];
        }
        if (!onlyFile) {
            return files;
        }
        List<File> result = new ArrayList<File>();
        for (File file : files) {
            if (file.isFile()) {
                result.add(file);
            }
        }
        return result.toArray(new File[result.size()]);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }

    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
