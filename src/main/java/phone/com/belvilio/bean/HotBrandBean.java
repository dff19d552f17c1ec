/*
 * Holds a logo, a tag title, a tag name and four integer tags whose defaults are 2, 0, -1 and -1.
 * The fields are public and only getters are provided, so callers write the fields directly.
 */
package phone.com.belvilio.bean;

import java.io.Serializable;

public class HotBrandBean implements Serializable{
	
	public String logo;
	public String TagTitle;
	public String TagName;
	public int Tag1=2;
	public int Tag2;
	public int Tag3=-1;
	public int Tag4=-1;

	public String getLogo() {
		return logo;
	}

	public String getTagTitle() {
		return TagTitle;
	}

	public String getTagName() {
		return TagName;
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
	
  
  
	
	
}
