// Stand-in for Play Billing's acknowledge parameters: the purchase token.
package com.android.billingclient.api;

public class a {
    final String token;

    a(String token) {
        this.token = token;
    }

    public static a$a b() {
        return new a$a();
    }
}
