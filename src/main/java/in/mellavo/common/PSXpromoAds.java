/*
 * Connects the native side to a Flutter module that shows cross-promotion ads. Outgoing calls
 * (initialisePSXpromoAds, onAppResume, showPlacement) each build a JSON message with route
 * PS_XPROMO_ADS_FLUTTER_CONTROLLER and an action, then pass it to FlutterBridge. Incoming Dart
 * calls arrive in handleDartCall, which either updates state or forwards JS callbacks. Static
 * state is shared: eligibility and phylumForTracking come from setEligibleForPSXpromoAdsVariables,
 * creative availability comes from the Dart initComplete reply, and canShowPSXpromoAds needs both
 * to be true.
 */
package in.mellavo.common;

import android.net.Uri;

import in.mellavo.GameSpecific;
import in.mellavo.Util;
import in.mellavo.common.flutter.FlutterBridge;
import in.mellavo.common.mopub.PSMopubAds;

import io.flutter.plugin.common.MethodCall;

import org.json.JSONObject;

public class PSXpromoAds {
    public static String PS_XPROMO_ADS_FLUTTER_CONTROLLER = "PSXpromoAds";
    public static String PS_XPROMO_ADS_FLUTTER_ACTION_INIT = "init";
    public static String PS_XPROMO_ADS_FLUTTER_ACTION_ON_APP_RESUME = "onAppResume";
    public static String PS_XPROMO_ADS_FLUTTER_ACTION_SHOW_PLACEMENT = "showPlacement";
    /**
     * Stays false until setEligibleForPSXpromoAdsVariables parses a payload that holds this key.
     */
    public static boolean eligibleForPSXpromoAds = false;
    /**
     * Set only by handleDartCall on initComplete, so it stays false if that reply never arrives or
     * lacks creativesAvailable.
     */
    public static boolean arePSXpromoAdsCreativesAvailable = false;
    public static String phylumForTracking = "";

    public static boolean canShowPSXpromoAds() {
        return eligibleForPSXpromoAds && arePSXpromoAdsCreativesAvailable;
    }

    /**
     * Returns true only when every placement name resolves to an ad unit through PSMopubAds and
     * that unit's type is 3. An unknown name returns false at once, and an empty array returns
     * true because the loop never runs.
     */
    public static boolean checkIfOnlyRewardedVideosReq(String[] adPlacementNames) {
        for (int i = 0; i < adPlacementNames.length; i++) {
            AdUnit adUnitToUse = PSMopubAds.getAdUnitForPlacementName(adPlacementNames[i]);
            if (adUnitToUse == null) {
                return false;
            }
            if (adUnitToUse.getPsAdType() != 3) {
                return false;
            }
        }
        return true;
    }

    public static void grantVideoReward() {
        // Both callbacks go out in this order, each with an empty payload.
        Util.sendJSCallBack("psMopubAdsObj.afterSuccessfulViewOfPSXpromoAds", "");
        Util.sendJSCallBack("psXpromoAdsObj.grantVideoReward", "");
    }

    /**
     * Decodes the URI-encoded args string to JSON first; if args is absent or fails to parse,
     * params stays null and the branches that read it fall back to defaults.
     */
    public static void handleDartCall(MethodCall call) {
        String method = "";
        if (call.hasArgument("method")) {
            method = call.argument("method");
        }
        String paramsString = "";
        if (call.hasArgument("args")) {
            paramsString = call.argument("args");
        }
        JSONObject params = null;
        try {
            params = new JSONObject(Uri.decode(paramsString));
        } catch (Exception e) {
        }
        int key = -1;
        // Maps the method name to a key for the second switch to act on; unknown names keep -1 and
        // do nothing.
        switch (method) {
            case "grantVideoReward":
                key = 1;
                break;
            case "redirectToStore":
                key = 3;
                break;
            case "closeRewardedVideo":
                key = 2;
                break;
            case "initComplete":
                key = 0;
                break;
            default:
                break;
        }
        switch (key) {
            case 0:
                // For example, args {"creativesAvailable":true} sets the flag true, a value
                // getBoolean cannot read sets it false, and a missing key leaves it unchanged.
                if (params != null && params.has("creativesAvailable")) {
                    try {
                        arePSXpromoAdsCreativesAvailable = params.getBoolean("creativesAvailable");
                        return;
                    } catch (Exception e) {
                        arePSXpromoAdsCreativesAvailable = false;
                        return;
                    }
                }
                return;
            case 1:
                grantVideoReward();
                return;
            case 2:
                rewardedVideoClosed();
                return;
            case 3:
                String gameId = "";
                if (params != null && params.has("gameIdToRedirectTo")) {
                    try {
                        gameId = params.getString("gameIdToRedirectTo");
                    } catch (Exception e) {
                    }
                }
                // The callback fires even when the id is missing or unreadable, and then carries
                // an empty string.
                GameSpecific.sendCallBack("psXpromoAdsObj.redirectToStoreUsingGameId", gameId);
                return;
            default:
                return;
        }
    }

    /**
     * Expects a JSON string with isStaging, isLAT and adId. All three reads come before any put,
     * so a missing or mistyped key jumps to the catch with dartJson still empty, and {} is sent to
     * Flutter.
     */
    public static void initialisePSXpromoAds(String argsString) {
        JSONObject dartJson = new JSONObject();
        try {
            JSONObject param = new JSONObject(argsString);
            boolean isStaging = param.getBoolean("isStaging");
            boolean isLAT = param.getBoolean("isLAT");
            String adId = param.getString("adId");
            dartJson.put("route", PS_XPROMO_ADS_FLUTTER_CONTROLLER);
            dartJson.put("action", PS_XPROMO_ADS_FLUTTER_ACTION_INIT);
            dartJson.put("platform", 0);
            dartJson.put("isTablet", Util.isTablet());
            dartJson.put("hostGameId", "16");
            dartJson.put("isStaging", isStaging);
            dartJson.put("isLAT", isLAT);
            dartJson.put("adId", adId);
        } catch (Exception e) {
        }
        FlutterBridge.sendDataToFlutterModule(dartJson.toString(), false);
    }

    public static void onAppResume() {
        JSONObject dartJson = new JSONObject();
        try {
            dartJson.put("route", PS_XPROMO_ADS_FLUTTER_CONTROLLER);
            dartJson.put("action", PS_XPROMO_ADS_FLUTTER_ACTION_ON_APP_RESUME);
        } catch (Exception e) {
        }
        FlutterBridge.sendDataToFlutterModule(dartJson.toString(), false, false);
    }

    public static void rewardedVideoClosed() {
        Util.sendJSCallBack("psXpromoAdsObj.rewardedVideoClosed", "");
    }

    /**
     * Reads eligibility before phylum, so a payload with a valid eligibleForPSXpromoAds but no
     * phylumForTracking updates the flag and keeps the old phylum; an unparsable payload changes
     * neither.
     */
    public static void setEligibleForPSXpromoAdsVariables(String params) {
        try {
            JSONObject json = new JSONObject(params);
            eligibleForPSXpromoAds = json.getBoolean("eligibleForPSXpromoAds");
            phylumForTracking = json.getString("phylumForTracking");
        } catch (Exception e) {
        }
    }

    /**
     * Sends the current phylumForTracking, which stays empty until the eligibility setter has
     * stored one.
     */
    public static void showPlacement() {
        JSONObject dartJson = new JSONObject();
        try {
            dartJson.put("route", PS_XPROMO_ADS_FLUTTER_CONTROLLER);
            dartJson.put("action", PS_XPROMO_ADS_FLUTTER_ACTION_SHOW_PLACEMENT);
            dartJson.put("phylumString", phylumForTracking);
        } catch (Exception e) {
        }
        FlutterBridge.sendDataToFlutterModule(dartJson.toString(), false, false);
    }
}
