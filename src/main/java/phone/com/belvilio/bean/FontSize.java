/*
 * Holds named text sizes. The static list is filled once when the class loads, with four entries
 * whose values rise through 13, 15, 17 and 21.
 */
package phone.com.belvilio.bean;

import java.util.ArrayList;

public class FontSize {
	
	/**
	 * This list is public and mutable, so a change made through it is seen by every reader in the
	 * process.
	 */
	public static ArrayList<FontSize> fontSizes = new ArrayList<FontSize>();
	static{
		fontSizes.add(new FontSize("小号字体", 13));
		fontSizes.add(new FontSize("中号字体", 15));
		fontSizes.add(new FontSize("大号字体", 17));
		fontSizes.add(new FontSize("超大号字体", 21));
	};

	private String fontName = "";
	private int value;
	
	public FontSize(String fontName,int value){
		this.fontName = fontName;
		this.value = value;
	}
	
	public String getFontName() {
		return fontName;
	}
	public void setFontName(String fontName) {
		this.fontName = fontName;
	}
	public int getValue() {
		return value;
	}
	public void setValue(int value) {
		this.value = value;
	}
	
	
}
