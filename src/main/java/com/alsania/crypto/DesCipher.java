/*
 * DES string encryption with hex transport. The constructor derives one key and initialises an
 * encrypt Cipher and a decrypt Cipher with it. encrypt passes bytes through encryptCipher and then
 * toHex, and decrypt passes text through fromHex and then decryptCipher, so the two undo each
 * other under the same key.
 */
package com.alsania.crypto;

import java.security.Key;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

class DesCipher {
    private final String constantKey = "speed";
    private Cipher encryptCipher = null;
    private Cipher decryptCipher = null;

    public DesCipher(String key) throws Exception {
        // Adding the provider again is harmless, because addProvider leaves the provider list
        // unchanged when it is already installed.
        Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());

        byte[] bKey = key.getBytes();
        Key aesKey = createKey(bKey);

        encryptCipher = Cipher.getInstance("DES");
        encryptCipher.init(Cipher.ENCRYPT_MODE, aesKey);

        decryptCipher = Cipher.getInstance("DES");
        decryptCipher.init(Cipher.DECRYPT_MODE, aesKey);

    }

    // 取前8字节作为DES密钥，不足补0
    private Key createKey(byte[] key) throws Exception {
        // Short keys leave trailing zeros and long keys are cut. For example, "abc" fills b[0..2]
        // and b[3..7] stay 0.
        byte[] b = new byte[8];

        for (int i = 0; i < key.length && i < b.length; i++) {
            b[i] = key[i];
        }

        return new SecretKeySpec(b, "DES");
    }

    public String toHex(byte[] buf) throws Exception {
        int len = buf.length;
        StringBuffer hex = new StringBuffer(2 * len);
        for (int i = 0; i < len; ++i) {
            int val = buf[i];
            // Moves the signed byte into 0..255, so byte -1 becomes 255 and prints as "ff".
            while (val < 0) {
                val += 256;
            }
            if (val < 16)
                hex.append("0"); // 左补0
            hex.append(java.lang.Integer.toString(val, 16));
        }

        return hex.toString();
    }

    public byte[] fromHex(String hex) throws Exception {
        byte[] b = hex.getBytes();
        int len = b.length;
        byte[] buf = new byte[(len / 2)];
        // Expects an even length. With an odd length, the last two-character read runs past the
        // end and throws.
        for (int i = 0; i < len; i += 2) {
            String str = new String(b, i, 2); // 提取字节
            buf[(i / 2)] = (byte) java.lang.Integer.parseInt(str, 16);
        }

        return buf;
    }

    public String encrypt(String raw) throws Exception {
        return toHex(encryptBytes(raw.getBytes()));
    }

    public byte[] encryptBytes(byte[] raw) throws Exception {
        return encryptCipher.doFinal(raw);
    }

    public String decrypt(String hex) throws Exception {
        return new String(decryptBytes(fromHex(hex)));
    }

    public byte[] decryptBytes(byte[] enc) throws Exception {
        return decryptCipher.doFinal(enc);
    }

}
