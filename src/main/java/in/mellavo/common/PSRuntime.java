/*
 * init stores the activity and logs it; nothing in the class reads the stored activity.
 */
package in.mellavo.common;

import android.app.Activity;
import android.util.Log;

/**
 * Keeps the activity the runtime was started on.
 */
public class PSRuntime {
	private static Activity activity = null;

	public static void init(Activity activity) {
		PSRuntime.activity = activity;
		Log.i("Solitaire", "PSRuntime: init");
	}
}
