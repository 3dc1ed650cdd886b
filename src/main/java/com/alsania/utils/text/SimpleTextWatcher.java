/*
 * An empty TextWatcher: a subclass overrides only the callbacks it needs, such as
 * afterTextChanged, instead of all three.
 */
package com.alsania.utils.text;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A TextWatcher that does nothing on each change; a caller overrides the steps it wants.
 */
public class SimpleTextWatcher implements TextWatcher {

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
