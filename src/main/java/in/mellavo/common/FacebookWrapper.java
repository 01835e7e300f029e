/*
 * Creates one wrapper and its CallbackManager together on the first get(). setActivity stores an
 * activity separately, and the class itself does not use it.
 */
package in.mellavo.common;

import android.app.Activity;
import android.util.Log;

import com.facebook.CallbackManager;

/**
 * Holds the Facebook callback manager that activity results are offered to.
 */
public class FacebookWrapper {
	private static Activity activity = null;
	private static FacebookWrapper wrapper = null;
	private static CallbackManager callbackManager = null;

	private FacebookWrapper() {
	}

	/**
	 * The first call makes the wrapper and its callback manager.
	 */
	public static synchronized FacebookWrapper get() {
		// get is synchronized so that two threads cannot make two callback managers, but
		// getCallbackManager reads the field without that lock.
		if (wrapper == null) {
			wrapper = new FacebookWrapper();
			callbackManager = CallbackManager.Factory.create();
			Log.i("Solitaire", "FacebookWrapper: created");
		}
		return wrapper;
	}

	/**
	 * Null until get() has made it.
	 */
	public static CallbackManager getCallbackManager() {
		return callbackManager;
	}

	public static void setActivity(Activity activity) {
		FacebookWrapper.activity = activity;
		Log.i("Solitaire", "FacebookWrapper: activity set");
	}
}
