/*
 * Pairs a dialog option's text with an image id. When the no-argument constructor is used, imagId
 * starts at -1 and text at null.
 */
package phone.com.belvilio.bean;

public class DialogItemBean {
	private String text;
	private int	imagId=-1;
	/**
	 * 弹窗选项
	 */
	public DialogItemBean(){}
	public DialogItemBean(String text,int imagId){
		this.text=text;this.imagId=imagId;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public int getImagId() {
		return imagId;
	}
	public void setImagId(int imagId) {
		this.imagId = imagId;
	}

}
