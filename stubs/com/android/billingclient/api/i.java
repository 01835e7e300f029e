// Stand-in for Play Billing's consume listener.
package com.android.billingclient.api;

public interface i {
    void onConsumeResponse(g_2 result, String purchaseToken);
}
