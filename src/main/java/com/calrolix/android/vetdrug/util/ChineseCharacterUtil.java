package com.calrolix.android.vetdrug.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class ChineseCharacterUtil {
    /**
     * The pinyin of the text, lower case without tones: whole syllables when full, else the first
     * letter of each. Other characters are kept as they are.
     */
    public static String convertHanzi2Pinyin(String hanzi, boolean full) {
        // hanzi must not be null.
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        StringBuilder builder = new StringBuilder();
        for (char c : hanzi.toCharArray()) {
            String[] pinyin = null;
            try {
                pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
            // Characters with no pinyin, such as letters and digits, are copied unchanged. For
            // example, "兽药A1" gives "sy" + "A1".
            if (pinyin == null || pinyin.length == 0) {
                builder.append(c);
            } else {
                // A character with several readings always takes the first one. "兽药" gives
                // "shouyao" when full, "sy" otherwise.
                builder.append(full ? pinyin[0] : pinyin[0].substring(0, 1));
            }
        }
        return builder.toString();
    }
}
