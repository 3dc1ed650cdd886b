/*
 * Base for remote API clients: it turns a relative path plus parameters into a signed absolute URL
 * and hands that URL to a RequestFactory. init must run first to supply the factory, the base path
 * and the APIContext. buildHttpUrl then adds the standard parameters from the context, substitutes
 * {name} path placeholders, encodes the remaining parameters as a query string and appends an RSA
 * or MD5 signature. The buildRequest variants wrap the URL in asynchronous requests delivered to a
 * listener or callback. buildSyncRequest and buildSyncUploadRequest produce blocking requests for
 * result classes without type parameters.
 */
package com.galvavik.core.api.client;

import com.galvavik.core.api.result.ResultData;
import com.galvavik.core.api.security.RequestUtil;
import com.galvavik.services.api.factory.RequestFactory;
import com.galvavik.services.api.http.HttpRequest;
import com.galvavik.services.api.http.HttpSyncRequest;
import com.galvavik.services.api.util.Assert;
import com.galvavik.services.api.util.URLUtils;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseRemoteAPI {

    private final static Logger log = LoggerFactory.getLogger(BaseRemoteAPI.class);

    private RequestFactory requestFactory;

    private String mBaseAPIPath;

    private APIContext apiContext;

    /**
     * The caller's params map is changed in place: appId and timestamp are always put into it, and
     * accessToken and req_id may be. Requires init to have run; apiContext is dereferenced without
     * a null check.
     */
    protected String buildHttpUrl(String url, Map<String, String> params, String method) {
        Assert.stateNotNull(requestFactory, "requestfactory could not be null");
        Assert.stateNotNull(mBaseAPIPath, "mBaseAPIPath could not be null");

        /**
         * Make sure the url with '/' prefix
         */
        if (!url.startsWith("/") && !url.startsWith("http:")) {
            // Only URLs starting with "http:" are left alone; for example "user/info" becomes
            // "/user/info".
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
        params.put("appId", apiContext.getCurrentAppId());

        // A caller-supplied accessToken takes precedence over the context's; req_id below follows
        // the same rule.
        if (!params.containsKey("accessToken") && apiContext.getAccessToken() != null) {
            params.put("accessToken", apiContext.getAccessToken());
        }


        // Always overwritten, so the URL and its signature differ on every call.
        params.put("timestamp",
                String.valueOf(System.currentTimeMillis()));

        if (!params.containsKey("req_id") && apiContext.getRequestId() != null) {
            params.put("req_id", apiContext.getRequestId());
        }

        StringBuilder sb = new StringBuilder();
        sb.append(mBaseAPIPath);

        /**
         * Sign params
         */
        Map<String, String> params_sign = new HashMap<String, String>();
        StringBuilder queryParams = new StringBuilder();
        if (params != null) {
            for (String key : params.keySet()) {
                // A key named by a {key} placeholder goes into the path and stays out of both the
                // query string and the signed map; for example "/room/{id}" with id=42 becomes
                // "/room/42". replaceAll treats '$' and '\' in the value as replacement syntax.
                if (url.indexOf("{" + key + "}") > -1) {
                    // found url path param
                    url = url.replaceAll("\\{" + key + "\\}", params.get(key));
                } else {
                    String valueEncode = URLUtils.encodeURIComponent(params.get(key));
                    queryParams.append(key);
                    queryParams.append("=");
                    queryParams.append(valueEncode);
                    queryParams.append("&");
                    // The signed map holds the raw value, while the query string carries the
                    // encoded value.
                    params_sign.put(key, params.get(key));
                }
            }
        }

        // Signing is on unless explicitly disabled; a null flag counts as enabled.
        if (apiContext.getSignatureEnabled() == null || apiContext.getSignatureEnabled()) {

            /**
             * build order then sign
             */
            String strOrdered = apiContext.getRequestUtil().buildOrderedParamStr(apiContext.getAppId(), url, params_sign, method);

            // A private key selects SHA1WithRSA and adds signType; without one, MD5 with the app
            // security value is used and no signType is sent.
            if (apiContext.getPrivateKey() != null) {

                /**
                 * SHA1WithRSA Sign
                 */
                String sign = apiContext.getSha1WithRSAUtil().sign(strOrdered, apiContext.getPrivateKey());
                queryParams.append("sign");
                queryParams.append("=");
                queryParams.append(URLUtils.encodeURIComponent(sign));
                queryParams.append("&");
                queryParams.append("signType");
                queryParams.append("=");
                queryParams.append(RequestUtil.SignType.SHA1WITHRSA);

            } else {

                /**
                 * MD5 Sign
                 */
                String sign = apiContext.getMd5SecurityUtil().sign(strOrdered, apiContext.getAppSecurity());
                queryParams.append("sign");
                queryParams.append("=");
                queryParams.append(URLUtils.encodeURIComponent(sign));
            }
            // Every branch leaves a trailing '&', which the substring below removes.
            queryParams.append("&");
        }

        // Prevents a double slash, because url starts with '/' here unless it is absolute; for
        // example base ".../api/" plus "/x" gives ".../api/x".
        if (mBaseAPIPath.endsWith("/")) {
            sb.deleteCharAt(sb.length() - 1);
        }
        sb.append(url);

        int queryParamLength = queryParams.length();
        if (queryParamLength > 0) {
            sb.append("?");
            // Drops the last character, which is always the trailing '&'.
            sb.append(queryParams.toString().substring(0, queryParams.length() - 1));
        }

        return sb.toString();
    }

    @SuppressWarnings("unchecked")
    protected <T extends ResultData> HttpRequest<T> buildRequest(int method, String url, Map<String, String> params, String body, final APICallback<T> callback, Object tag, Class<T> dataClass) {
        // Adapts the callback to a listener: errors go to onFailure and parsed result data goes to
        // onSuccess.
        return buildRequest(method, url, params, body, new AbstractResponseListener<T>() {

            @Override
            protected void processError(Error error) {
                callback.onFailure(error);
            }

            @Override
            protected void processResultData(T resultData) {
                callback.onSuccess(resultData);
            }
        }, tag, dataClass);
    }

    @SuppressWarnings("unchecked")
    protected <T extends ResultData> HttpRequest<T> buildRequest(
            int method, String url, Map<String, String> params, String body, ResponseListener<T> responseListener, Object tag, Class<T> dataClass) {
        String httpUrl = buildHttpUrl(url, params, body);
        return getRequestFactory().getRequest(method, httpUrl, body, responseListener, tag, dataClass);
    }

    @SuppressWarnings("unchecked")
    protected <T extends ResultData> HttpSyncRequest<T> buildSyncRequest(
            int method, String url, Map<String, String> params, String body, Object tag, Class<T> dataClass) {
        String httpUrl = buildHttpUrl(url, params, body);
        // A bare Class cannot carry actual type arguments, so a generic result class such as
        // Page<E> is rejected before any request is created.
        if (dataClass.getTypeParameters().length > 0) {
            throw new RuntimeException("ResultData With Type Parameter should not use this method, please use BaseEntityRemoteAPI.");
        }
        return getRequestFactory().getSyncRequest(method, httpUrl, body, tag, dataClass);
    }

    @SuppressWarnings("unchecked")
    protected <T extends ResultData> HttpSyncRequest<T> buildSyncUploadRequest(
            String url, Map<String, String> params, String body, Map<String, String> formParams, Map<String, byte[]> files, Object tag, Class<T> dataClass) {
        // Upload requests carry formParams and files in addition to the body; the URL is signed
        // the same way as other requests.
        String httpUrl = buildHttpUrl(url, params, null);
        if (dataClass.getTypeParameters().length > 0) {
            throw new RuntimeException("ResultData With Type Parameter should not use this method, please use BaseEntityRemoteAPI.");
        }
        return getRequestFactory().getUploadSyncRequest(httpUrl, body, formParams, files, tag, dataClass);
    }

    /**
     * Get current app id.
     */
    protected String getAppId() {
        // The same value that buildHttpUrl sends as appId.
        return apiContext.getCurrentAppId();
    }

    public RequestFactory getRequestFactory() {
        return requestFactory;
    }

    /**
     * Must be called before any build method; requestfactory and mBaseAPIPath are checked, but
     * apiContext is not.
     */
    public void init(RequestFactory requestfactory, String mBaseAPIPath, APIContext apiContext) {
        Assert.argNotNull(requestfactory, "requestfactory could not be null");
        Assert.argNotNull(mBaseAPIPath, "mBaseAPIPath could not be null");
        this.requestFactory = requestfactory;
        this.mBaseAPIPath = mBaseAPIPath;
        this.apiContext = apiContext;
    }

    /**
     * A replacement affects only requests built afterwards.
     */
    public void setRequestFactory(RequestFactory requestFactory) {
        this.requestFactory = requestFactory;
    }

}
