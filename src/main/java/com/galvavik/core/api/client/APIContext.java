/*
 * Gathers what a request signer needs: three signing helpers built with the context, and abstract
 * getters through which the app supplies its ids, token, request id, signing switch and keys. A
 * subclass has to implement every getter; the helpers need no setup.
 */
package com.galvavik.core.api.client;

import com.galvavik.core.api.security.MD5SecurityUtil;
import com.galvavik.core.api.security.RequestUtil;
import com.galvavik.core.api.security.SHA1WithRSAUtil;

/**
 * What a remote API signs its requests with: the signing helpers, and the app's own values
 * (ids, keys and the current session), which the app that uses the API supplies.
 */
public abstract class APIContext {

    /**
     * Each context builds one instance of each helper, and its getters always return that same
     * instance.
     */
    private final RequestUtil requestUtil = new RequestUtil();

    private final SHA1WithRSAUtil sha1WithRSAUtil = new SHA1WithRSAUtil();

    private final MD5SecurityUtil md5SecurityUtil = new MD5SecurityUtil();

    /** The app id that the request text is signed with. */
    public abstract String getAppId();

    /** The app id sent with each request. */
    public abstract String getCurrentAppId();

    public abstract String getAccessToken();

    public abstract String getRequestId();

    /** Null or true signs each request. */
    public abstract Boolean getSignatureEnabled();

    /** With a private key requests are signed SHA1WithRSA, else MD5 with the app secret. */
    public abstract String getPrivateKey();

    public abstract String getAppSecurity();

    public RequestUtil getRequestUtil() {
        return requestUtil;
    }

    public SHA1WithRSAUtil getSha1WithRSAUtil() {
        return sha1WithRSAUtil;
    }

    public MD5SecurityUtil getMd5SecurityUtil() {
        return md5SecurityUtil;
    }
}
