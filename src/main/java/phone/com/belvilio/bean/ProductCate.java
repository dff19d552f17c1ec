/*
 * Serializable category holder made of five text fields, each starting as an empty string rather
 * than null.
 */
package phone.com.belvilio.bean;

import java.io.Serializable;

public class ProductCate  implements Serializable{
	private static final long serialVersionUID = 1L;
	public String i = "";
	public String cate_img = "";
	public String p_cate_img = "";
	public String category_0 = "";
	public String wl_category_0 = "";
	
}
