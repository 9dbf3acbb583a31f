package com.galvevia.Utility;

import net.sourceforge.pinyin4j.PinyinHelper;

public class PinyinUtility {

    /**
     * Upper-case pinyin initial of the first character, e.g. "头痛" gives "T". A Latin letter gives
     * itself in upper case ("abc" gives "A"). Anything else (digits, signs, an empty or null
     * name) has no initial and gives "#", the group and index letter of such names.
     */
    public static String firstPinyinLetter(String text)
    {
        if (text == null || text.length() == 0)
            return "#";

        char c = text.charAt(0);
        if (c < 128)
        {
            if (Character.isLetter(c))
                return String.valueOf(Character.toUpperCase(c));
            return "#";
        }

        String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c);
        if (pinyins == null || pinyins.length == 0 || pinyins[0].length() == 0)
            return "#";

        return String.valueOf(Character.toUpperCase(pinyins[0].charAt(0)));
    }
}
