/*
 * Static one-shot wrappers that build a new DesCipher on every call, so each call derives the key
 * and the ciphers again.
 */
package com.alsania.crypto;

public class DesCrypto {

    public static String encrypt(String raw, String key) throws Exception {
        DesCipher des = new DesCipher(key);
        return des.encrypt(raw);
    }

    public static String decrypt(String enc, String key) throws Exception {
        DesCipher des = new DesCipher(key);
        return des.decrypt(enc);

    }

}
