/*
 * Converts a Price to RMB in place. convertToRMB picks a multiplier from the price's currency and
 * passes it to convert, which scales the amount and sets the currency to RMB.
 */
package phone.com.belvilio.util.price;

import android.support.annotation.NonNull;

import phone.com.belvilio.util.AppUtils;

/**
 * 价格汇率转换工具类
 */
public class PriceRateUtils {

    /**
     * 换算成人民币价格
     */
    public static Price convertToRMB(@NonNull Price price) {
        if (price == null) {

            throw new IllegalArgumentException("price can't be null!");

        }
        float rate = getRate(price.getCurrency());
        return convert(price, rate);
    }

    /**
     * 价格换算
     */
    public static Price convert(@NonNull Price price, float rate) {
        if (price == null) {
            throw new IllegalArgumentException("price can't be null!");
        }
        // The same object is changed and returned, so the caller's Price now holds the converted
        // value. For example, 10 with rate 7.0 becomes 70 and is relabelled RMB.
        price.setPrice(price.getPrice() * rate);
        price.setCurrency(Price.Currency.RMB);
        return price;
    }

    /**
     * USD, EUR and JPY read their rates from AppUtils; every other currency keeps 1.0, so its
     * amount is unchanged and only relabelled. A null currency makes the switch throw
     * NullPointerException.
     */
    private static float getRate(Price.Currency currency) {
        float rate = 1.0f;
        switch (currency) {

            case USD:
                rate = AppUtils.getUSDRate();
                break;
            case EUR:
                rate = AppUtils.getEURRate();
                break;
            case JPY:
                rate = AppUtils.getJPYRate();
                break;
        }
        return rate;
    }
}
