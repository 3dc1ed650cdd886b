/*
 * Signs and verifies strings with SHA1WithRSA using keys passed as Base64 text, and can generate a
 * 2048-bit RSA key pair in the same text form. sign decodes a PKCS#8 private key, signs the
 * default-charset bytes of the data and returns the signature as Base64 text. verify decodes an
 * X.509 public key and a Base64 signature and checks the signature. Failures are logged or printed
 * rather than thrown, so callers see null or false instead of exceptions.
 */
package com.galvavik.core.api.security;

import java.io.UnsupportedEncodingException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * RSA非对称加密工具类
 */
public class SHA1WithRSAUtil {

    private static final Logger log = LoggerFactory.getLogger(SHA1WithRSAUtil.class);

    /**
     * 请确保解码和加码相同（按照UTF-8或者GBK这样）
     */
    private String byteToString(byte[] data) {
        // 用基于 BASE64 的修改版 Base64 对字节数组进行编码
        byte[] dataByte = Base64.encodeBase64(data);
        // Every Java platform must support UTF-8, so the empty catch is not expected to run and
        // the result is the Base64 text.
        String dataStr = null;
        try {
            // 将获得的字节抽象表示为 Unicode 字符的 String
            dataStr = new String(dataByte, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        return dataStr;
    }

    /**
     * Inverse of byteToString; verify uses it to read the signature text.
     */
    private byte[] stringToByte(String data) {

        // 对Unicode字符的 String 按照 BASE64解码，将结果放入新的字节数组
        byte[] bt = Base64.decodeBase64(data);

        return bt;
    }

    /**
     * byte[]格式的私钥生成PrivateKey的实例对象
     */
    public PrivateKey getPrivateKey(byte[] keyByte) {

        PrivateKey privateKey = null;
        KeyFactory keyFac;
        try {
            keyFac = KeyFactory.getInstance("RSA");
            PKCS8EncodedKeySpec priPKCS8;

            priPKCS8 = new PKCS8EncodedKeySpec(keyByte);
            privateKey = keyFac.generatePrivate(priPKCS8);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return privateKey;
    }

    /**
     * byte[]格式的公钥生成PublicKey的实例对象
     */
    public PublicKey getPublicKey(byte[] keyByte) {

        PublicKey publicKey = null;
        X509EncodedKeySpec keySpec;
        KeyFactory keyFac;
        try {
            /**
             * 通过x.509编码的密钥指令获得公用密钥，返回实现指定转换的 KeyFactory 对象
             */
            byte[] encodedPrefix = new byte[]{
                    (byte) 0x30, (byte) 0x81, (byte) 0x9F, (byte) 0x30, (byte) 0x0D,
                    (byte) 0x06, (byte) 0x09, (byte) 0x2A, (byte) 0x86, (byte) 0x48,
                    (byte) 0x86, (byte) 0xF7, (byte) 0x0D, (byte) 0x01, (byte) 0x01,
                    (byte) 0x01, (byte) 0x05, (byte) 0x00, (byte) 0x03, (byte) 0x81,
                    (byte) 0x8D, (byte) 0x00
            };

            byte[] pubKey = new byte[encodedPrefix.length + keyByte.length];
            System.arraycopy(encodedPrefix, 0, pubKey, 0, encodedPrefix.length);
            System.arraycopy(keyByte, 0, pubKey, encodedPrefix.length, keyByte.length);

            keySpec = new X509EncodedKeySpec(keyByte);
            keyFac = KeyFactory.getInstance("RSA");
            publicKey = keyFac.generatePublic(keySpec);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return publicKey;
    }

    /**
     * 生成私钥和公钥，以Base64字符串返回
     */
    public String[] keyGen() {
        /** 用于封装随机产生的公钥与私钥 */
        String str[] = new String[2];

        /** 生成公钥和私钥对，基于RSA算法生成对象 */
        KeyPairGenerator keyPairGen = null;
        try {
            keyPairGen = KeyPairGenerator.getInstance("RSA");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        /** 初始化密钥对生成器，密钥大小为2048位 */
        keyPairGen.initialize(2048);
        /** 生成一个密钥对，保存在keyPair中 */
        KeyPair keyPair = keyPairGen.generateKeyPair();
        PrivateKey privateKey = keyPair.getPrivate(); // 得到私钥
        PublicKey publicKey = keyPair.getPublic(); // 得到公钥

        str[0] = byteToString(privateKey.getEncoded());
        str[1] = byteToString(publicKey.getEncoded());

        return str;
    }

    /**
     * 签名
     */
    public String sign(String data, String privateKeyStr) {

        /** 创建Signature */
        byte[] sign = null;

        try {
            Signature sig = Signature.getInstance("SHA1WithRSA");
            // The key text is Base64-decoded and parsed as PKCS#8; data.getBytes() uses the
            // platform default charset, so signer and verifier must share it for non-ASCII data.
            sig.initSign(this.getPrivateKey(Base64.decodeBase64(privateKeyStr)));
            /** 更新签名数据 */
            sig.update(data.getBytes());
            /** 产生数字签名 */
            sign = sig.sign();

        } catch (Exception e) {
            log.error("sign failed", e);
        }
        return byteToString(sign);
    }

    /**
     * 验签
     */
    public boolean verify(String data, String publicKeyStr, String signStr) {

        try {

            PublicKey publicKey = this.getPublicKey(Base64.decodeBase64(publicKeyStr));

            /** 通过指定算法的 Signature 对象来验证一个签名 */
            Signature sig = Signature.getInstance("SHA1WithRSA");
            /** 创建Signature */
            sig.initVerify(publicKey);
            /** 更新签名数据 */
            sig.update(data.getBytes());
            /** 验证签名是否正常 */
            boolean bverify = sig.verify(stringToByte(signStr));
            if (bverify) {
                return true;
            } else {
                log.error("verify failed");
            }

        } catch (Exception e) {
            log.error("verify failed", e);
        }
        return false;
    }


}
