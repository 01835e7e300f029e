// Stand-in for Adjust's purchase verification: no verification service here, so it answers unknown.
package com.adjust.sdk.purchase;

public class AdjustPurchase {
    public static void verifyPurchase(String sku, String purchaseToken, String developerPayload, OnADJPVerificationFinished listener) {
        listener.onVerificationFinished(new ADJPVerificationInfo(ADJPVerificationState.ADJPVerificationStateUnknown, 0, "No verification service"));
    }
}
