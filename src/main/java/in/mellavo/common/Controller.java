/*
 * Stores a context through setContext and logs it; nothing in the class reads it back.
 */
package in.mellavo.common;

import android.content.Context;
import android.util.Log;

/**
 * Keeps the context handed to it at start.
 */
public class Controller {
	private static Context context = null;

	public static void setContext(Context context) {
		Controller.context = context;
		Log.i("Solitaire", "Controller: context set");
	}
}
