/*
 * Serializable product category entry. It holds ids and titles as text, four integer tags that
 * default to 3, -1, -1 and -1, and a click flag that stays false until setIsClick changes it.
 */
package phone.com.belvilio.bean;

import java.io.Serializable;

public class ProductBean implements Serializable{
	private static final long serialVersionUID = 1L;
	public String getI() {
		return i;
	}

	public boolean getisClick() {
		return isClick;
	}

	public void  setIsClick(boolean isClick) {
		this.isClick = isClick;
	}

	public String getCate_img() {
		return cate_img;
	}

	public String getTitle() {
		return title;
	}

	public String getCid() {
		return cid;
	}

	public int getTag1() {
		return Tag1;
	}

	public int getTag2() {
		return Tag2;
	}

	public int getTag3() {
		return Tag3;
	}

	public int getTag4() {
		return Tag4;
	}



	public String i = "";
	public String cate_img = "";
	/**
	 * This field is public only, with no getter, unlike cate_img.
	 */
	public String p_cate_img = "";
	
	
	public String cid = "";
	public String title = "";
	
	public int Tag1 = 3;
	public int Tag2 = -1;
	public int Tag3 = -1;
	public int Tag4 = -1;
	
	/**
	 * This is public and also wrapped by getisClick and setIsClick, so either route reads or
	 * changes the same value.
	 */
	public  boolean isClick = false;
	
	
}
