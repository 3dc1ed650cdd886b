/*
 * Callback contract for forwarding an Activity's result and permission-result callbacks.
 */
package com.alsania.ui.view;

import android.content.Intent;

public interface ActivityCallback {
	void onActivityResult(int requestCode, int resultCode, Intent data);
	void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
