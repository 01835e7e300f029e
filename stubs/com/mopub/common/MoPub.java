// Stand-in for the MoPub ads SDK's lifecycle hooks: each only logs.
package com.mopub.common;

import android.app.Activity;
import android.util.Log;

/**
 * Unlike MoPub, which passes each event to registered lifecycle listeners, nothing is forwarded
 * here.
 */
public class MoPub {
    private static void log(String event) {
        Log.i("Solitaire", "MoPub: " + event);
    }

    public static void onCreate(Activity activity) {
        log("onCreate");
    }

    public static void onStart(Activity activity) {
        log("onStart");
    }

    public static void onResume(Activity activity) {
        log("onResume");
    }

    public static void onPause(Activity activity) {
        log("onPause");
    }

    public static void onStop(Activity activity) {
        log("onStop");
    }

    public static void onRestart(Activity activity) {
        log("onRestart");
    }

    public static void onDestroy(Activity activity) {
        log("onDestroy");
    }

    public static void onBackPressed(Activity activity) {
        log("onBackPressed");
    }
}
