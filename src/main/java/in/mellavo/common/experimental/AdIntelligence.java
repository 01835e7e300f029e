/*
 * Records the activity passed to init in a static field, replacing any earlier one, and logs the
 * call.
 */
package in.mellavo.common.experimental;

import android.app.Activity;
import android.util.Log;

/**
 * Keeps the activity the ad intelligence was started on.
 */
public class AdIntelligence {
	private static Activity activity = null;

	public static void init(Activity activity) {
		AdIntelligence.activity = activity;
		Log.i("Solitaire", "AdIntelligence: init");
	}
}
