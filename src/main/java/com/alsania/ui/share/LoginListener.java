/*
 * Callbacks for a login flow such as ShareManager's: one success item, an error code with its
 * message, or a cancel.
 */
package com.alsania.ui.share;

import com.alsania.ui.photo2.MediaItem;

/**
 * What a third-party sign-in reports back to the login screen that started it.
 */
public interface LoginListener {

	void onLoginSuccess(MediaItem mediaItem);

	void onLoginError(String code, String message);

	void onLoginCancel();
}
