// Stand-in for Adjust's purchase verification listener.
package com.adjust.sdk.purchase;

public interface OnADJPVerificationFinished {
    void onVerificationFinished(ADJPVerificationInfo verificationInfo);
}
