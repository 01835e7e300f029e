/*
 * Keeps one shared, lazily created User whose fields come from the JSON the game's script stores
 * in the engine's local storage under solitaire_user.json. setContext must be called first, or get
 * throws. Each get parses the stored text again into the same instance, so getters return what the
 * most recent get read. Fields start empty or false and keep their last value for any key that is
 * missing, JSON null or unreadable.
 */
package in.mellavo.common;

import android.content.Context;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONObject;

/**
 * The player's account as the game's script stores it. Reloaded on every get(); absent keys keep
 * their current values.
 */
public class User {
	private static Context context = null;
	private static User user = null;

	private String psId = "";
	private String trackingRefId = "";
	private String chosenName = "";
	private String chosenEmail = "";
	private String gameUserInfoHash = "";
	private String created = "";
	private String email = "";
	private String syncId = "";
	private boolean isPayer = false;

	private User() {
	}

	public static User get() throws Exception {
		if (context == null)
			throw new Exception("User context must be initialized before asking for user object.");
		if (user == null)
			user = new User();
		// Reloading on every call means the getters see a change the script wrote after the first
		// get, but only once get is called again.
		user.load();
		return user;
	}

	public static void setContext(Context context) {
		User.context = context;
	}

	/**
	 * isNull covers both a missing key and an explicit JSON null, so a stored null keeps the
	 * current value instead of being read as text.
	 */
	private static String read(JSONObject json, String key, String current) {
		return json.isNull(key) ? current : json.optString(key, current);
	}

	private void load() {
		try {
			JSONObject json = new JSONObject(Cocos2dxLocalStorage.getItem("solitaire_user.json"));
			psId = read(json, "psId", psId);
			trackingRefId = read(json, "trackingRefId", trackingRefId);
			chosenName = read(json, "chosenName", chosenName);
			chosenEmail = read(json, "chosenEmail", chosenEmail);
			gameUserInfoHash = read(json, "gameUserInfoHash", gameUserInfoHash);
			created = read(json, "created", created);
			email = read(json, "email", email);
			syncId = read(json, "syncId", syncId);
			// optBoolean also falls back to the current value when the key is absent or cannot be
			// read as a boolean.
			isPayer = json.optBoolean("isPayer", isPayer);
		} catch (Exception e) {
			// Reached when nothing is stored yet or the text does not parse. All fields keep their
			// previous values.
			Log.i("Solitaire", "No data for user yet.");
		}
	}

	public String getChosenEmail() {
		return chosenEmail;
	}

	public String getChosenName() {
		return chosenName;
	}

	public String getCreated() {
		return created;
	}

	public String getEmail() {
		return email;
	}

	public String getGameUserInfoHash() {
		return gameUserInfoHash;
	}

	public boolean getIsPayer() {
		return isPayer;
	}

	public String getPsId() {
		return psId;
	}

	public String getSyncId() {
		return syncId;
	}

	public String getTrackingRefId() {
		return trackingRefId;
	}
}
