// Stand-in for a Play Billing purchase, read from its JSON and signature.
package com.android.billingclient.api;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class j {
    private final String json;
    private final String signature;
    private final JSONObject fields;

    public j(String json, String signature) throws JSONException {
        this.json = json;
        this.signature = signature;
        this.fields = new JSONObject(json);
    }

    public String g() {
        return fields.optString("productId");
    }

    public String b() {
        return fields.optString("orderId");
    }

    public String c() {
        return json;
    }

    public String f() {
        return signature;
    }

    public String e() {
        return fields.optString("purchaseToken");
    }

    // The JSON's "purchaseState" as is: 1 is purchased.
    public int d() {
        return fields.optInt("purchaseState");
    }

    public boolean h() {
        return fields.optBoolean("acknowledged");
    }

    public String a() {
        return fields.optString("developerPayload");
    }

    // The owned purchases of one type, as c_2.a(String) answers them.
    public static class a {
        private final List<j> purchases;

        a(List<j> purchases) {
            this.purchases = purchases;
        }

        public List<j> a() {
            return purchases;
        }
    }
}
