// Stand-in for Play Billing's purchases-updated listener.
package com.android.billingclient.api;

import java.util.List;

public interface k {
    void onPurchasesUpdated(g_2 billingResult, List<j> purchases);
}
