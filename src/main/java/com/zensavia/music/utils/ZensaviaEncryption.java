package com.zensavia.music.utils;

import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption shared with the server and with DownloadManager.
 * <p>
 * encrypt/decrypt: AES-128 in CBC mode with PKCS5 padding. The key is the UTF-8 bytes of
 * AES_KEY. A random 16-byte IV is put in front of the cipher text, and IV + cipher text are
 * written as standard Base64 without line breaks, so the result can go in a form field or a query.
 * <p>
 * decryptToFile undoes DownloadManager.enCodeFile, which writes downloaded songs through an
 * XorOutputStream keyed with DOWNLOAD_KEY.
 */
public class ZensaviaEncryption {

    private static final String AES_KEY = "Zensavia2016Key!";

    private static final String AES_TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private static final int IV_LENGTH = 16;

    private static final String DOWNLOAD_KEY = "123";

    /**
     * Encrypts the text (UTF-8) and returns Base64(IV + cipher text).
     */
    public static String encrypt(String plainText) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(AES_TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, getAesKey(), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(plainText.getBytes("UTF-8"));

        byte[] data = new byte[IV_LENGTH + encrypted.length];
        System.arraycopy(iv, 0, data, 0, IV_LENGTH);
        System.arraycopy(encrypted, 0, data, IV_LENGTH, encrypted.length);
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * The reverse of encrypt: takes Base64(IV + cipher text) and returns the UTF-8 text.
     */
    public static String decrypt(String encryptedText) throws Exception {
        byte[] data = Base64.decode(encryptedText, Base64.DEFAULT);
        Cipher cipher = Cipher.getInstance(AES_TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, getAesKey(), new IvParameterSpec(data, 0, IV_LENGTH));
        byte[] decrypted = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        return new String(decrypted, "UTF-8");
    }

    /**
     * Writes a decoded copy of a downloaded song to a new temporary file and returns it. The
     * source file is left as it is. The first argument is not used.
     */
    public static File decryptToFile(Object unused, File src) throws IOException {
        File tempFile = File.createTempFile("song", ".tmp");
        tempFile.deleteOnExit();

        byte[] buff = new byte[8192];
        InputStream in = new BufferedInputStream(new FileInputStream(src), buff.length);
        try {
            XorOutputStream out = new XorOutputStream(new FileOutputStream(tempFile, false),
                    DOWNLOAD_KEY.getBytes("UTF-8"));
            try {
                int numChars;
                while ((numChars = in.read(buff, 0, buff.length)) != -1) {
                    out.write(buff, 0, numChars);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        return tempFile;
    }

    private static SecretKeySpec getAesKey() throws Exception {
        return new SecretKeySpec(AES_KEY.getBytes("UTF-8"), "AES");
    }
}
