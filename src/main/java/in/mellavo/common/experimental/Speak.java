/*
 * Stores the activity given to setActivity in a static field, overwriting the previous one, and
 * logs it.
 */
package in.mellavo.common.experimental;

import android.app.Activity;
import android.util.Log;

/**
 * Keeps the activity that speech input is started from.
 */
public class Speak {
	private static Activity activity = null;

	public static void setActivity(Activity activity) {
		Speak.activity = activity;
		Log.i("Solitaire", "Speak: activity set");
	}
}
