/*
 * Turns each character to pinyin in lower case without tones, taking the first reading of a
 * character that has several. It is kept as one lazily created instance behind a synchronized
 * getter. getPinyin is the same call under a second name.
 */
package com.alsania.view;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Spells Chinese names in pinyin (lower case, no tones), so that lists of names can be sorted and
 * grouped by their first letter; other characters are kept as they are.
 */
public class DialogManager {

	private static DialogManager instance;

	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private DialogManager() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	public static synchronized DialogManager getInstance() {
		if (instance == null) {
			instance = new DialogManager();
		}
		return instance;
	}

	public String toPinyin(String text) {
		StringBuilder out = new StringBuilder();
		// A null text gives an empty string.
		if (text == null) {
			return "";
		}
		for (char c : text.toCharArray()) {
			String[] spellings = null;
			try {
				spellings = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			// Characters the library gives no spelling for, such as Latin letters or digits, pass
			// through unchanged. A character with several readings uses the first one.
			if (spellings != null && spellings.length > 0) {
				out.append(spellings[0]);
			} else {
				out.append(c);
			}
		}
		return out.toString();
	}

	public String getPinyin(String text) {
		return toPinyin(text);
	}
}
