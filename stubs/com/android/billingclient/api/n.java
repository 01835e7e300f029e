// Stand-in for Play Billing's SKU details listener.
package com.android.billingclient.api;

import java.util.List;

public interface n {
    void onSkuDetailsResponse(g_2 billingResult, List<l> skuDetailsList);
}
