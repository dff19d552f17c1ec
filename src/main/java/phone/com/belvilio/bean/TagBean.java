/*
 * Holds a tag title and four integer tags that default to 3, -1, -1 and -1, each read and written
 * only through its getter and setter. The title starts empty.
 */
package phone.com.belvilio.bean;

public class TagBean  {
	
	
	private String TagTitle="";
	private int tag1=3;
	private int tag2=-1;
	private int tag3=-1;
	private int tag4=-1;
	public String getTagTitle() {
		return TagTitle;
	}
	public void setTagTitle(String tagTitle) {
		TagTitle = tagTitle;
	}
	public int getTag1() {
		return tag1;
	}
	public void setTag1(int tag1) {
		this.tag1 = tag1;
	}
	public int getTag2() {
		return tag2;
	}
	public void setTag2(int tag2) {
		this.tag2 = tag2;
	}
	
	
	public int getTag4() {
		return tag4;
	}
	public void setTag4(int tag4) {
		this.tag4 = tag4;
	}
	public int getTag3() {
		return tag3;
	}
	public void setTag3(int tag3) {
		this.tag3 = tag3;
	}
	
	
}
