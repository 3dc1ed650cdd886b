/*
 * Turns a raw amount string into a comma-grouped display string paired with COIN or DIAMOND.
 * create parses the string as an int, formats it with formatWithCommas and picks the type from
 * types by index.
 */
package com.alsania.show.bean;

import android.text.TextUtils;

public class CurrencyAmount {
    private String amount;
    private PersonalItems.ItemType type;

    public static final PersonalItems.ItemType[] types = new PersonalItems.ItemType[]{
            PersonalItems.ItemType.COIN,
            PersonalItems.ItemType.DIAMOND
    };

    /**
     * Returns null for a null or empty rawAmount; index 0 gives COIN, 1 gives DIAMOND. Non-numeric
     * or out-of-range text makes Integer.parseInt throw NumberFormatException out of this method.
     */
    public static CurrencyAmount create(int index, String rawAmount) {
        CurrencyAmount value = null;
        if (!TextUtils.isEmpty(rawAmount)) {
            value = new CurrencyAmount();
            value.setAmount(formatWithCommas(Integer.parseInt(rawAmount)));
            value.setType(types[index]);
        }
        return value;
    }

    private static String formatWithCommas(int value) {
        String result = "";
        String input = String.valueOf(value);
        if (TextUtils.isEmpty(input)) {
            return null;
        }
        //将原给定值进行反转
        String str_reverse = new StringBuffer(input).reverse().toString();
        int round = 0;// 需要分隔的数量

        //判断反转后的值能否被3整除，是的话字符位数/3，否则/3+1
        if (str_reverse.length() % 3 == 0) {
            round = str_reverse.length() / 3;
        } else {
            round = str_reverse.length() / 3 + 1;
        }
        //满足长度大于等于3启用分隔
        if (str_reverse.length() >= 3) {
            // Example 1234567: reversed "7654321" has length 7, so round is 3, and the chunks
            // "765,", "432," and "1" give "765,432,1", which is reversed to "1,234,567". Exactly
            // three digits, such as 123, take only the last branch and get no comma.
            for (int i = 0; i < round; i++) {
                if (i < round - 1) {
                    result += (str_reverse.substring(i * 3, (i + 1) * 3)) + ",";
                } else {
                    result += str_reverse.substring(i * 3);
                }
            }
            str_reverse = result;
        }
        return new StringBuffer(str_reverse).reverse().toString();
    }

    public void setType(PersonalItems.ItemType type) {
        this.type = type;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getAmount() {
        return amount;
    }
}
