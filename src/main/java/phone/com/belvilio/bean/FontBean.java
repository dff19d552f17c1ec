/*
 * Describes one selectable font, either built into the system or custom, with regular and bold
 * file names and URLs. downloadProgress tracks its state: -1 by default, 0 to 100 while
 * downloading, and 101 once the font is stored locally.
 */
package phone.com.belvilio.bean;

public class FontBean {

	public static final int TYPE_SYSTEM = 0;// 系统自带字体
	public static final int TYPE_CUSTOM = 1;// 在线自定义字体

	public static final String Key_img = "img";
	public static final String Key_title = "title";
	public static final String Key_fname = "fname";
	public static final String Key_fname_bold = "fname_bold";
	public static final String Key_url = "url";
	public static final String Key_url_bold = "url_bold";

	/**
	 * The only constructor assigns type, so this TYPE_CUSTOM default is always replaced by the
	 * argument.
	 */
	public int type = TYPE_CUSTOM;// 字体类型
	/**
	 * title, img, url and fname have no default and hold whatever is passed to the constructor,
	 * including null.
	 */
	public String title;
	public String img;
	public String url;
	public String fname;
	public String url_bold = "";
	public String fname_bold = "";

	public int downloadProgress=-1;//-1默认值，0-100：下载进度，表示在线状态，101：本地状态

	/**
	 * 字体实体类
	 */
	public FontBean(int type, String title, String img, String url,
			String fname, String url_bold, String fname_bold) {
		// Field initializers run before this body, so url_bold and fname_bold lose their empty
		// defaults and take whatever is passed, null included. downloadProgress is not set here
		// and stays at -1.
		this.type = type;
		this.title = title;
		this.img = img;
		this.url = url;
		this.fname = fname;
		this.url_bold = url_bold;
		this.fname_bold = fname_bold;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFname() {
		return fname;
	}

	public void setFname(String fname) {
		this.fname = fname;
	}

	public String getUrl_bold() {
		return url_bold;
	}

	public void setUrl_bold(String url_bold) {
		this.url_bold = url_bold;
	}

	public String getFname_bold() {
		return fname_bold;
	}

	public void setFname_bold(String fname_bold) {
		this.fname_bold = fname_bold;
	}

}
