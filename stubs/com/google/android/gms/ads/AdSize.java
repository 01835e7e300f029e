// Stand-in for the ads SDK's banner size, in dp.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    public final int width;
    public final int height;

    AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    // The full width at the standard banner height.
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int widthDp) {
        // The height here is always 50. The ads SDK derives the adaptive height from the width.
        return new AdSize(widthDp, 50);
    }
}
