/*
 * Appends the key directly to the data, with no separator, and returns the MD5 of the result as 32
 * lowercase hex characters.
 */
package com.galvavik.core.api.security;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * MD5 signature: the hex MD5 of the ordered request text followed by the app's secret.
 */
public class MD5SecurityUtil {

    public String sign(String data, String key) {
        return DigestUtils.md5Hex(data + key);
    }
}
