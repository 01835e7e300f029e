/*
 * Keeps one Flags instance whose JSON object mirrors a single local-storage entry. get() reloads
 * the entry into it, the getters and setters work on the in-memory object, and save() writes the
 * whole object back. Setter changes reach storage only through save, and a get() before save
 * replaces them whenever an entry is stored.
 */
package in.mellavo;

import android.content.Context;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Times (seconds) of the last notifications sent, kept as JSON in the engine's local storage.
 * Keys this class does not know, such as ones the game's script writes, are kept on save.
 */
public class Flags {
    private static final String STORAGE_KEY = "solitaire_flags.json";
    private static Context context = null;
    private static Flags flags = null;

    /**
     * Starts empty, so every getter returns 0 until something is stored or set; load replaces the
     * whole object.
     */
    private JSONObject data = new JSONObject();

    //singleton
    private Flags() {
    }

    /**
     * Reloads storage on every call, as Game.get does. Throws until setContext has been called.
     */
    public static Flags get() throws Exception {
        if (context == null)
            throw new Exception(
                    "Flags context must be initialized before asking for flags object.");
        if (flags == null)
            flags = new Flags();
        flags.load();
        return flags;
    }

    private void load() {
        try {
            String stored = Cocos2dxLocalStorage.getItem(STORAGE_KEY);
            // A null entry leaves data as it was; a corrupt entry throws in the JSONObject
            // constructor and is caught below, which also leaves data unchanged.
            if (stored != null)
                data = new JSONObject(stored);
        } catch (Exception e) {
            Log.i("Solitaire", "No data for flags yet.");
        }
    }

    public void save(String reason) {
        // Writes every key in data, including keys that were only loaded, so keys written by other
        // code survive a save.
        Cocos2dxLocalStorage.setItem(STORAGE_KEY, data.toString());
        Log.i("Solitaire", "Flags saved: " + reason);
    }

    public static void setContext(Context context) {
        Flags.context = context;
    }

    public long getLastDailyNotif() {
        // Returns 0 when the key is absent or cannot be read as a number, as on first run.
        return data.optLong("lastDailyNotif", 0);
    }

    public long getLastEventNotif() {
        return data.optLong("lastEventNotif", 0);
    }

    public long getLastSenderNotif() {
        return data.optLong("lastSenderNotif", 0);
    }

    public void setLastDailyNotif(long seconds) throws JSONException {
        data.put("lastDailyNotif", seconds);
    }

    public void setLastEventNotif(long seconds) throws JSONException {
        data.put("lastEventNotif", seconds);
    }
}
