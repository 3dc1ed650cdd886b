/*
 * Callbacks for an image save: start, failure and success.
 */
package com.alsania.image;

public interface SaveCallback {
    /**
     * 保存开始
     */
    void onStart();

    /**
     * 保存失败
     */
    void onError();

    /**
     * 保存成功
     */
    void onSuccess();
}
