/*
 * Reuses the search-result screen unchanged under a separate activity class.
 */
package phone.com.belvilio.act;

public class SaleSearchResultCateAct extends SaleSearchResultAct {

}
