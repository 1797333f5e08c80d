package com.kk.dict.utils;

/**
 * Turns a reading as the dictionary shows it into the name of its voice file.
 */
public class PinyinUtils {

    /** The marked vowels, four tones each, in the order of PLAIN_VOWELS. */
    private static final String MARKED_VOWELS = "āáǎàēéěèīíǐìōóǒòūúǔùǖǘǚǜ";
    private static final String PLAIN_VOWELS = "aeiouv";

    /**
     * Drops the tone mark and appends the tone as a digit; ü is written v. A reading without a
     * mark is the neutral tone and gets no digit. Examples: "zhōng" gives "zhong1", "lǜ" gives
     * "lv4", "de" gives "de".
     */
    public static String toSpeechPinyin(String pinyin) {
        StringBuilder result = new StringBuilder();
        int tone = 0;
        for (int i = 0; i < pinyin.length(); i++) {
            char c = pinyin.charAt(i);
            int index = MARKED_VOWELS.indexOf(c);
            if (index >= 0) {
                tone = index % 4 + 1;
                c = PLAIN_VOWELS.charAt(index / 4);
            } else if (c == 'ü') {
                c = 'v';
            }
            result.append(c);
        }
        if (tone > 0) {
            result.append(tone);
        }
        return result.toString();
    }
}
