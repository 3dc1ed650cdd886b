/*
 * ShareManager calls one of these per share and drops its listener reference before calling it.
 */
package com.alsania.ui.share;

/**
 * What a share to a third-party platform reports back to the screen that started it; each call
 * carries the share's request code.
 */
public interface ShareListener {

	void onShareSuccess(int requestCode);

	void onShareError(int requestCode);

	void onShareCancel(int requestCode);
}
