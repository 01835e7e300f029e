// Stand-in for the ads SDK's base banner view: no ad network here; a load answers with a blank test banner.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class BaseAdView extends ViewGroup {
    public String state = "";
    private String adUnitId = "";
    private AdListener adListener;
    private OnPaidEventListener paidListener;
    private AdSize adSize;
    private ResponseInfo responseInfo;

    BaseAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        paidListener = listener;
    }

    /**
     * The size can be set again here. The ads SDK throws IllegalStateException when the size is
     * set a second time.
     */
    public void setAdSize(AdSize size) {
        adSize = size;
    }

    // Null until a banner has loaded.
    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    // Answers on the main looper: loaded, or failed (code 1, invalid request) without an ad unit id.
    public void loadAd(AdRequest request) {
        // adSize is never checked here. The ads SDK throws IllegalStateException when loadAd comes
        // before both size and ad unit id are set.
        final boolean noUnit = adUnitId == null || adUnitId.isEmpty();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (noUnit) {
                responseInfo = null;
                if (adListener != null) {
                    adListener.onAdFailedToLoad(new LoadAdError(1, "No ad unit id"));
                }
            } else {
                responseInfo = new ResponseInfo("blank test banner");
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    public void pause() {
        state = "paused";
    }

    public void resume() {
        state = "resumed";
    }

    public void destroy() {
        state = "destroyed";
    }

    // Test hook: the ad network paying for an impression.
    public void firePaidEventForTest(AdValue value) {
        if (paidListener != null) {
            paidListener.onPaidEvent(value);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }
}
