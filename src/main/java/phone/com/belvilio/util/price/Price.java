/*
 * Amount and currency pair. toString prints the amount with two decimals followed by the
 * currency's label, and isEmpty marks prices that have no amount.
 */
package phone.com.belvilio.util.price;

import java.util.Locale;

/**
 * 价格：金额和币种，PriceRateUtils 换算、PriceBuilder 显示。
 */
public class Price {

    /**
     * Each constant carries the label that toString appends.
     */
    public enum Currency {
        RMB("元"), USD("美元"), EUR("欧元"), JPY("日元");

        public final String label;

        Currency(String label) {
            this.label = label;
        }
    }

    private float price;
    private Currency currency;

    public Price(float price, Currency currency) {
        this.price = price;
        this.currency = currency;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public Currency getCurrency() {
        return currency;
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    /** 没有金额（0 或负数）时为空 */
    public boolean isEmpty() {
        return price <= 0;
    }

    @Override
    public String toString() {
        // Locale.US keeps '.' as the decimal separator; 12.5 in JPY prints as "12.50日元".
        return String.format(Locale.US, "%.2f", price) + currency.label;
    }
}
