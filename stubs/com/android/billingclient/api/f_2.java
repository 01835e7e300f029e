// Stand-in for Play Billing's purchase flow parameters: the SKU to buy.
package com.android.billingclient.api;

public class f_2 {
    final l sku;

    f_2(l sku) {
        this.sku = sku;
    }

    public static a e() {
        return new a();
    }

    public static class a {
        private l sku;

        public void a(l sku) {
            this.sku = sku;
        }

        public f_2 a() {
            return new f_2(sku);
        }
    }
}
