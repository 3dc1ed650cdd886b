/*
 * Produces signed request URLs without an API context: the caller passes the base URL, app id,
 * path, parameters, HTTP method and key directly. buildURL does the shared work: it adds appId and
 * timestamp, substitutes {name} path placeholders, URL-encodes the remaining parameters and orders
 * them through RequestUtil. A Sign strategy then appends the signature to the query string.
 * signWithMD5 and signWithSHA1 differ only in the Sign they pass to buildURL.
 */
package com.galvavik.core.api.security;

import com.galvavik.services.api.util.URLUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SignatureUtil {

    private final static Logger log = LoggerFactory.getLogger(SignatureUtil.class);

    private MD5SecurityUtil md5SecurityUtil = new MD5SecurityUtil();

    private SHA1WithRSAUtil sha1WithRSAUtil = new SHA1WithRSAUtil();

    private RequestUtil requestUtil = new RequestUtil();

    /**
     * Every url gets a leading '/', including absolute ones; the params map is changed in place,
     * and any caller values for appId or timestamp are overwritten.
     */
    private String buildURL(String baseUrl, String appId, String url,
                            Map<String, String> params, String method, Sign sign) {
        /**
         * Make sure the url with '/' prefix
         */
        if (!url.startsWith("/")) {
            url = "/" + url;
        }

        /**
         * Create default params if null
         */
        if (params == null) {
            params = new HashMap<String, String>();
        }

        /**
         * add appId param
         */
        params.put("appId", appId);

        params.put("timestamp",
                String.valueOf(System.currentTimeMillis()));

        StringBuilder sb = new StringBuilder();
        sb.append(baseUrl);

        /**
         * Sign params
         */
        Map<String, String> params_sign = new HashMap<String, String>();
        StringBuilder queryParams = new StringBuilder();
        if (params != null) {
            for (String key : params.keySet()) {
                // A key matched by a {key} placeholder goes into the path and is excluded from
                // both the query and the signed map.
                if (url.indexOf("{" + key + "}") > -1) {
                    // found url path param
                    url = url.replaceAll("\\{" + key + "\\}", params.get(key));
                } else {
                    try {
                        // URLEncoder applies form encoding, so a space becomes '+'.
                        String valueEncode = URLEncoder.encode(params.get(key), "utf-8");
                        queryParams.append(key);
                        queryParams.append("=");
                        queryParams.append(valueEncode);
                        queryParams.append("&");
                        params_sign.put(key, params.get(key));
                    } catch (Exception e) {
                        log.warn("encode error");
                    }
                }
            }
        }

        // Signing always happens here; no setting turns it off.
        String strOrdered = requestUtil.buildOrderedParamStr(appId, url, params_sign, method);

        // The Sign must end what it appends with '&', because the substring below removes the last
        // character; both implementations do so.
        sign.appendSign(strOrdered, queryParams);

        if (baseUrl.endsWith("/")) {
            sb.deleteCharAt(sb.length() - 1);
        }
        sb.append(url);

        int queryParamLength = queryParams.length();
        if (queryParamLength > 0) {
            sb.append("?");
            sb.append(queryParams.toString().substring(0, queryParams.length() - 1));
        }

        log.info("url after sign: {}", sb.toString());

        return sb.toString();
    }

    /**
     * md5Key is passed to MD5SecurityUtil.sign; no signType parameter is added.
     */
    public String signWithMD5(String baseUrl, String appId, String url,
                              Map<String, String> params, String method, final String md5Key) {
        return buildURL(baseUrl, appId, url, params, method, new Sign() {
            @Override
            public void appendSign(String strOrdered, StringBuilder sb) {
                /**
                 * MD5 Sign
                 */
                String sign = md5SecurityUtil.sign(strOrdered, md5Key);
                sb.append("sign");
                sb.append("=");
                sb.append(URLUtils.encodeURIComponent(sign));
                sb.append("&");
            }
        });
    }

    /**
     * sha1Key must be a Base64 PKCS#8 private key in the form SHA1WithRSAUtil.sign accepts; this
     * variant also adds signType.
     */
    public String signWithSHA1(String baseUrl, final String appId, String url,
                               Map<String, String> params, String method, final String sha1Key) {
        return buildURL(baseUrl, appId, url, params, method, new Sign() {
            @Override
            public void appendSign(String strOrdered, StringBuilder sb) {
                /**
                 * SHA1WithRSA Sign
                 */
                String sign = sha1WithRSAUtil.sign(strOrdered, sha1Key);
                log.info("sign with SHA1 {} {}", new Object[]{strOrdered, sign});
                sb.append("sign");
                sb.append("=");
                sb.append(URLUtils.encodeURIComponent(sign));
                sb.append("&");
                sb.append("signType");
                sb.append("=");
                sb.append(RequestUtil.SignType.SHA1WITHRSA);
                sb.append("&");
            }
        });
    }

    /**
     * Receives the ordered string to sign and the query builder being assembled, and appends its
     * parameters to that builder.
     */
    private interface Sign {

        void appendSign(String strOrdered, StringBuilder sb);

    }
}
