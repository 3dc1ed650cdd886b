/*
 * Pairs a plain string with a styled SpannableStringBuilder; each setter changes only its own
 * field, so nothing keeps the two in sync.
 */
package com.alsania.domain;

import android.text.SpannableStringBuilder;

public class StyledText {
	private String text;
	private SpannableStringBuilder content;
	
	public String getText() {
		return text;
	}

	public void setContent(SpannableStringBuilder content) {
		this.content = content;
	}

	public void setText(String text) {
		this.text = text;
	}

	public SpannableStringBuilder getContent() {
		return content;
	}

}
