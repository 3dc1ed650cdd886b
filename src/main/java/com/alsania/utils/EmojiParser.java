/*
 * One shared instance with no state: parse hands the text to EmojiSpanBuilder and falls back to
 * the text it was given.
 */
package com.alsania.utils;

import com.alsania.utils.emoji.EmojiSpanBuilder;

/**
 * Text with its emoji codes shown as the emoji pictures.
 */
public class EmojiParser {
	private static final EmojiParser instance = new EmojiParser();

	public static EmojiParser getInstance() {
		return instance;
	}

	/** The text with each emoji code as its picture; "" for no text. */
	public CharSequence parse(CharSequence text) {
		if (text == null || text.length() == 0)
			return "";
		CharSequence spanned = EmojiSpanBuilder.toSpannable(text);
		// When EmojiSpanBuilder returns null, the input comes back unchanged rather than null, so
		// callers can set the result on a view directly.
		return spanned != null ? spanned : text;
	}

	public CharSequence parseText(String text) {
		return parse(text);
	}
}
