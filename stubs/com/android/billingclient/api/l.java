// Stand-in for Play Billing's SKU details; only a test makes them.
package com.android.billingclient.api;

public class l {
    final String type;
    private final String sku;
    private final String price;
    private final long priceMicros;
    private final String currencyCode;

    // type is "inapp" or "subs"; price is the shown text, e.g. "$0.99".
    public l(String sku, String type, String price, long priceMicros, String currencyCode) {
        this.sku = sku;
        this.type = type;
        this.price = price;
        this.priceMicros = priceMicros;
        this.currencyCode = currencyCode;
    }

    public String e() {
        return sku;
    }

    public String b() {
        return price;
    }

    public long c() {
        return priceMicros;
    }

    public String d() {
        return currencyCode;
    }
}
