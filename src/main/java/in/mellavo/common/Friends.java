/*
 * A lazily made singleton that get() hands out only after setContext. The instance holds no data,
 * so the only effect of get() is the context check.
 */
package in.mellavo.common;

import android.content.Context;

/**
 * The player's friends; only its creation is used.
 */
public class Friends {
	private static Context context = null;
	private static Friends friends = null;

	private Friends() {
	}

	public static Friends get() throws Exception {
		if (context == null)
			throw new Exception("Friends context must be initialized before asking for friends object.");
		if (friends == null)
			friends = new Friends();
		return friends;
	}

	public static void setContext(Context context) {
		Friends.context = context;
	}
}
