/*
 * get() returns one shared instance once setContext has been called. The variant lookup is static,
 * needs no context, and reads local storage on every call.
 */
package in.mellavo.common;

import android.content.Context;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONObject;

/**
 * The experiment variants the game's script stores, as {"<experiment name>": <variant>}.
 */
public class Experiment {
	private static Context context = null;
	private static Experiment experiment = null;

	private Experiment() {
	}

	public static Experiment get() throws Exception {
		if (context == null)
			throw new Exception("Experiment context must be initialized before asking for experiment object.");
		if (experiment == null)
			experiment = new Experiment();
		return experiment;
	}

	/**
	 * "0" when the experiment is not stored or the data cannot be read.
	 */
	public static String getChosenVariant(String name) {
		try {
			// Read fresh each time, so a variant the script stores later is seen at once. If the
			// item is missing, parsing fails here and the result is "0".
			JSONObject json = new JSONObject(Cocos2dxLocalStorage.getItem("solitaire_experiments.json"));
			// A numeric variant comes back in string form, so 2 gives "2". An explicit JSON null
			// counts as unset.
			if (!json.isNull(name))
				return json.getString(name);
		} catch (Exception e) {
		}
		return "0";
	}

	public static void setContext(Context context) {
		Experiment.context = context;
	}
}
