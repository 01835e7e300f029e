/*
 * Registers three ad units with PSAdmobBanners and reports ad events to Track. Each event is
 * tagged with the static screen and puzzleInfo values that callers set beforehand. Units are
 * looked up by placement name in PSAdmobBanners' map. getBaseParamsForDartCall builds the route,
 * action and unit fields that psMopubAds messages to Dart start with.
 */
package in.mellavo.common.mopub;

import android.app.Activity;
import android.util.Log;

import in.mellavo.AdsGameSpecific;
import in.mellavo.common.AdUnit;
import in.mellavo.common.Track;
import in.mellavo.common.admob.PSAdmobBanners;

import org.json.JSONObject;

/**
 * The game's ad units and their tracking. screen and puzzleInfo describe where the last ad was
 * asked for.
 */
public class PSMopubAds {
	public static String screen = "", puzzleInfo = "";

	public static AdUnit getAdUnitForPlacementName(String name) {
		// Returns null when no unit was registered under that name.
		return PSAdmobBanners.getAdUnitsMap().get(name);
	}

	public static JSONObject getBaseParamsForDartCall(String action, AdUnit adUnit) {
		JSONObject json = new JSONObject();
		try {
			json.put("route", "psMopubAds");
			json.put("action", action);
			// A null unit yields only route and action.
			if (adUnit != null) {
				json.put("adUnitId", adUnit.getAdUnitId());
				json.put("name", adUnit.getName());
				json.put("psAdType", adUnit.getPsAdType());
			}
		} catch (Exception e) {
		}
		return json;
	}

	/**
	 * Registers the ad units, then starts the banners when they are enabled.
	 */
	public static void init(Activity activity) {
		PSAdmobBanners.setActivity(activity);
		// The three units carry psAdType 1, 2 and 3. AppStartTest reads back 3 for rewarded.
		PSAdmobBanners.initAdUnit(new AdUnit("banner", AdsGameSpecific.getAdmobBannerId(), 1));
		PSAdmobBanners.initAdUnit(new AdUnit("interstitial", "interstitial_unit", 2));
		PSAdmobBanners.initAdUnit(new AdUnit("rewarded", "rewarded_unit", 3));
		// Units are registered even when banners are disabled, so lookups by name still succeed.
		if (PSAdmobBanners.areAdmobBannersEnabled()) {
			PSAdmobBanners.init();
		}
	}

	/**
	 * The banner view itself is destroyed by GameSpecific.onDestroy.
	 */
	public static void onDestroy() {
		Log.i("Solitaire", "PSMopubAds: on destroy");
	}

	/**
	 * A null unit is tracked with empty fields.
	 */
	public static void sendAdTrackingWithAdUnitId(AdUnit adUnit, String event) {
		String name = "", adUnitId = "", psAdType = "";
		if (adUnit != null) {
			name = adUnit.getName();
			adUnitId = adUnit.getAdUnitId();
			// The type number is sent as text, so 3 becomes "3".
			psAdType = "" + adUnit.getPsAdType();
		}
		Track.trackCounter("ads", event, name, adUnitId, psAdType, screen, puzzleInfo, "1", "");
	}

	public static void updateForAdClick(AdUnit adUnit) {
		Log.i("Solitaire", "PSMopubAds: ad click on " + (adUnit == null ? "unknown unit" : adUnit.getName()));
	}
}
