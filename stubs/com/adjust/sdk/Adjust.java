// Stand-in for the Adjust attribution SDK: no attribution here; deeplinks are logged and kept.
package com.adjust.sdk;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

public class Adjust {
    public static Uri lastDeeplink;

    // No attribution service answers here, so there is no Adjust id.
    public static String getAdid() {
        return "";
    }

    public static void appWillOpenUrl(Uri url, Context context) {
        lastDeeplink = url;
        Log.i("Solitaire", "Adjust: deeplink " + url);
    }
}
