/*
 * Serializable item entry with a url, title, hash and ids as text. history and top start as "0",
 * and there are three int prices.
 */
package phone.com.belvilio.bean;

import java.io.Serializable;

public class SubClassBean implements Serializable{
	public String url = "";
	public String title = "";
	public String itemHash = "";
	
	
	public String web_id = "";
	public String itemid = "";
	
	
	
	public String history = "0" ;
	public String top = "0";
	public int price;
	public int min_price;
	public int max_price;
	public String compare = "";
	
	
	
}
