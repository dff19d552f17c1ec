/*
 * Serializable recommendation whose title, content and download url are all given to the only
 * constructor.
 */
package phone.com.belvilio.bean;

import java.io.Serializable;

public class RecommendBean implements Serializable{
	private static final long serialVersionUID = 1L;
	public String title;
	public String content;
	public String downloadUrl;
	
	public RecommendBean(String title,String content,String downloadUrl){
		this.title = title;
		this.content = content;
		this.downloadUrl = downloadUrl;
	}
}
