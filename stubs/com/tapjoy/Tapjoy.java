// Stand-in for the Tapjoy SDK: no Tapjoy service here; each call logs.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class Tapjoy {
    private static boolean connected = false;

    public static void connect(Context context) {
        // Connected at once here; real Tapjoy connects asynchronously with an SDK key and can
        // fail.
        connected = true;
        Log.i("Solitaire", "Tapjoy: connect");
    }

    public static boolean isConnected() {
        Log.i("Solitaire", "Tapjoy: isConnected " + connected);
        return connected;
    }

    public static void onActivityStart(Activity activity) {
        Log.i("Solitaire", "Tapjoy: onActivityStart");
    }

    public static void onActivityStop(Activity activity) {
        Log.i("Solitaire", "Tapjoy: onActivityStop");
    }
}
