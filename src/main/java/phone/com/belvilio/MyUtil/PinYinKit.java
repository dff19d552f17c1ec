package phone.com.belvilio.MyUtil;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Chinese to pinyin for the A to Z brand list.
 */
public class PinYinKit {

	/**
	 * Each Chinese character becomes its first (most common) reading in lower case without tone,
	 * ü written as v; every other character is kept as it is. Leading and trailing spaces are
	 * dropped. For example "耐克(Nike)" gives "naike(Nike)".
	 */
	public static String getPingYin(String inputString)
			throws BadHanyuPinyinOutputFormatCombination {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);

		char[] input = inputString.trim().toCharArray();
		StringBuilder output = new StringBuilder();
		for (int i = 0; i < input.length; i++) {
			// 汉字取第一个读音，其他字符原样保留
			if (Character.toString(input[i]).matches("[\\u4E00-\\u9FA5]+")) {
				String[] temp = PinyinHelper.toHanyuPinyinStringArray(input[i], format);
				if (temp != null && temp.length > 0) {
					output.append(temp[0]);
				} else {
					output.append(input[i]);
				}
			} else {
				output.append(input[i]);
			}
		}
		return output.toString();
	}
}
