/*
 * Serializable second-level product item with an id, a title, a position and four integer tags
 * that default to 3, -1, -1 and -1. Tag1 has only a getter, so it stays 3.
 */
package phone.com.belvilio.bean;

import java.io.Serializable;

public class SecondProductBean implements Serializable {

	private String id;

	private String title;
	private int Tag1=3;
	private int Tag2=-1;
	private int Tag3=-1;
	private int Tag4=-1;
	private int positon;

	/**
	 * This is public and true by default, and no method here reads or sets it.
	 */
	public boolean isFirst=true;
	public String getId() {
		return id;
	}

	public void setPositon(int positon) {
		this.positon = positon;
	}
	public int getPosition() {
		return positon;
	}

	public int getTag1() {
		return Tag1;
	}
	public int getTag2() {
		return Tag2;
	}
	public void setTag2(int tag2) {
		Tag2 = tag2;
	}
	public int getTag3() {
		return Tag3;
	}
	public void setTag3(int tag3) {
		Tag3 = tag3;
	}
	public int getTag4() {
		return Tag4;
	}
	public void setTag4(int tag4) {
		Tag4 = tag4;
	}
	public void setId(String id) {
		this.id = id;
	}


	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
