package com.wellero.vas.component.container.utils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts a bundle (*.zip.enc): a 16-byte IV, then the zip encrypted with AES/CBC/PKCS5Padding
 * under this key.
 */
public class Decrypt {
    private final SecretKeySpec mKey;

    /** hexKey: the AES key as hex digits. */
    public Decrypt(String hexKey) {
        byte[] key = new byte[hexKey.length() / 2];
        for (int i = 0; i < key.length; i++) {
            key[i] = (byte) Integer.parseInt(hexKey.substring(2 * i, 2 * i + 2), 16);
        }
        mKey = new SecretKeySpec(key, "AES");
    }

    /** The plain zip stream, decrypted as it is read. */
    public InputStream decrypt(InputStream encrypted) throws IOException {
        byte[] iv = new byte[16];
        new DataInputStream(encrypted).readFully(iv);
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, mKey, new IvParameterSpec(iv));
            return new CipherInputStream(encrypted, cipher);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }
}
