package phone.com.belvilio.MyUtil;

/**
 * The type of BrandChooseAct's field adapter, which nothing assigns or calls; the list runs on
 * MySortAdapter.
 */
public class SortAdapter {
}
