/*
 * Serializable sale offer holding price, weight, transport cost, currency, image, url, names and
 * seller info, all as text that starts empty.
 */
package phone.com.belvilio.bean;

import java.io.Serializable;

public class SaleHrefBean  implements Serializable{
	private static final long serialVersionUID = 1L;

	public String price = "";
	public String weight = "";
	public String trans_cost = "";
	public String currency = "";
	public String image = "";
	public String url = "";
	public String goodsname = "";
	public String name = "";
	public String seller_info = "";
}
