/*
 * Serializable data holder for one list entry. It carries a name, a logo, sort letters, a tag name
 * and title, and four integer tag values, each with a getter and setter. It has no logic of its
 * own.
 */
package phone.com.belvilio.MyUtil;

import java.io.Serializable;

public class SortModel implements Serializable {

		private String name;

		private String logo;

		private String sortLetters;// 显示数据拼音的首字母
		
		private String TagName;
		private String TagTitle;
		
		/**
		 * The tags are public and start at 2, 1, -1 and -1. Code can read or write them directly
		 * as well as through the accessors.
		 */
		public int Tag1=2;
		public int Tag2=1;
		public int Tag3=-1;
		public int Tag4=-1;
		
		public String getTagName() {
			return TagName;
		}
		public void setTagName(String tagName) {
			TagName = tagName;
		}
		public String getTagTitle() {
			return TagTitle;
		}
		public void setTagTitle(String tagTitle) {
			TagTitle = tagTitle;
		}
		
		public String getLogo() {
			return logo;
		}

		public void setLogo(String logo) {
			this.logo = logo;
		}
		public int getTag1() {
			return Tag1;
		}
		public void setTag1(int tag1) {
			Tag1 = tag1;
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
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getSortLetters() {
			return sortLetters;
		}
		public void setSortLetters(String sortLetters) {
			this.sortLetters = sortLetters;
		}
		/**
		 * These lowercase accessors use the same logo field as getLogo and setLogo.
		 */
		public String getlogo() {
			return logo;
		}
		public void setlogo(String logo) {
			this.logo = logo;
		}

	}
