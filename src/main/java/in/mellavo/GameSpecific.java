/*
 * Collects this game's answers for the shared code: package and subscription tables, sign-in and
 * force-update data, and wrappers that forward payment and notification events to named functions
 * in the game's script through Util.sendJSCallBack. The lifecycle methods keep AlarmReceiver told
 * whether the app is live and paused, and pass pause, resume and destroy on to the banner code.
 * onStop records when the app went to the background, and shouldGameRestart compares that time
 * with the current one to decide whether restartGame should launch a fresh task.
 */
package in.mellavo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import in.mellavo.common.PSUtil;
import in.mellavo.common.PSXpromoAds;
import in.mellavo.common.Track;
import in.mellavo.common.admob.PSAdmobBanners;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The game's hooks and data for the shared code: store packages, calls into the game's script,
 * and the lifecycle steps that only this game needs.
 */
public class GameSpecific {
    /**
     * "sku:name:type:qty:price:currency"; type 1 is cash (coins), 2 the piggy bank.
     */
    public static String[] pkgInfo = {
            "coins_500:500 Coins:1:500:0.99:USD",
            "coins_1200:1200 Coins:1:1200:1.99:USD",
            "coins_3500:3500 Coins:1:3500:4.99:USD",
            "piggy_bank:Piggy Bank:2:1:1.99:USD"
    };
    /**
     * "sku:price:currency"; the sku already holds the prefix Payments gives packages.
     */
    public static String[] subscriptionsInfo = {
            "in.cardgame.solitaire.vip_subscription_weekly:2.99:USD"
    };
    /**
     * Entries whose type field equals this are the only ones sanitizeForCashPackages keeps.
     */
    private static final int CASH_PKG_TYPE = 1;
    public static final int UPDATE_REQUEST_CODE = 1;
    /**
     * Thirty minutes in seconds, the same unit as Util.getCurrentTimestamp.
     */
    private static final long RESTART_AFTER_BACKGROUND_SECONDS = 30 * 60;
    /**
     * Seconds at the last onStop. It stays 0 until the first stop, and shouldGameRestart reads 0
     * as never backgrounded.
     */
    private static long activityBackgroundTime = 0;

    public static String getGoogleSignInClient() {
        return PSUtil.getCurrentActivity().getString(R.string.default_web_client_id);
    }

    public static JSONObject getForceUpdateString() {
        try {
            // Any failure reading Game, including no context being set yet, gives an empty object
            // instead of an exception.
            return Game.get().getForceUpdateString();
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public static boolean isAdjustPurchaseVerificationEnabled() {
        return true;
    }

    public static String loadFromLocalStorage(String key) {
        return Cocos2dxLocalStorage.getItem(key);
    }

    public static void saveToLocalStorage(String key, String value) {
        Cocos2dxLocalStorage.setItem(key, value);
    }

    public static void sendCallBack(String function, String arg) {
        Util.sendJSCallBack(function, arg);
    }

    /**
     * Each payment and notification wrapper below calls one fixed function of the script's objects
     * and passes its argument through unchanged as a single string.
     */
    public static void sendPurchaseCallback(String json) {
        sendCallBack("psPaymentsObj.purchaseCallback", json);
    }

    public static void handlePurchaseFailCallback(String type) {
        sendCallBack("psPaymentsObj.purchaseFailCallback", type);
    }

    public static void sendPurchaseSubscriptionCallback(String json) {
        sendCallBack("psPaymentsObj.subscriptionCallback", json);
    }

    public static void sendSubscriptionMissingCallback(String arg) {
        sendCallBack("psPaymentsObj.subscriptionMissingCallback", arg);
    }

    public static void sendPurchaseVerificationTracking(String info) {
        sendCallBack("psPaymentsObj.purchaseVerificationTracking", info);
    }

    public static void saveUpdatedFirebaseToken(String token) {
        sendCallBack("psNotifsObj.saveFirebaseToken", token);
    }

    /**
     * Turns "name:type:qty:price:numericPrice;" entries into the cash packages. Cash packages are
     * those of type 1 (coins); other types and malformed entries are left out.
     */
    public static JSONArray sanitizeForCashPackages(String localeInfo) {
        JSONArray cashPackages = new JSONArray();
        // split drops trailing empty strings, so a final ";" adds no entry. An empty input gives
        // one empty entry, which fails the length check.
        for (String entry : localeInfo.split(";")) {
            String[] parts = entry.split(":");
            try {
                // Example: "Coins:1:500:$0.99:0.99" has five parts and type 1, so it becomes name
                // Coins, qty 500, price "$0.99" and priceNumeric 0.99. An entry with type 2 is
                // skipped, and a non-numeric type throws here and is caught.
                if (parts.length != 5 || Integer.parseInt(parts[1]) != CASH_PKG_TYPE)
                    continue;
                JSONObject pkg = new JSONObject();
                pkg.put("name", parts[0]);
                pkg.put("type", CASH_PKG_TYPE);
                pkg.put("qty", Integer.parseInt(parts[2]));
                pkg.put("price", parts[3]);
                pkg.put("priceNumeric", Double.parseDouble(parts[4]));
                cashPackages.put(pkg);
            } catch (Exception e) {
                Log.i("Solitaire", "Skipping malformed package info: " + entry);
            }
        }
        return cashPackages;
    }

    /**
     * Tracks the tap on a local notification and tells the game's script about it.
     */
    public static void handleNotifClick(Bundle bundle) {
        // Missing extras default to empty strings, so both the tracking call and the callback
        // always get all five fields.
        String day = bundle.getString("day", "");
        String notifName = bundle.getString("notifName", "");
        String alarmNo = bundle.getString("alarmNo", "");
        String textOrImage = bundle.getString("textOrImage", "");
        String dayType = bundle.getString("dayType", "");
        Log.i("Solitaire", "Click tracking - on click:" + day + ":" + notifName + ":" + alarmNo + ":" + textOrImage + ":" + dayType);
        // The counter is recorded before the script hears of the click, and it uses the fixed
        // value "1" per tap.
        Track.trackCounter("local", "click", day, notifName, alarmNo, textOrImage, dayType, "1", "");
        JSONObject json = new JSONObject();
        try {
            json.put("day", day);
            json.put("notifName", notifName);
            json.put("alarmNo", alarmNo);
            json.put("textOrImage", textOrImage);
            json.put("dayType", dayType);
        } catch (Exception e) {
        }
        // The object goes to the script as JSON text inside one string argument, and the script
        // has to parse it.
        sendCallBack("psNotifsObj.notifClicked", json.toString());
    }

    /**
     * Claims only the result of the in-app update flow that PSUtil.forceUpdate starts.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning false tells the caller that this result was not handled here.
        if (requestCode != UPDATE_REQUEST_CODE)
            return false;
        Log.i("Solitaire", "In-app update flow result: " + resultCode);
        Track.trackCounter("debug", "in_app_update", "result", "" + resultCode, "", "", "", "1", "");
        return true;
    }

    public static void onCreate() {
        // Game needs its context before Game.get. A failed load is only logged, Game.init still
        // runs, and only then is the alarm receiver told the app is live.
        Game.setContext(PSUtil.getCurrentActivity());
        try {
            Game.get();
        } catch (Exception e) {
            Log.i("Solitaire", "Game load failed on create: " + e.getMessage());
        }
        Game.init();
        AlarmReceiver.setAppLive(true);
    }

    /**
     * Coming back from the Flutter screen is no actual resume (PSUtil.isActualAppResume), so the
     * game is marked in front here too.
     */
    public static void onStart() {
        AlarmReceiver.setAppPaused(false);
    }

    public static void onResume() {
        AlarmReceiver.setAppPaused(false);
        PSAdmobBanners.onResume();
        PSXpromoAds.onAppResume();
    }

    public static void onPause() {
        AlarmReceiver.setAppPaused(true);
        Game.onPause();
        PSAdmobBanners.onPause();
    }

    public static void onStop() {
        // Only the stop time is kept here; shouldGameRestart makes the restart decision later.
        setActivityBackgroundTime(Util.getCurrentTimestamp());
    }

    public static void onRestart(Context context) {
        Log.i("Solitaire", "Game specific: on restart");
    }

    /**
     * The game stops being live only when the activity in front is finishing. After restartGame
     * the old activity is destroyed while the new one is already in front.
     */
    public static void onDestroy() {
        // Checks the activity PSUtil holds, which may not be the one being destroyed. A destroy
        // caused by a configuration change is not finishing either, so the app stays marked live.
        if (PSUtil.getCurrentActivity().isFinishing()) {
            AlarmReceiver.setAppLive(false);
        }
        // Banners are torn down on every destroy, finishing or not.
        PSAdmobBanners.onDestroy();
    }

    public static void onBackPressed() {
        Log.i("Solitaire", "Game specific: back pressed");
    }

    public static void setActivityBackgroundTime(long seconds) {
        activityBackgroundTime = seconds;
    }

    /**
     * True after more than RESTART_AFTER_BACKGROUND_SECONDS in the background; 0 means not set.
     */
    public static boolean shouldGameRestart() {
        // Example: stopped at 1000 s and now at 2900 s gives 1900 > 1800, so restart. At 2800 s
        // the gap is exactly 1800, which is not greater, so no restart.
        return activityBackgroundTime > 0 && Util.getCurrentTimestamp() - activityBackgroundTime > RESTART_AFTER_BACKGROUND_SECONDS;
    }

    /**
     * Starts the game afresh in a new task and finishes the current activity.
     */
    public static void restartGame(Context context) {
        Log.i("Solitaire", "Restarting game after a long time in the background");
        Intent intent = new Intent(context, AppActivity.class);
        // NEW_TASK lets a non-activity context start it, and CLEAR_TASK removes the old task's
        // activities so the game starts from a fresh root.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        Activity activity = PSUtil.getCurrentActivity();
        // The new task is already started at this point, and the null check covers PSUtil holding
        // no activity.
        if (activity != null)
            activity.finish();
    }

    /**
     * PSUtil keeps the activity itself (getCurrentActivity); this only records the change.
     */
    public static void setCurrentActivity(Activity activity) {
        Log.i("Solitaire", "Current activity: " + activity.getLocalClassName());
    }
}
