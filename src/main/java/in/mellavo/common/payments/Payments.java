/*
 * Sells in-app packages and subscriptions through the billing client and delivers them to the
 * game. The private constructor, reached through get() after setActivity, turns
 * GameSpecific.pkgInfo and subscriptionsInfo into the PACKAGES table, connects the billing client
 * and loads store prices into PACKAGES_LOCALE. startPurchase launches a flow whose result arrives
 * in purchasesUpdatedListener and handlePurchase. consumeItem and queryPurchases then find owned
 * purchases and consume them, and consumeListener hands each consumed one to consumeFinish, which
 * grants it through GameSpecific callbacks and records its token. All state is static, and save
 * and load persist userPurchases together with the parallel purchaseList and signatureList arrays.
 */
package in.mellavo.common.payments;

import android.app.Activity;
import android.util.Log;

import com.adjust.sdk.purchase.ADJPVerificationInfo;
import com.adjust.sdk.purchase.ADJPVerificationState;
import com.adjust.sdk.purchase.AdjustPurchase;
import com.adjust.sdk.purchase.OnADJPVerificationFinished;
import com.android.billingclient.api.a;
import com.android.billingclient.api.a$a;
import com.android.billingclient.api.b_2;
import com.android.billingclient.api.c_2;
import com.android.billingclient.api.e_2;
import com.android.billingclient.api.f_2;
import com.android.billingclient.api.g_2;
import com.android.billingclient.api.h_2;
import com.android.billingclient.api.i;
import com.android.billingclient.api.j;
import com.android.billingclient.api.k;
import com.android.billingclient.api.l;
import com.android.billingclient.api.m;
import com.android.billingclient.api.n;

import in.mellavo.Game;
import in.mellavo.GameSpecific;
import in.mellavo.Util;
import in.mellavo.common.Analytics;
import in.mellavo.common.Track;
import in.mellavo.common.User;
import in.mellavo.common.flutter.FlutterBridge;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Only one instance exists, created lazily by get(). It serves as the Adjust verification callback
 * and owns purchasesUpdatedListener, while everything else is static and reached without the
 * instance.
 */
public class Payments implements OnADJPVerificationFinished {

    /**
     * Set to true by the first successful store detail callback in initializeSKUDetails; until
     * then getLocaleInfo returns an empty string.
     */
    public static boolean didQueryInventoryFinish = false;
    private static final String PRICE_NUMERIC = "priceNumeric";
    private static final String REGIONAL_PRICE_NUMERIC = "regionalPriceNumeric";
    private static final String PRICE = "price";
    private static final String NAME = "name";
    private static final String ORDER_ID = "order_id";
    private static final String TYPE = "type";
    private static final String QTY = "qty";
    private static final String TOKEN = "token";
    /**
     * piggyPurchaseFlowStarted only changes the tag that handlePaymentFailCallback passes on.
     * subscriptionPurchaseFlowStarted routes handlePurchase to the acknowledge branch instead of
     * the grant path.
     */
    private static boolean piggyPurchaseFlowStarted = false;
    private static boolean subscriptionPurchaseFlowStarted = false;
    /**
     * These two flags gate retries: attemptConsumeItem schedules another consume pass only while
     * purchaseComplete is true and purchaseGranted is false. handlePurchase and the already-owned
     * branch set that state, and consumeFinish clears it. purchaseGranted also decides whether
     * savePurchaseInfo records a token.
     */
    private static boolean purchaseComplete = false;
    private static boolean purchaseGranted = true;
    /**
     * Holds tokens already granted, each mapped to true, and is persisted. consumeFinish and
     * handlePurchase check it before calling GameSpecific.sendPurchaseCallback, so a recorded
     * token is not sent again.
     */
    private static JSONObject userPurchases = new JSONObject();
    /**
     * consumeListener receives only a token string, and this map lets it find the object it was
     * asked to consume. It is filled in queryPurchases and in the already-owned branch before each
     * consume call.
     */
    private static final Map<String, j> tokenToPurchaseMap = new HashMap<>();
    /**
     * Parallel arrays: entry i of purchaseList is the string from c() and entry i of signatureList
     * is the string from f() of the same purchase. handlePurchase appends them together and
     * updatePurchaseList prunes them together, so the indexes stay aligned.
     */
    private static JSONArray purchaseList = new JSONArray();
    private static JSONArray signatureList = new JSONArray();
    /**
     * Filled by initializeSKUDetails and keyed by e(). startPurchase needs an entry here to launch
     * a flow, so every purchase takes the fail path until the store query has answered.
     */
    private static final Map<String, l> mSkuDetailsMap = new HashMap<>();
    /**
     * pkgTypeStr, curPkgSku and curPuzzle describe the purchase in progress. startPurchase sets
     * them, and the result callbacks and tracking read them; a new call overwrites them, so only
     * one flow is followed at a time.
     */
    private static String pkgTypeStr = "";
    private static String curPkgSku = "";
    private static String curPuzzle = "";
    /**
     * Set in consumeListener just before Adjust verification starts, so that
     * onVerificationFinished can report it later.
     */
    private static String purchaseOrderId = "";
    /**
     * currency labels the configured PACKAGES prices in analytics. localCurrency is overwritten
     * with d() of each store detail, and covertToRegionalCurrency formats with it.
     */
    public static String currency = "USD";
    public static String localCurrency = "USD";
    /**
     * PACKAGES holds the prices parsed from configuration and is read by getQty, getPkgType and
     * getNumericPrice. PACKAGES_LOCALE starts as a separate copy of each entry and receives the
     * store's display price and regional numeric value.
     */
    private static final HashMap<String, JSONObject> PACKAGES = new HashMap<>();
    private static final HashMap<String, JSONObject> PACKAGES_LOCALE = new HashMap<>();
    private static Payments payments;
    private static Activity activity;
    private static Game game;
    /**
     * Set only after the billing connection reports code 0. consumeItem and tryToConsume check it
     * before querying purchases.
     */
    private static boolean billingSetupOk;
    private static final int PKG_TYPE_SUB = 10;


    /**
     * Runs when a consume request from queryPurchases or the already-owned branch finishes, and
     * ignores a token missing from tokenToPurchaseMap. On code 0 it starts Adjust verification
     * when enabled, removes the sku from the saved parallel arrays, saves, and passes the purchase
     * through verifyFromServer to consumeFinish. Any other code leads to attemptConsumeItem.
     */
    private static i consumeListener = new i() {
        @Override
        public void onConsumeResponse(g_2 result, String purchaseToken) {
            int responseCode = result.b();
            Log.i("Solitaire", "Purchase consume res:" + responseCode);
            final j purchase = tokenToPurchaseMap.get(purchaseToken);
            if (purchase == null) {
                return;
            }
            if (responseCode == 0) {
                if (GameSpecific.isAdjustPurchaseVerificationEnabled()) {
                    try {
                        // Stored before verifyPurchase because onVerificationFinished arrives
                        // later and reads the order id from this field.
                        purchaseOrderId = purchase.b();
                        AdjustPurchase.verifyPurchase(purchase.g(), purchase.e(), purchase.a(), Payments.get());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Dropping the saved entry here keeps the already-owned branch of
                // purchasesUpdatedListener from rebuilding and consuming this purchase again.
                updatePurchaseList(purchase.g());
                payments.save();
                Track.trackCounter("debug", "store_check", "con_finish", purchase.g(), "success", "", curPuzzle, "1", "");
                verifyFromServer(purchase);
            } else {
                Track.trackCounter("debug", "store_check", "con_finish", purchase.g(), "fail", "", curPuzzle, "1", "");
                // Retries after two seconds only while purchaseComplete is true and
                // purchaseGranted is false; otherwise attemptConsumeItem just logs.
                attemptConsumeItem();
                Track.trackCounter("debug", "inventory", "fail", "consume", "", "", curPuzzle, "1", "");
                Log.i("Solitaire", "Failure in consuming product:" + responseCode + "; " + result.a());
            }
        }
    };

    /**
     * Sends an acknowledge request built from the token e(). handlePurchase and queryPurchases
     * call it only for a purchase in state 1 whose h() is false.
     */
    private static void acknowledgeSubsPurchase(final j purchase) {
        a$a acknowledgePurchaseParamsBuilder = a.b();
        // get token for purchase acknowledgement
        acknowledgePurchaseParamsBuilder.a(purchase.e());
        a acknowledgePurchaseParams = acknowledgePurchaseParamsBuilder.a();
        final b_2 acknowledgePurchaseResponseListener =
                new b_2() {
                    @Override
                    public void onAcknowledgePurchaseResponse(g_2 billingResult) {
                        billingResult.b();
                    }
                };
        billingClient.a(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
    }

    /**
     * Schedules a single consume pass on a new Timer after 2000 ms, then moves to the UI thread
     * through activity.runOnUiThread, so consumeItem runs there just as it does from tryToConsume.
     * A purchase already granted, or no purchase in progress, is not retried here.
     */
    private static void attemptConsumeItem() {
        if (purchaseComplete && !purchaseGranted) {
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        Log.i("Solitaire", "attempt consume item");
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                consumeItem();
                            }
                        });
                    } catch (Exception e) {
                        Analytics.logException(e);
                    }
                }
            }, 2000);
        } else {
            Log.d("Solitaire", "Unable to schedule " + purchaseComplete + "," + purchaseGranted);
        }
    }


    /**
     * Grants a consumed purchase and keeps the consume loop going. It first marks the purchase
     * granted, then decides by token. With isNewPurchaseFlowEnabled at 0, a recorded token is only
     * tracked as already granted. Otherwise the grant callback goes out only for an unrecorded
     * token, because in the new flow handlePurchase has already sent it and recorded the token.
     * Synchronized on the class together with consumeItem.
     */
    private static synchronized void consumeFinish(String sku, j purchase) {
        Log.i("Solitaire", "Purchased and consumed sku:" + sku);
        try {
            purchaseGranted = true;
            purchaseComplete = false;
            String currentPurchaseToken = purchase.e();
            Log.i("Solitaire", "Token for purchase:" + currentPurchaseToken);
            boolean purchaseToken = userPurchases.has(currentPurchaseToken);
            if (purchaseToken && game.isNewPurchaseFlowEnabled() == 0) {
                Log.i("Solitaire", "Grant already made for purchase token");
                Track.trackCounter("store", pkgTypeStr, "grant", purchase.b() + "", "error", "granted", curPuzzle, "1", "");
                Track.trackCounter("debug", "store_check", "grant_error", sku, "already_granted", "", curPuzzle, "1", "");
            } else {
                try {
                    if (!purchaseToken) {
                        JSONObject json = new JSONObject();
                        json.put(NAME, sku);
                        json.put(TOKEN, currentPurchaseToken);
                        json.put(ORDER_ID, purchase.b());
                        GameSpecific.sendPurchaseCallback(json.toString());
                    }
                    Track.trackCounter("debug", "store_check", "coin_grant", sku, "native_side", "", curPuzzle, "1", "");
                    Analytics.syncFirebaseEvent("Solitaire_purchase", "granted");
                    Log.d("Solitaire", "native callback for cash grant:" + sku + ";" + currentPurchaseToken);
                } catch (Exception e) {
                    Analytics.logException(e);
                    // Resetting purchaseGranted makes savePurchaseInfo skip this token, so the
                    // grant is not recorded as done.
                    purchaseGranted = false;
                    Track.trackCounter("store", pkgTypeStr, "grant", purchase.b() + "", "error", "", curPuzzle, "1", "");
                    Log.i("Solitaire", "Something went wrong with the purchase index");
                }
                // Analytics and grant tracking run both for a fresh grant and for a token the new
                // flow already sent.
                consumeFinishTracking(sku, purchase, true);
            }

            if (!purchaseToken) {
                savePurchaseInfo(currentPurchaseToken);
            }
            // Starts another queryPurchases pass; the loop ends once no state-1 consumable is left
            // to consume.
            consumeItem();
        } catch (Exception e) {
            Track.trackCounter("store", pkgTypeStr, "grant", purchase.b() + "", "error_save", e.toString(), curPuzzle, "1", "");
            Log.i("Solitaire", "Failure in purchase grant:" + e.toString());
        }
    }

    /**
     * Reports with the configured price and type from PACKAGES, so an unknown sku is reported with
     * a price of 0.0 and a type of 0.
     */
    private static void consumeFinishTracking(String sku, j purchase, boolean consumed) {
        if (consumed) {
            Analytics.purchase(consumed, getNumericPrice(sku), currency, sku, "" + getPkgType(sku), sku, purchase.b(), purchase.c(), purchase.f());
            Track.trackCounter("store", pkgTypeStr, "grant", purchase.b() + "", sku, "", curPuzzle, "1", "");
        } else {
            Track.trackCounter("debug", "inventory", "fail", "consume", "", "", curPuzzle, "1", "");
        }
    }

    /**
     * Entry point of every consume pass: it starts queryPurchases when billing is ready and only
     * logs otherwise. Exceptions from the query are logged here and never reach the caller.
     */
    private static synchronized void consumeItem() {
        if (!billingSetupOk) {
            Log.i("Solitaire", "Billing setup not ok when attempting to consume item.");
        } else {
            Log.i("Solitaire", "Attempting to consume item:" + Util.getCurrentTimestampMs());
            try {
                Track.trackCounter("debug", "store_check", "no_pending_txn", "", "", "", curPuzzle, "1", "");
                queryPurchases();
            } catch (Exception e) {
                Analytics.logException(e);
                Log.d("Solitaire", "Failed to consume item:" + e.getMessage());
            }
            Log.i("Solitaire", "Consume item method done:" + Util.getCurrentTimestampMs());
        }
    }


    /**
     * Uses the device's default locale number format but swaps in localCurrency, so the symbol
     * follows the store while grouping and decimals follow the device. Currency.getInstance throws
     * for a code it does not recognize.
     */
    public static String covertToRegionalCurrency(float amount) {
        Currency currency = Currency.getInstance(Payments.localCurrency);
        final NumberFormat currencyFormat = NumberFormat.getCurrencyInstance();
        currencyFormat.setCurrency(currency);
        return currencyFormat.format(amount);
    }

    /**
     * Always uses US formatting, so 0.99f gives "$0.99" and longer fractions are rounded to two
     * digits.
     */
    public static String covertToUSCurrency(float amount) {
        NumberFormat currencyFormat = NumberFormat.getCurrencyInstance(Locale.US);
        return currencyFormat.format(amount);
    }

    /**
     * Builds the single instance on first use and calls load only after the constructor has filled
     * PACKAGES and started billing. setActivity must run first; otherwise the exception escapes
     * unchecked through rethrow and payments stays null.
     */
    public static Payments get() {
        try {
            if (activity == null) {
                throw new Exception("Payments activity must be initialized before asking for Payments object.");
            } else {
                if (payments == null) {
                    payments = new Payments();
                    payments.load();
                }
            }
            return payments;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Passes the getLocaleInfo string to GameSpecific.sanitizeForCashPackages and returns the
     * result as a string, so an empty string goes through before the price query finishes.
     */
    public static String getCashPackages() {
        return GameSpecific.sanitizeForCashPackages(getLocaleInfo()).toString();
    }

    /**
     * Serializes PACKAGES_LOCALE as entries of the form name:type:qty:price:numeric followed by a
     * semicolon. A key in.cardgame.solitaire.coins_100 with type 1, qty 100, price "$0.99" and
     * priceNumeric 0.99 yields "coins_100:1:100:$0.99:0.99;". The numeric part is the configured
     * priceNumeric, and only the display price comes from the store. Entry order follows the
     * HashMap, and an exception returns whatever was built before it.
     */
    public static String getLocaleInfo() {
        Log.i("Solitaire", "Getting pricing locale info");
        if (!didQueryInventoryFinish) {
            return "";
        } else {
            String result = "";
            try {
                Iterator iterator = PACKAGES_LOCALE.keySet().iterator();

                while (iterator.hasNext()) {
                    String pkgName = (String) iterator.next();
                    JSONObject pkg = (JSONObject) PACKAGES_LOCALE.get(pkgName);
                    // 22 is the length of the "in.cardgame.solitaire." prefix that the constructor
                    // adds to the keys of configured packages.
                    pkgName = pkgName.substring(22);
                    int type = pkg.getInt("type");
                    int qty = pkg.getInt("qty");
                    float numericPrice = (float) pkg.getDouble("priceNumeric");
                    String price = pkg.getString("price");
                    result = result + "" + pkgName + ":" + type + ":" + qty + ":" + price + ":" + numericPrice + ";";
                }
            } catch (Exception e) {
                Analytics.logException(e);
                Log.i("Solitaire", "Exception while getting locale info");
            }

            return result;
        }
    }

    /**
     * getNumericPrice, getPkgType and getQty each read one field of the configured PACKAGES entry.
     * They return 0 when the sku is unknown or the field cannot be read, and a quantity of 0 makes
     * handlePurchase treat the purchase as failed.
     */
    private static float getNumericPrice(String pkgName) {
        JSONObject pkg = (JSONObject) PACKAGES.get(pkgName);
        if (pkg != null) {
            try {
                return (float) pkg.getDouble("priceNumeric");
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }

        return 0.0F;
    }

    private static int getPkgType(String pkgName) {
        JSONObject pkg = (JSONObject) PACKAGES.get(pkgName);
        if (pkg != null) {
            try {
                return pkg.getInt("type");
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }

        return 0;
    }

    /**
     * Searches linearly and returns the first entry whose g() equals skuName, or null.
     * queryPurchases treats null as a package the user does not own.
     */
    private static j getPurchaseFromPurchaseList(String skuName, List<j> purchaseList) {
        for (j purchase : purchaseList) {
            if (skuName.equals(purchase.g())) {
                return purchase;
            }
        }
        return null;
    }

    private static int getQty(String pkgName) {
        JSONObject pkg = (JSONObject) PACKAGES.get(pkgName);
        if (pkg != null) {
            try {
                return pkg.getInt("qty");
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }

        return 0;
    }

    /**
     * Tells the game a purchase failed, tagged "piggy" while piggyPurchaseFlowStarted is set and
     * with an empty tag otherwise.
     */
    private static void handlePaymentFailCallback() {
        GameSpecific.handlePurchaseFailCallback(piggyPurchaseFlowStarted ? "piggy" : "");
    }

    /**
     * Handles one result for the sku in progress. A null object or a failed signature check leads
     * to the fail callback, and in a subscription flow only tracking and acknowledgement happen.
     * Otherwise, on code 0 with a non-zero configured quantity, the purchase is marked complete
     * and ungranted, granted right away when the new flow is on, and consumed through consumeItem.
     * It is then appended to the parallel arrays and saved.
     */
    private static void handlePurchase(j purchase, g_2 result) {
        int responseCode = result.b();
        boolean isFailure = responseCode != 0;
        Log.i("Solitaire", "Purchase result:" + result + ";" + isFailure);
        if (null == purchase) {
            handlePaymentFailCallback();
        } else {
            String skuName = purchase.g();
            Log.i("Solitaire", "Purchase result pkg info: " + skuName);
            if (!verifyValidSignature(purchase.c(), purchase.f())) {
                handlePaymentFailCallback();
            } else if (subscriptionPurchaseFlowStarted) {
                if (responseCode == 0) {
                    Track.trackCounter("store", pkgTypeStr, "purchase", "success", responseCode + "", result.b() + "", curPuzzle, "1", "");
                    // Acknowledges only skus whose names contain "subscription", are in state 1
                    // and have h() false.
                    if (purchase.g().contains("subscription") && purchase.d() == 1) {
                        if (!purchase.h()) {
                            acknowledgeSubsPurchase(purchase);
                        }
                    }
                } else {
                    Track.trackCounter("store", pkgTypeStr, "purchase", "fail", responseCode + "", result.b() + "", curPuzzle, "1", "");
                }

            } else {
                Log.i("Solitaire", "Payment handle purchase " + isFailure + " " + responseCode);
                if (!isFailure) {

                    // This pair lets attemptConsumeItem retry if consuming fails before
                    // consumeFinish grants the purchase.
                    purchaseComplete = true;
                    purchaseGranted = false;
                    int itemShouldGrantQuantity = getQty(skuName);
                    if (itemShouldGrantQuantity != 0) {
                        Track.trackCounter("store", pkgTypeStr, "purchase", "success", responseCode + "", result.b() + "", curPuzzle, "1", "");
                        Log.i("Solitaire", "Purchase success callback received.");
                        Analytics.syncFirebaseEvent("Solitaire_purchase", "success");
                        String userPurchaseToken = "";
                        try {
                            userPurchaseToken = purchase.e();
                        } catch (Exception e) {
                            Analytics.logException(e);
                        }

                        try {
                            // With the new flow on, the grant goes out here before consuming and
                            // the token is recorded. consumeFinish then finds the token in
                            // userPurchases and skips a second callback.
                            if (game.isNewPurchaseFlowEnabled() == 1) {
                                purchaseGranted = true;
                                purchaseComplete = false;
                                if (!userPurchases.has(userPurchaseToken)) {
                                    try {
                                        JSONObject json = new JSONObject();
                                        json.put(NAME, skuName);
                                        json.put(TOKEN, userPurchaseToken);
                                        json.put(ORDER_ID, purchase.b());
                                        GameSpecific.sendPurchaseCallback(json.toString());
                                        Log.i("Solitaire", "Store-screen package info  Request Send" + skuName);
                                    } catch (Exception e) {
                                        Analytics.logException(e);
                                    }
                                }

                                savePurchaseInfo(userPurchaseToken);
                            }

                            consumeItem();
                        } catch (Exception e) {
                            // consumeItem runs on both paths, so the purchase is still consumed
                            // when the grant step throws.
                            consumeItem();
                            Analytics.logException(e);
                        }

                        try {
                            // Clearing older entries for this sku before appending keeps at most
                            // one saved pair per sku, and the already-owned branch rebuilds that
                            // pair.
                            updatePurchaseList(purchase.g());

                            signatureList.put(purchase.f());
                            purchaseList.put(purchase.c());
                            payments.save();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.i("Solitaire", "Purchase failed");
                        Track.trackCounter("store", pkgTypeStr, "purchase", "fail", responseCode + "", result.b() + "", curPuzzle, "1", "");
                    }
                }
            }
        }

    }

    /**
     * Asks the billing client for store details of every configured sku under the given type
     * string; the constructor calls it once with "inapp" and once with "subs". Each returned
     * detail is kept in mSkuDetailsMap, and its prices are written into the matching
     * PACKAGES_LOCALE entry.
     */
    private static void initializeSKUDetails(List<String> SKUList, String billingparams) {
        m.a skuDetailsParamsBuilder = m.c();
        skuDetailsParamsBuilder.a(SKUList);
        skuDetailsParamsBuilder.a(billingparams);
        m skuDetailsParams = skuDetailsParamsBuilder.a();
        n skuDetailsResponseListener = new n() {
            @Override
            public void onSkuDetailsResponse(g_2 billingResult, List<l> skuDetailsList) {

                if (billingResult.b() == 0 && null != skuDetailsList) {
                    for (l skuDetail : skuDetailsList) {
                        mSkuDetailsMap.put(skuDetail.e(), skuDetail);
                        try {
                            String sku = skuDetail.e(), numericValue = "0";
                            // json is null for a sku absent from PACKAGES_LOCALE, so the put below
                            // throws and is logged, leaving only the mSkuDetailsMap entry for that
                            // sku.
                            JSONObject json = PACKAGES_LOCALE.get(sku);
                            // Divides c() by one million, so 990000 becomes 0.99 for
                            // regionalPriceNumeric.
                            BigDecimal priceDecimalFormatter = new BigDecimal(skuDetail.c() / 1000000f);
                            // Although named numericValue, this holds the display string from b(),
                            // with "Rs." replaced by the rupee sign and non-breaking spaces by
                            // plain spaces.
                            numericValue = skuDetail.b().replace("Rs.", "\u20b9").replace("\u00A0", " ");
                            json.put(PRICE, numericValue);
                            json.put(REGIONAL_PRICE_NUMERIC, priceDecimalFormatter.floatValue());
                            // Every detail overwrites localCurrency, so the last one processed
                            // wins.
                            localCurrency = skuDetail.d();
                            PACKAGES_LOCALE.put(sku, json);
                            Log.i("Solitaire", "Inventory: " + sku + ";" + numericValue);
                        } catch (Exception e) {
                            Analytics.logException(e);
                        }
                    }
                    // Set after the loop even if some entries failed, by whichever of the two
                    // queries succeeds first.
                    didQueryInventoryFinish = true;
                } else {

                    Track.trackCounter("debug", "inventory", "fail", "query", "", "", curPuzzle, "1", "");
                }
            }
        };

        billingClient.a(skuDetailsParams, skuDetailsResponseListener);
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so any Throwable, including checked ones, leaves
        // unchanged. The RuntimeException return type only lets callers write throw rethrow(e) so
        // the compiler sees the method end there.
        throw (T) thrown;
    }

    /**
     * Receives the result of every purchase flow. Code 1 goes straight to the fail callback. Code
     * 7, logged as already owned, marks a purchase complete and ungranted, rebuilds the first
     * saved pair for curPkgSku, consumes it and reports failure to the game. Any other code passes
     * each returned purchase matching curPkgSku to handlePurchase, which treats any non-zero code
     * as a failure. As an instance field, this listener is assigned before the constructor body
     * gives it to the billing builder.
     */
    private k purchasesUpdatedListener =
            new k() {
                @Override
                public void onPurchasesUpdated(g_2 billingResult, List<j> purchases) {
                    Log.i("Solitaire", "Payment flow purchase code " + billingResult.b());
                    int responseCode = billingResult.b();
                    if (responseCode == 1) {
                        handlePaymentFailCallback();
                        Track.trackCounter("store", pkgTypeStr, "purchase", "fail", responseCode + "", responseCode + "", curPuzzle, "1", "");
                    } else if (responseCode == 7) {
                        purchaseComplete = true;
                        purchaseGranted = false;
                        Log.i("Solitaire", "Payment flow purchase code for already owned " + purchaseList + " " + signatureList);
                        try {
                            // The loop stops at the shorter of the two arrays, so an index exists
                            // in both.
                            for (int index = 0; index < purchaseList.length() && index < signatureList.length(); index++) {
                                JSONObject jsonObj = new JSONObject("" + purchaseList.get(index));
                                String sku = jsonObj.getString("productId").toString();
                                if (sku.equals(curPkgSku)) {
                                    // The saved string and signature are turned back into an
                                    // object so that its token e() can key both the consume
                                    // request and the consumeListener lookup.
                                    j purchase = new j("" + purchaseList.get(index), "" + signatureList.get(index));

                                    tokenToPurchaseMap.put(purchase.e(), purchase);

                                    h_2.a consumeParamsBuilder = h_2.b();
                                    consumeParamsBuilder.a(purchase.e());
                                    h_2 consumeParams = consumeParamsBuilder.a();

                                    // ConsumeResponseListener
                                    billingClient.a(consumeParams, consumeListener);
                                    Util.showMessage("Something went wrong. Please try again.");
                                    // Only the first matching saved entry is consumed per
                                    // callback; consumeListener then carries on the loop.
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            Log.i("Solitaire", "Payment flow already owned exception: " + e.toString());
                            consumeItem();
                            Analytics.logException(e);
                        }
                        Log.i("Solitaire", "Purchase failed" + purchases + " Response Code:" + billingResult.b());
                        Track.trackCounter("store", pkgTypeStr, "purchase", "fail", responseCode + "", responseCode + "", curPuzzle, "1", "");
                        handlePaymentFailCallback();
                    } else {
                        if (purchases != null) {
                            for (j purchase : purchases) {
                                if (curPkgSku.equals(purchase.g())) {
                                    handlePurchase(purchase, billingResult);
                                }
                            }
                        }
                    }
                }
            };

    /**
     * Created once in the constructor; the static methods use it, so get() must have run before
     * them.
     */
    private static c_2 billingClient;

    /**
     * Records the sku, package type and curPuzzle for the callbacks, then launches the flow on the
     * UI thread with the store details from mSkuDetailsMap. A sku missing from PACKAGES, or one
     * without store details, gets the fail callback instead. purchaseBegin analytics is sent as
     * soon as the launch is queued, before the flow runs.
     */
    public static void startPurchase(final String pkgSku, final String pkgType, String curPuzzle) {//method to do the purchase
        Log.i("Solitaire", "Payment Attempting to purchase:" + pkgSku);
        pkgTypeStr = pkgType;
        Payments.curPuzzle = curPuzzle;
        curPkgSku = pkgSku;
        try {
            JSONObject pkgInfo = (JSONObject) PACKAGES.get(pkgSku);
            if (pkgInfo == null) {
                handlePaymentFailCallback();
            } else {
                int qty = pkgInfo.getInt(QTY);
                int pkgType1 = pkgInfo.getInt(TYPE);
                Log.i("Solitaire", "Payment Attempting to purchase:" + qty + "; " + pkgSku);
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            // Only the plain branch clears both flags; each of the other two sets
                            // one flag and leaves the other as it was.
                            if (pkgType.equals("subscription")) {
                                subscriptionPurchaseFlowStarted = true;
                            } else if(curPkgSku.contains("piggy")){
                                piggyPurchaseFlowStarted = true;
                            } else {
                                subscriptionPurchaseFlowStarted = false;
                                piggyPurchaseFlowStarted = false;
                            }

                            l skuDetails = mSkuDetailsMap.get(pkgSku);
                            if (skuDetails == null) {
                                handlePaymentFailCallback();
                            } else {
                                f_2.a purchaseParamsBuilder = f_2.e();
                                purchaseParamsBuilder.a(skuDetails);
                                f_2 purchaseParams = purchaseParamsBuilder.a();

                                billingClient.a(activity, purchaseParams);
                            }
                        } catch (Exception e) {
                            Log.d("Solitaire", "Payment Failure in purchase attempt" + e.toString());
                            Analytics.logException(e);
                        }

                    }
                });
                Analytics.purchaseBegin(getNumericPrice(pkgSku), currency, pkgSku, pkgType1 + "", pkgSku);
            }
        } catch (Exception e) {
            Analytics.logException(e);
            Log.d("Solitaire", "Payment Failure in purchase attempt" + e.toString());
        }
    }

    /**
     * Sends a route "store", action "coinUpdate" message carrying the total and earned coin
     * strings to the Flutter module. A failed put is logged, and the object is sent anyway.
     */
    public static void storeCoinUpdate(String totalCoin, String coin) {
        Log.i("Solitaire", "Store-screen package info  Coin Update");
        try {
            Game.get();
            User.get().getTrackingRefId();
        } catch (Exception e) {

        }
        JSONObject json = new JSONObject();
        try {
            json.put("route", "store");
            json.put("action", "coinUpdate");
            json.put("updateCoin", totalCoin);
            json.put("coinEarned", coin);
        } catch (Exception e) {
            Log.i("Solitaire", "Store-screen package info  Request Send" + e.toString());
        }
        Log.i("Solitaire", "Store-screen package info  Request Send" + json.toString());
        FlutterBridge.sendDataToFlutterModule(json.toString(), false);
    }

    /**
     * Builds the showStoreScreen message: the getCashPackages string goes under "data", the
     * caller's five values under the keys shown, and "g" is fixed to "16". A failed put is
     * ignored, and whatever was built is still sent.
     */
    public static void storeScreen(String coin, String platinumCoin, String diamond, String emerald, String topaz) {
        Log.i("Solitaire", "Store-screen package info " + getCashPackages());
        try {
            Game.get();
            User.get().getTrackingRefId();
        } catch (Exception e) {

        }
        JSONObject json = new JSONObject();
        try {
            json.put("ftue", diamond);
            json.put("trackKingdom", emerald);
            json.put("trackSpecies", topaz);
            json.put("route", "store");
            json.put("action", "showStoreScreen");
            json.put("r", coin);
            json.put("g", "16");
            json.put("data", getCashPackages());
            json.put("coin", platinumCoin);
        } catch (Exception e) {

        }
        FlutterBridge.sendDataToFlutterModule(json.toString(), true);
    }

    /**
     * Passes the caller's string through unchanged as storeConfig in an initStore message.
     */
    public static void storeViewInit(String totalCoin) {
        Log.i("Solitaire", "Store-screen package info  Coin Update");
        Log.i("Solitaire", "store view: config " + totalCoin);
        try {
            Game.get();
            User.get().getTrackingRefId();
        } catch (Exception e) {

        }
        JSONObject json = new JSONObject();
        try {
            json.put("route", "store");
            json.put("action", "initStore");
            json.put("storeConfig", totalCoin);
        } catch (Exception e) {
            Log.i("Solitaire", "Store-screen package info  Request Send" + e.toString());
        }
        FlutterBridge.sendDataToFlutterModule(json.toString(), false);
    }

    public static void selectItemToPurchase(String itemCode) {

    }

    /**
     * Parses the configured packages, then connects billing. Each pkgInfo entry is colon
     * separated, and the key is field 0 with the in.cardgame.solitaire. prefix. For example,
     * "coins_100:x:1:100:0.99:USD" becomes key in.cardgame.solitaire.coins_100 with type 1, qty
     * 100, priceNumeric 0.99 and price "USD 0.99". A short or non-numeric entry throws, which
     * stops parsing of the rest, and the exception is logged.
     */
    private Payments() {
        try {
            String[] pkgInfos = GameSpecific.pkgInfo;

            for (String parts : pkgInfos) {
                String[] pkgParts = parts.split(":");
                JSONObject pkg = new JSONObject();
                String pkgName = pkgParts[1];
                String type = pkgParts[2];
                String qty = pkgParts[3];
                String price = pkgParts[4];
                String currency1 = pkgParts[5];
                pkgName = "in.cardgame.solitaire." + pkgParts[0];
                pkg.put(NAME, pkgName);
                pkg.put(TYPE, Integer.parseInt(type));
                pkg.put(QTY, Integer.parseInt(qty));
                pkg.put(PRICE_NUMERIC, Float.parseFloat(price));
                pkg.put(PRICE, currency1 + " " + price);
                pkg.put(REGIONAL_PRICE_NUMERIC, Float.parseFloat(price));
                PACKAGES.put(pkgName, pkg);
                // The toString round trip gives PACKAGES_LOCALE its own copy, so store prices
                // written there leave the PACKAGES values unchanged.
                PACKAGES_LOCALE.put(pkgName, new JSONObject(pkg.toString()));
            }

            String[] subsPkgInfo = GameSpecific.subscriptionsInfo;
            // Subscription entries have the form name:price:currency. They keep their name without
            // a prefix and always get type 10 and quantity 1.
            for (String parts : subsPkgInfo) {
                String[] subsPkgParts = parts.split(":");
                JSONObject pkg = new JSONObject();
                String pkgName = subsPkgParts[0];
                String price = subsPkgParts[1];
                String currency1 = subsPkgParts[2];

                pkg.put("name", pkgName);
                pkg.put(TYPE, Integer.parseInt("" + PKG_TYPE_SUB));
                pkg.put(QTY, Integer.parseInt("1"));
                pkg.put(PRICE_NUMERIC, Float.parseFloat(price));
                pkg.put(PRICE, currency1 + " " + price);
                pkg.put(REGIONAL_PRICE_NUMERIC, Float.parseFloat(price));
                PACKAGES.put(pkgName, pkg);
                PACKAGES_LOCALE.put(pkgName, new JSONObject(pkg.toString()));
            }

            // Game must have the activity as context before Game.get is called.
            if (!Game.isContextSet()) {
                Game.setContext(activity);
            }

            game = Game.get();
        } catch (Exception e) {
            Log.i("Solitaire", "Exception with pkg declaration");
            Analytics.logException(e);
        }

        try {
            // Initiate billing client
            c_2.a billingClientBuilder = c_2.a(activity);
            billingClientBuilder.a(purchasesUpdatedListener);
            billingClientBuilder.b();
            billingClient = billingClientBuilder.a();

            // Establish connection to billing client
            billingClient.a(
                    new e_2() {
                        @Override
                        public void onBillingSetupFinished(g_2 billingResult) {
                            // Both detail queries use the full sku list. billingSetupOk is set
                            // right after they are queued, before their answers arrive, and stays
                            // false if setup reports any other code.
                            if (billingResult.b() == 0) {

                                List<String> skuList = new ArrayList<>(PACKAGES.keySet());
                                Log.i("Solitaire", "Payment Sku list:" + skuList); // creating list of SKUs

                                initializeSKUDetails(skuList, "inapp");
                                initializeSKUDetails(skuList, "subs");
                                billingSetupOk = true;
                            }
                        }

                        @Override
                        public void onBillingServiceDisconnected() {
                        }
                    });
        } catch (Exception e) {
            Log.i("Solitaire", "Payment connection exception: " + e.toString());

            Analytics.logException(e);
        }

    }

    /**
     * Restores userPurchases and the parallel arrays from solitaire_native_payments.json. Any
     * failure, such as the file not existing yet, returns false; fields assigned before the
     * failing key keep their new values, and the rest keep their current ones.
     */
    private boolean load() {
        try {
            String json = GameSpecific.loadFromLocalStorage("solitaire_native_payments.json");
            JSONObject pkg = new JSONObject(json);
            userPurchases = pkg.getJSONObject("userPurchases");
            purchaseList = pkg.getJSONArray("purchaseList");
            signatureList = pkg.getJSONArray("signatureList");
            return true;
        } catch (Exception e) {
            Log.i("Solitaire", "No data for payments yet.");
            return false;
        }
    }

    // when user already made purchases
    private static void queryPurchases() {
        // Collects owned purchases of both types. The subscription list is fetched only when the
        // in-app list is not null, and a null in-app list is reported as a failure. While walking
        // PACKAGES, purchases not in state 1 are skipped, and active subscriptions are
        // acknowledged if needed and reported through sendPurchaseSubscriptionCallback. The first
        // other owned package is checked and consumed, and the walk stops there. If no
        // subscription was found, sendSubscriptionMissingCallback fires.
        List<j> purchaseList = billingClient.a("inapp").a();
        if (null != purchaseList) {
            List<j> subPurchaseList = billingClient.a("subs").a();
            if (subPurchaseList != null) {
                purchaseList.addAll(subPurchaseList);
            }
        }
        if (purchaseList == null) {
            handlePaymentFailCallback();
        } else {
            boolean userHasSubscription = false;
            Log.i("Solitaire", "Inventory purchase is not null " + purchaseList);

            if (billingSetupOk) {
                boolean proceed = true;
                Iterator iterator = PACKAGES.keySet().iterator();

                while (iterator.hasNext()) {
                    String pkgName = (String) iterator.next();
                    int qty = getQty(pkgName);
                    // create purchase object from sku and list of all purchases
                    j purchase = getPurchaseFromPurchaseList(pkgName, purchaseList);
                    if (purchase == null) continue;

                    int purchaseState = purchase.d();

                    if (1 != purchaseState) {
                        Track.trackCounter("debug", "store_check", "rec_inv", pkgName, "fail", "", curPuzzle, "1", "");
                        continue;
                    }

                    if (pkgName.contains("subscription")) {
                        if (!purchase.h()) {
                            acknowledgeSubsPurchase(purchase);
                        }
                        try {
                            JSONObject json = new JSONObject();
                            json.put("productId", pkgName);
                            json.put("orderId", purchase.b());
                            json.put("purchaseToken", purchase.e());
                            Track.trackCounter("debug", "subscription_active", pkgName, purchase.b(), "", "", curPuzzle, "1", "");
                            GameSpecific.sendPurchaseSubscriptionCallback(json.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        userHasSubscription = true;
                        continue;
                    }

                    // verify that SKU is valid signature
                    proceed = verifyValidSignature(purchase.c(), purchase.f());

                    if (proceed) {
                        Track.trackCounter("debug", "store_check", "rec_inv", pkgName, "success", "", curPuzzle, "1", "");
                        Track.trackCounter("debug", "inventory", "consume", qty + "", "", "", curPuzzle, "1", "");
                        Log.i("Solitaire", "Attempting to consume asynchronously:" + purchase.g());
                        // Creating a map of your tokens to your purchases
                        // we need to be able to get a purchase via its token
                        tokenToPurchaseMap.put(purchase.e(), purchase);

                        // consume purchase
                        h_2.a consumeParamsBuilder = h_2.b();
                        consumeParamsBuilder.a(purchase.e());
                        h_2 consumeParams = consumeParamsBuilder.a();

                        // ConsumeResponseListener
                        billingClient.a(consumeParams, consumeListener);

                    } else {
                        Track.trackCounter("debug", "store_check", "server_verify", pkgName, "fail", "", curPuzzle, "1", "");
                    }
                    // Reached whether or not the signature check passed, so only one consumable is
                    // handled per pass; consumeFinish starts the next pass after granting.
                    break;
                }
                if (!userHasSubscription) {
                    GameSpecific.sendSubscriptionMissingCallback("");
                }
            } else { // error in querying inventory
                // With billing not ready, a retry is scheduled, subject to the gate in
                // attemptConsumeItem.
                Track.trackCounter("debug", "inventory", "fail", "query", "", "", curPuzzle, "1", "");
                Log.i("Solitaire", "Failure in querying inventory");
                attemptConsumeItem();
            }
        }
    }

    /**
     * Records the token only while purchaseGranted is true, so a grant whose callback threw is not
     * recorded, and a later pass sends it again. Each record saves the whole state.
     */
    private static void savePurchaseInfo(String purchaseToken) {
        try {
            if (purchaseGranted) {
                userPurchases.put(purchaseToken, true);
                payments.save();
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    /**
     * Must be called before get(); the same activity also runs UI-thread work and launches
     * purchase flows.
     */
    public static void setActivity(Activity context) {
        activity = context;
    }

    /**
     * Lets the host start a consume pass for purchases left from earlier sessions. It does nothing
     * unless get() has built the instance, billing is ready and Util.initJSComplete is set.
     */
    public static void tryToConsume() {
        if (payments != null && billingSetupOk && Util.initJSComplete) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    consumeItem();
                }
            });
        }
    }

    /**
     * Rebuilds both arrays without the entries whose productId equals sku, copying pairs together
     * so the indexes stay aligned; for example [A, B, A] becomes [B]. Only indexes present in both
     * arrays are kept, and on a parse error the old arrays stay in place.
     */
    private static void updatePurchaseList(String sku) {
        try {
            JSONArray nSignatureList = new JSONArray();
            JSONArray nPurchaseList = new JSONArray();
            for (int index = 0; index < purchaseList.length() && index < signatureList.length(); index++) {
                String purchase = "" + purchaseList.get(index);
                JSONObject jsonObj = new JSONObject(purchase);
                if (!sku.equals(jsonObj.getString("productId"))) {
                    nPurchaseList.put(purchaseList.get(index));
                    nSignatureList.put(signatureList.get(index));
                }
            }
            purchaseList = nPurchaseList;
            signatureList = nSignatureList;
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    /**
     * Calls consumeFinish directly with the sku from g(); no request leaves the device here.
     */
    private static void verifyFromServer(final j purchase) {
        consumeFinish(purchase.g(), purchase);
    }

    /**
     * Checks the signature against signedData with Security.verifyPurchase and the embedded Base64
     * public key. Any exception counts as a failed check, so malformed input rejects the purchase.
     */
    private static boolean verifyValidSignature(String signedData, String signature) {
        boolean result;
        try {
            String base64PublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAijcsMkynwSO6n0C27XiRIOMlitk5YX8UGbtpu73bCbDirM4eEU2eha4Z1xkEYSm0qY+Bm6U03GZZmClyFdu2MF46De00pc6Ny6c07YJY+/QL2sF62ceFVMlKDlZnco739+EugOCFCQ/CA1E7N3YVX40tGulfjxyGjOeRRZWH123MXSUTwtvgxN7K2kZHA6bFZol/4BRChnchu38FK9VpYGg7llGk7Xr2YroYwnL4Ew+ud+6uiRKEAiy/LUMJOpFMwM7+lDIZCtmJyxI/VbSI+1Ja9Zd/fyRWi3qyasNv3k9kkWeTiftGZoOoNdDjTQkBi3Frw0/cjz8gw+yBF4qr1QIDAQAB";

            result = Security.verifyPurchase(base64PublicKey, signedData, signature);
        } catch (Exception e) {
            Analytics.logException(e);
            result = false;
        }

        return result;
    }

    /**
     * Writes userPurchases and both arrays as a single JSON object to
     * solitaire_native_payments.json, in the same layout that load reads. On failure it logs and
     * returns false.
     */
    public boolean save() {
        try {
            JSONObject pkg = new JSONObject();
            pkg.put("userPurchases", userPurchases);
            pkg.put("purchaseList", purchaseList);
            pkg.put("signatureList", signatureList);
            String json = pkg.toString();
            GameSpecific.saveToLocalStorage("solitaire_native_payments.json", json);
            return true;
        } catch (Exception e) {
            Analytics.logException(e);
            return false;
        }
    }

    /**
     * Callback for the AdjustPurchase.verifyPurchase call started in consumeListener. It maps the
     * verification state to a status label and an event token, keeping "Not verified" when none of
     * the three states matches. It then reports the result with purchaseOrderId and the configured
     * price of curPkgSku, both taken from the static fields rather than from verificationInfo.
     */
    @Override
    public void onVerificationFinished(ADJPVerificationInfo verificationInfo) {
        boolean singleInAppPurchase = false;
        String purchaseStatus = "Not verified", attributionEvent = "3ebw01";
        double purchaseValue = getNumericPrice(curPkgSku);

        Log.i("Solitaire", "Purchase status : onVerificationFinished" + verificationInfo.getVerificationState() + " " + verificationInfo.getStatusCode() + " " + verificationInfo.getMessage() + " " + purchaseOrderId + " " + getNumericPrice(curPkgSku));


        if (verificationInfo.getVerificationState() == ADJPVerificationState.ADJPVerificationStatePassed) {
            purchaseStatus = "Passed";
            attributionEvent = "d4yx6r";
            singleInAppPurchase = true;
        } else if (verificationInfo.getVerificationState() == ADJPVerificationState.ADJPVerificationStateFailed) {
            purchaseStatus = "Failed";
            attributionEvent = "d3k4j9";
            singleInAppPurchase = false;
        } else if (verificationInfo.getVerificationState() == ADJPVerificationState.ADJPVerificationStateUnknown) {
            purchaseStatus = "Unknown";
            attributionEvent = "jv8kzy";
            singleInAppPurchase = false;
        }
        GameSpecific.sendPurchaseVerificationTracking(purchaseStatus + ":" + purchaseOrderId + ":" + purchaseValue);
        Analytics.sendPurchaseVerificationEvents(attributionEvent, singleInAppPurchase, purchaseValue, currency);
    }
}
