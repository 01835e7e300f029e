// Stand-in for the Play Billing client: answers unpaid unless a test's own call sets what it holds.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class c_2 {
    private static List<l> skuDetails = new ArrayList<>();
    private static final Map<String, List<j>> owned = new HashMap<>();
    private static int nextCode = 1;
    private static List<j> nextPurchases = null;
    private final k listener;

    private c_2(k listener) {
        this.listener = listener;
    }

    public static a a(Context context) {
        return new a();
    }

    // Test hook: the SKU details the store knows (default none).
    public static void setSkuDetailsForTest(List<l> details) {
        skuDetails = new ArrayList<>(details);
    }

    // Test hook: the purchases owned of one type, "inapp" or "subs" (default none).
    public static void setOwnedPurchasesForTest(String skuType, List<j> purchases) {
        owned.put(skuType, new ArrayList<>(purchases));
    }

    // Test hook: how the next purchase flow ends (once; then cancelled again). With code 0 the
    // purchases become owned until consumed.
    public static void setNextPurchaseForTest(int responseCode, List<j> purchases) {
        nextCode = responseCode;
        nextPurchases = purchases;
    }

    /**
     * Calls back at once, inside this call, always with code 0. Nothing ever calls
     * onBillingServiceDisconnected. Play Billing answers the setup later, asynchronously.
     */
    public void a(e_2 setupListener) {
        setupListener.onBillingSetupFinished(new g_2(0, ""));
    }

    public void a(m params, n detailsListener) {
        List<l> found = new ArrayList<>();
        for (l details : skuDetails) {
            if (details.type.equals(params.type) && params.skus.contains(details.e())) {
                found.add(details);
            }
        }
        detailsListener.onSkuDetailsResponse(new g_2(0, ""), found);
    }

    public j.a a(String skuType) {
        List<j> list = owned.get(skuType);
        return new j.a(list == null ? new ArrayList<>() : new ArrayList<>(list));
    }

    public void a(Activity activity, f_2 params) {
        int code = nextCode;
        List<j> purchases = nextPurchases;
        nextCode = 1;
        nextPurchases = null;
        if (code == 0 && purchases != null) {
            owned.computeIfAbsent(params.sku.type, t -> new ArrayList<>()).addAll(purchases);
        }
        Log.i("Solitaire", "Billing: purchase flow for " + params.sku.e() + " ends with " + code);
        listener.onPurchasesUpdated(new g_2(code, ""), purchases);
    }

    public void a(h_2 params, i consumeListener) {
        for (List<j> list : owned.values()) {
            list.removeIf(p -> p.e().equals(params.token));
        }
        consumeListener.onConsumeResponse(new g_2(0, ""), params.token);
    }

    /**
     * Answers OK, but nothing marks the purchase as acknowledged, so j.h() keeps whatever its JSON
     * says. In Play Billing, later queries show the purchase as acknowledged.
     */
    public void a(com.android.billingclient.api.a params, b_2 ackListener) {
        Log.i("Solitaire", "Billing: acknowledged " + params.token);
        ackListener.onAcknowledgePurchaseResponse(new g_2(0, ""));
    }

    public static class a {
        private k listener;

        public void a(k listener) {
            this.listener = listener;
        }

        // Pending purchases need nothing to enable here.
        public void b() {
        }

        /**
         * Builds even without a listener or a call to b(). Play Billing's builder throws
         * IllegalArgumentException in either case.
         */
        public c_2 a() {
            return new c_2(listener);
        }
    }
}
