// Stand-in for Play Billing's consume parameters: the purchase token.
package com.android.billingclient.api;

public class h_2 {
    final String token;

    h_2(String token) {
        this.token = token;
    }

    public static a b() {
        return new a();
    }

    public static class a {
        private String token;

        public void a(String token) {
            this.token = token;
        }

        public h_2 a() {
            return new h_2(token);
        }
    }
}
