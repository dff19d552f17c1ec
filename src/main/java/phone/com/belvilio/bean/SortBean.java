/*
 * Pairs any object with orgAlpha text and a top value that starts at 0.
 */
package phone.com.belvilio.bean;

public class SortBean {
	public String orgAlpha = "";
	public Object orgObj = null;
	public int top = 0;

}
