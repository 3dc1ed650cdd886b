/*
 * Callback for NoticeDialogHelper: receives true for the right button and false otherwise.
 */
package com.alsania.utils;

public interface UserActionListener {
	void userAction(boolean State);
}
