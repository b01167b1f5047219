package com.evdevan.makerspace.util;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES encryption of the text that the entry QR code carries.
 */
public class DesUtil {

    /**
     * Encrypts data (encoded with charset) with DES/ECB/PKCS5Padding under the first eight bytes
     * of key, and returns the cipher bytes as Base64 text without line breaks; null if the key is
     * shorter than eight bytes.
     */
    public static String encrypt(String data, Charset charset, String key) {
        try {
            DESKeySpec keySpec = new DESKeySpec(key.getBytes(charset));
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(keySpec));
            return Base64.encodeToString(cipher.doFinal(data.getBytes(charset)), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
