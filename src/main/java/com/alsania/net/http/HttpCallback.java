/*
 * Funnels both outcomes of a ResponseCallback into onResult, taking the first parameter as the
 * result string.
 */
package com.alsania.net.http;

public abstract class HttpCallback implements ResponseCallback {

    // 成功 - 返回字符串
    @Override
    public void onSuccess(Object... params) {
        onResult(true,(String) params[0]);
    }

    // 错误
    @Override
    public void onError(int code, Object... params) {
        onResult(false,(String) params[0]);
    }

    public abstract void onResult(boolean success, String result);
}
