/*
 * Holds one banner record as public string fields that default to empty strings instead of null,
 * plus linkType and operation ints that start at 1 and 0.
 */
package phone.com.belvilio.bean;

import java.io.Serializable;

public class BannerBean implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String id="";
	public String title="";
	public String img="";
	public String bgcolor="";
	public String link="";
	public String add_ts="";
	public String expire_ts="";
	public String client="";
	public String listorder="";
	public String flag="";
	public int linkType=1; //0:本地app链接，1：其他
	
	public int operation = 0; //0表示顺序加载 例如-f feed -t mob1 -h hour 1: 指定id加载
}
