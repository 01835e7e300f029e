/*
 * Stores the activity given to setActivity and passes it to Tapjoy.connect when initializeTapjoy
 * runs, so setActivity has to come first.
 */
package in.mellavo.common;

import android.app.Activity;
import android.util.Log;

import com.tapjoy.Tapjoy;

/**
 * Keeps the activity that the ad networks are started on.
 */
public class Ads {
	private static Activity activity = null;

	public static void initializeTapjoy() {
		Log.i("Solitaire", "Ads: connecting Tapjoy");
		Tapjoy.connect(activity);
	}

	public static void setActivity(Activity activity) {
		Ads.activity = activity;
		Log.i("Solitaire", "Ads: activity set");
	}
}
