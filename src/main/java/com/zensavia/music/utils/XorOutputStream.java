package com.zensavia.music.utils;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes every byte XOR-ed with the key, cycling through the key from the first byte of the
 * stream: byte i is written as b[i] ^ key[i % key.length]. Writing the result through another
 * XorOutputStream with the same key gives back the original bytes.
 */
public class XorOutputStream extends FilterOutputStream {

    private final byte[] mKey;

    private int mKeyIndex = 0;

    public XorOutputStream(OutputStream out, byte[] key) {
        super(out);
        mKey = key;
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b ^ nextKeyByte());
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        byte[] buff = new byte[len];
        for (int i = 0; i < len; i++) {
            buff[i] = (byte) (b[off + i] ^ nextKeyByte());
        }
        out.write(buff, 0, len);
    }

    private int nextKeyByte() {
        int k = mKey[mKeyIndex];
        mKeyIndex = (mKeyIndex + 1) % mKey.length;
        return k;
    }
}
