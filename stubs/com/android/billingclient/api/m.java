// Stand-in for Play Billing's SKU details query: the SKUs and their type ("inapp" or "subs").
package com.android.billingclient.api;

import java.util.List;

public class m {
    final List<String> skus;
    final String type;

    m(List<String> skus, String type) {
        this.skus = skus;
        this.type = type;
    }

    public static a c() {
        return new a();
    }

    public static class a {
        private List<String> skus;
        private String type;

        public void a(List<String> skus) {
            this.skus = skus;
        }

        public void a(String type) {
            this.type = type;
        }

        public m a() {
            return new m(skus, type);
        }
    }
}
