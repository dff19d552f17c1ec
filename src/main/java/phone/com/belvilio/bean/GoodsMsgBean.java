/*
 * Plain holder for three strings, price, histroy and top, each of which stays null until its
 * setter runs.
 */
package phone.com.belvilio.bean;

public class GoodsMsgBean {

	private String price;
	private String histroy;
	private String top;
	
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getHistroy() {
		return histroy;
	}
	public void setHistroy(String histroy) {
		this.histroy = histroy;
	}
	public String getTop() {
		return top;
	}
	public void setTop(String top) {
		this.top = top;
	}
	
	

	
}
