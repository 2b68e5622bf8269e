/*
 * Turns Chinese text into a space-separated string that places each character's toneless lowercase
 * pinyin, produced by pinyin4j, before the character itself.
 */
package com.renmefen.wyd.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/*
 * 获取汉字的拼音，可以设置输出时的格式，如大小写，分隔符等
 */

public class PingYinUtil {

	public static String getPingYin(String inputString) {
		
		System.out.println("inputString=====>"+inputString);
		
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes the ü sound as v, so lü becomes lv.
		format.setVCharType(HanyuPinyinVCharType.WITH_V);

		// A character in U+4E00–U+9FA5 gets a space and its pinyin, then a space and the character
		// itself; any other character gets only the second part. So "中a" yields " zhong 中 a", with
		// a leading space.
		char[] input = inputString.trim().toCharArray();
		String output = "";
		String mSort_key = "";

		try {
			for (int i = 0; i < input.length; i++) {
				if (Character.toString(input[i]).matches("[\\u4E00-\\u9FA5]+")) {
					/*
					 * toHanyuPinyinStringArray(char ch, HanyuPinyinOutputFormat
					 * outputFormat)
					 * 描述：以字符数组的形式返回汉字的汉语拼音。大多数的汉字只有一个读音，但也有些汉字有多个读音。
					 * 如果该字符为非汉字字符，返回null；所有汉字均为简体字。一般的，在调用该方法之前，先通过
					 * "isHanyuPinyinRecord()"方法确定该字符是否为汉字
					 * ，如果该方法返回false，则表明该字符不是汉字，不必费力再调用该方法
					 */
					String[] temp = PinyinHelper.toHanyuPinyinStringArray(
							input[i], format);

					char zi = input[i];
					// For characters with several readings, only the first one is kept.
					output += " "+temp[0];
					mSort_key += " "+zi;
					System.out.println("【【mSort_key---】】------1"+mSort_key);
				}
				else
					{mSort_key += input[i];}
				output += " " + Character.toString(input[i]);
				System.out.println("【【mSort_key---】】-------2"+mSort_key);
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			// On a format error, the text built so far is returned.
			e.printStackTrace();
		}

		return output;
	}

}
