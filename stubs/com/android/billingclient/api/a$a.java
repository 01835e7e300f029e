// Stand-in for the builder of Play Billing's acknowledge parameters.
package com.android.billingclient.api;

public class a$a {
    private String token;

    public void a(String token) {
        this.token = token;
    }

    public a a() {
        return new a(token);
    }
}
