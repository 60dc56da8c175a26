/*
 * Orders list items by the pinyin spelling of their first-letter strings: compare casts both
 * arguments to listViewItemsHoler, turns each getFirstLetter value into pinyin with getPingYin,
 * and compares the two results with String.compareTo. The Comparator is raw, so passing any other
 * type fails with ClassCastException.
 */
package com.galrivio.softphone.entity;

import java.util.Comparator;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 按首字母的拼音比较列表项。
 */
public class PinyinComparator implements Comparator
{
    public int compare(Object o1, Object o2)
    {
        return getPingYin(((listViewItemsHoler) o1).getFirstLetter()).compareTo(getPingYin(((listViewItemsHoler) o2).getFirstLetter()));
    }

    public String getPingYin(String inputString)
    {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);

        // trim throws NullPointerException on a null input, so every item must supply a non-null
        // first letter.
        char[] input = inputString.trim().toCharArray();
        String output = "";

        try
        {
            for (int i = 0; i < input.length; i++)
            {
                // Only characters from U+4E00 to U+9FA5 are converted; Latin letters and digits
                // are copied unchanged, so an uppercase B sorts before a lowercase pinyin a.
                if (java.lang.Character.toString(input[i]).matches("[\\u4E00-\\u9FA5]+"))
                {
                    String[] temp = PinyinHelper.toHanyuPinyinStringArray(input[i], format);
                    // A character with several readings contributes only the first one, and WITH_V
                    // writes ü as v, so 吕 yields lv.
                    output += (temp != null && temp.length > 0) ? temp[0] : java.lang.Character.toString(input[i]);
                    
                }
                else
                    output += java.lang.Character.toString(input[i]);
            }
        }
        catch (BadHanyuPinyinOutputFormatCombination e)
        {
            // On a format error the output built so far is returned.
            e.printStackTrace();
        }
        return output;
    }
}
