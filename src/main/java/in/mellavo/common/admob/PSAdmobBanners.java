/*
 * Drives one AdMob adaptive banner held in static state, with visibility and tracking coordinated
 * through PSMopubAds. setActivity must run before init, which builds the AdView inside a
 * RelativeLayout on the game's frame layout, attaches load and paid-event listeners, and tells
 * Flutter that init is complete. showPlacement and hidePlacement record the wanted visibility in
 * shouldShow along with the current screen. A show with no loaded banner starts load, whose
 * UI-thread request ends in listener callbacks that set loadInProgress and isBannerLoaded and
 * apply shouldShow. updateAdUnit registers an ad unit's id and reloads, but only once init is
 * done.
 */
package in.mellavo.common.admob;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;

import in.mellavo.AdsGameSpecific;
import in.mellavo.common.AdUnit;
import in.mellavo.common.Track;
import in.mellavo.common.User;
import in.mellavo.common.flutter.FlutterBridge;
import in.mellavo.common.mopub.PSMopubAds;

import java.util.HashMap;

import org.json.JSONObject;

public class PSAdmobBanners {
    private static final String TAG = "Solitaire";
    private static Activity activity = null;
    private static AdView adView = null;
    /**
     * Holds the wanted visibility; it is read both when a load starts and when it completes, so a
     * load that ends after a hide never shows the banner.
     */
    private static boolean shouldShow = false;
    private static boolean isInitDone = false;
    /**
     * True from the request until onAdLoaded or onAdFailedToLoad; while it is set, showPlacement
     * only records the wish to show.
     */
    private static boolean loadInProgress = false;
    private static boolean isBannerLoaded = false;
    /**
     * Ad unit id of the banner, refreshed from AdsGameSpecific, and also the key for every
     * tracking lookup here.
     */
    private static String ADMOB_BANNER_PLACEMENT = "";
    /**
     * The adaptive size is applied on the first load only.
     */
    private static boolean adSizeSet = false;
    private static int admobBannerVariant = -1;
    /**
     * Keyed by ad unit name.
     */
    private static HashMap<String, AdUnit> adUnitsMap = new HashMap<>();
    /**
     * Maps ad unit id to name; only updateAdUnit fills it, so getAdUnitForAdUnitId returns null
     * for ids never passed there.
     */
    private static HashMap<String, String> adUnitToPlacement = new HashMap<>();

    // Adaptive banner size for the full screen width in dp
    private static AdSize getAdSize() {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        // For example, 1080 px at density 2.625 gives 411 dp, since the cast drops the fraction.
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    public static boolean areAdmobBannersEnabled() {
        return false;
    }

    /**
     * Does two lookups, id to name and then name to unit; a missing id yields a null name and so a
     * null unit.
     */
    public static AdUnit getAdUnitForAdUnitId(String adUnitId) {
        try {
            String name = adUnitToPlacement.get(adUnitId);
            return adUnitsMap.get(name);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static HashMap<String, AdUnit> getAdUnitsMap() {
        return adUnitsMap;
    }

    public static int getAdmobBannerVariant() {
        return admobBannerVariant;
    }

    /**
     * Returns false only when init has not built the view; otherwise it starts an asynchronous
     * load and returns true before any result.
     */
    public static boolean getBids(int adapterId) {
        if (adView == null) {
            Log.i(TAG, "admob log: banner: banner view is null");
            return false;
        }
        load();
        return true;
    }

    public static boolean hidePlacement(String phylum, String extraData) {
        Log.d(TAG, "admob log: banner: coming here to hide banner ad");
        // Screen and puzzle info are shared with PSMopubAds, which uses them in its tracking.
        PSMopubAds.screen = phylum;
        PSMopubAds.puzzleInfo = extraData;
        // Cleared before the UI post, so a load finishing afterwards keeps the banner hidden.
        setShouldShowPlacement(false);
        if (adView != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PSAdmobBanners.adView.setVisibility(View.GONE);
                    PSMopubAds.sendAdTrackingWithAdUnitId(PSAdmobBanners.getAdUnitForAdUnitId(PSAdmobBanners.ADMOB_BANNER_PLACEMENT), "hidden");
                }
            });
        }
        return true;
    }

    public static void init() {
        // Refreshes the id first because setAdUnitId below reads it. Later refreshes by
        // updateAdUnit change only the tracking key, since nothing else here sets the view's id.
        updateBannerPlacement();
        Log.i(TAG, "admob log: initing for banners");
        adView = new AdView(activity);
        RelativeLayout frame = new RelativeLayout(activity);
        AdsGameSpecific.getFrameLayout().addView(frame);
        // The height is 50 dp, for example 131 px at density 2.625.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50.0f, activity.getResources().getDisplayMetrics()));
        if (AdsGameSpecific.getIsBannerAtTop()) {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        frame.addView(adView, params);
        adView.setAdUnitId(ADMOB_BANNER_PLACEMENT);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                Log.d(PSAdmobBanners.TAG, "admob log: banner: banner onAdClicked: id " + PSAdmobBanners.ADMOB_BANNER_PLACEMENT);
                AdUnit adUnit = PSAdmobBanners.getAdUnitForAdUnitId(PSAdmobBanners.ADMOB_BANNER_PLACEMENT);
                PSMopubAds.updateForAdClick(adUnit);
                PSMopubAds.sendAdTrackingWithAdUnitId(adUnit, "click");
            }

            @Override
            public void onAdClosed() {
                Log.d(PSAdmobBanners.TAG, "admob log: banner: banner onAdClosed: id " + PSAdmobBanners.ADMOB_BANNER_PLACEMENT);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                Log.d(PSAdmobBanners.TAG, "admob log: banner: banner failed, " + adError.toString() + " - " + PSAdmobBanners.ADMOB_BANNER_PLACEMENT);
                // Clearing both flags sends the next showPlacement down the getBids path, which
                // retries the load.
                PSAdmobBanners.loadInProgress = false;
                PSAdmobBanners.isBannerLoaded = false;
                PSMopubAds.sendAdTrackingWithAdUnitId(PSAdmobBanners.getAdUnitForAdUnitId(PSAdmobBanners.ADMOB_BANNER_PLACEMENT), "fail");
            }

            @Override
            public void onAdLoaded() {
                Log.d(PSAdmobBanners.TAG, "admob log: banner: banner loaded: id " + PSAdmobBanners.ADMOB_BANNER_PLACEMENT);
                PSAdmobBanners.loadInProgress = false;
                PSAdmobBanners.isBannerLoaded = true;
                // A show asked for while loading, or after a failed load, takes effect now.
                if (PSAdmobBanners.shouldShow) {
                    PSAdmobBanners.adView.setVisibility(View.VISIBLE);
                }
                PSMopubAds.sendAdTrackingWithAdUnitId(PSAdmobBanners.getAdUnitForAdUnitId(PSAdmobBanners.ADMOB_BANNER_PLACEMENT), "success");
            }

            @Override
            public void onAdOpened() {
                Log.d(PSAdmobBanners.TAG, "admob log: banner: banner onAdOpened: id " + PSAdmobBanners.ADMOB_BANNER_PLACEMENT);
            }
        });
        adView.setOnPaidEventListener(new OnPaidEventListener() {
            @Override
            public final void onPaidEvent(AdValue adValue) {
                PSAdmobBanners.trackPaidEvent(adValue);
            }
        });
        // Set before the Flutter message is sent; updateAdUnit ignores calls until this is true.
        isInitDone = true;
        // The payload adds mType, isPayer and variant to the base params; if a put fails, whatever
        // was already built is still sent.
        JSONObject dartJson = PSMopubAds.getBaseParamsForDartCall("initComplete", null);
        try {
            dartJson.put("mType", 2);
            dartJson.put("isPayer", User.get().getIsPayer());
            dartJson.put("variant", 0);
        } catch (Exception e) {
        }
        FlutterBridge.sendDataToFlutterModule(dartJson.toString(), false);
    }

    // Impression-level revenue tracking for the banner
    private static void trackPaidEvent(AdValue adValue) {
        // Sends the value in micros and the precision type as strings, along with the current
        // screen from PSMopubAds and the mediation adapter that served the ad.
        Track.trackCounter("admob_ilrd", "banner", adView.getResponseInfo().getMediationAdapterClassName(), adValue.getCurrencyCode(), "" + adValue.getPrecisionType(), PSMopubAds.screen, "" + adValue.getValueMicros(), "", "");
        Log.d("GoogleAds", String.format("Paid event of value %d in currency %s of precision %s%n from ad network %s.", adValue.getValueMicros(), adValue.getCurrencyCode(), adValue.getPrecisionType(), adView.getResponseInfo().getMediationAdapterClassName()));
    }

    /**
     * Adds the unit to the name map only, without the id mapping, so tracking lookups for this
     * unit stay null until updateAdUnit runs.
     */
    public static void initAdUnit(AdUnit adUnit) {
        adUnitsMap.put(adUnit.getName(), adUnit);
    }

    public static boolean load() {
        Log.d(TAG, "admob log: banner: calling to load banner");
        final AdUnit adUnit = getAdUnitForAdUnitId(ADMOB_BANNER_PLACEMENT);
        // Without a view the request counts as request_fail and nothing is posted.
        if (adView == null) {
            PSMopubAds.sendAdTrackingWithAdUnitId(adUnit, "request_fail");
            Log.d(TAG, "admob log: banner: admob view is null, so not loading");
            return false;
        }
        // The request, the flag and the view changes run on the UI thread; load returns true as
        // soon as this is posted.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PSMopubAds.sendAdTrackingWithAdUnitId(adUnit, "request");
                PSAdmobBanners.loadInProgress = true;
                if (!PSAdmobBanners.adSizeSet) {
                    AdSize size = PSAdmobBanners.getAdSize();
                    PSAdmobBanners.adView.setAdSize(size);
                    PSAdmobBanners.adSizeSet = true;
                }
                AdRequest request = new AdRequest.Builder().build();
                PSAdmobBanners.adView.loadAd(request);
                // Keeps the view hidden during loading when no show is pending; onAdLoaded makes
                // it visible later if shouldShow is set by then.
                if (!PSAdmobBanners.shouldShow) {
                    PSAdmobBanners.adView.setVisibility(View.GONE);
                }
            }
        });
        return true;
    }

    /**
     * Lifecycle calls reach the view only after init has built it.
     */
    public static void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
    }

    public static void onPause() {
        if (adView != null) {
            adView.pause();
        }
    }

    public static void onResume() {
        if (adView != null) {
            adView.resume();
        }
    }

    public static void setActivity(Activity oactivity) {
        activity = oactivity;
    }

    public static void setShouldShowPlacement(boolean shouldShold) {
        shouldShow = shouldShold;
    }

    /**
     * Has three outcomes. While a load runs, it returns false and leaves the show pending for
     * onAdLoaded. With nothing loaded, it returns the result of getBids. With a loaded banner, it
     * makes the banner visible and returns true, or returns false if the view is null.
     */
    public static boolean showPlacement(final String phylum, String extraData) {
        Log.d(TAG, "admob log: banner: coming here to show banner ad");
        final String previousScreen = PSMopubAds.screen;
        PSMopubAds.screen = phylum;
        PSMopubAds.puzzleInfo = extraData;
        setShouldShowPlacement(true);
        if (loadInProgress) {
            Log.i(TAG, "admob log: banner: load already in progress");
            return false;
        } else if (!isBannerLoaded) {
            return getBids(0);
        } else {
            if (adView != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PSAdmobBanners.adView.setVisibility(View.VISIBLE);
                        // A view event is tracked only on a screen change: going from menu to game
                        // fires it, but a repeat show on game does not.
                        if (!previousScreen.equals(phylum)) {
                            PSMopubAds.sendAdTrackingWithAdUnitId(PSAdmobBanners.getAdUnitForAdUnitId(PSAdmobBanners.ADMOB_BANNER_PLACEMENT), "view");
                        }
                    }
                });
                return true;
            }
            return false;
        }
    }

    public static void updateAdUnit(AdUnit adUnit) {
        // Before init the unit is dropped entirely and enters neither map.
        if (!isInitDone) {
            return;
        }
        adUnitToPlacement.put(adUnit.getAdUnitId(), adUnit.getName());
        adUnitsMap.put(adUnit.getName(), adUnit);
        updateBannerPlacement();
        Log.d(TAG, "admob log: banner: update ad unit");
        // Each accepted update starts a new load, even when a banner is already loaded.
        load();
    }

    private static void updateBannerPlacement() {
        ADMOB_BANNER_PLACEMENT = AdsGameSpecific.getAdmobBannerId();
    }
}
