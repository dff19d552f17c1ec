/*
 * Turns an optional Price, an optional approximate RMB amount and an optional trailing text into
 * one display string. The setters store their argument and return the builder, so calls chain, and
 * build() joins the parts in that fixed order.
 */
package phone.com.belvilio.util.price;

/**
 * 价格构造器
 *
 */
public class PriceBuilder {

    private Price price = null;
    private String currentPrice = null;
    private String chshopText = null;

    public PriceBuilder price(Price price) {
        this.price = price;
        return this;
    }

    public PriceBuilder currentPrice(String aboutPrice) {
        this.currentPrice = aboutPrice;
        return this;
    }

    public PriceBuilder chshop(String chshopText) {
        this.chshopText = chshopText;
        return this;
    }

    /**
     * With a price shown as "100 USD", currentPrice "700" and chshop "X", the result is "100 USD
     * 约700" + the RMB label + " X". A null currentPrice or chshopText drops that part along with
     * its spaces.
     */
    public String build() {
        StringBuilder sb = new StringBuilder();
        sb.append(buildPrice());
        if (currentPrice != null) {
            sb.append(" ").append("约").append(currentPrice).append(Price.Currency.RMB.label).append(" ");
        }

        if (chshopText != null) {
            sb.append(chshopText);
        }
        return sb.toString();
    }

    /**
     * A null or empty price gives the placeholder "暂无价格" rather than an empty string, so build()
     * always starts with some text.
     */
    public String buildPrice() {
        StringBuilder sb = new StringBuilder();
        if (price == null || price.isEmpty()) {
            sb.append("暂无价格");
        } else {
            sb.append(price.toString());
        }
        return sb.toString();
    }

    /**
     * Counts null, "", "0", "-1" and any text starting with "0" as empty, so "0.5" also counts as
     * empty.
     */
    private boolean priceIsEmpty(String price) {
        return price == null || price.length() == 0 || "0".equals(price) || "-1".equals(price) || price.startsWith("0");
    }
}
