/*
 * Holds one growing log string in a singleton. get() reloads it from local storage, and save()
 * appends an entry and writes the whole string back wrapped as {"log": ...}. getNotifsLogStr reads
 * the copy from the last get() and does not touch storage.
 */
package in.mellavo;

import android.content.Context;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The log of notifications sent, one string of entries that the caller joins, kept as JSON in the
 * engine's local storage.
 */
public class NotifsLog {
    private static final String STORAGE_KEY = "solitaire_notifs_log.json";
    private static Context context = null;
    private static NotifsLog notifsLog = null;

    /**
     * Empty until load finds a stored log; it changes only in load and save.
     */
    private String log = "";

    //singleton
    private NotifsLog() {
    }

    /**
     * Reloads storage on every call, as Game.get does. Throws until setContext has been called.
     */
    public static NotifsLog get() throws Exception {
        if (context == null)
            throw new Exception(
                    "NotifsLog context must be initialized before asking for notifs log object.");
        if (notifsLog == null)
            notifsLog = new NotifsLog();
        notifsLog.load();
        return notifsLog;
    }

    /**
     * The whole log as loaded by the last get(), "" when there is none.
     */
    public static String getNotifsLogStr() {
        return notifsLog == null ? "" : notifsLog.log;
    }

    private void load() {
        try {
            String stored = Cocos2dxLocalStorage.getItem(STORAGE_KEY);
            // A missing entry resets the log to empty. A corrupt entry, or one without "log",
            // throws and is caught, so the string already in memory is kept.
            log = stored == null ? "" : new JSONObject(stored).getString("log");
        } catch (Exception e) {
            Log.i("Solitaire", "No data for notifs log yet.");
        }
    }

    /**
     * Appends the entry as given (the caller adds any separator) and persists the log.
     */
    public void save(String entry) throws JSONException {
        // Nothing in this class trims the log, so the stored value grows with every entry.
        // Example: log "a;" plus entry "b;" stores {"log":"a;b;"}.
        log = log + entry;
        Cocos2dxLocalStorage.setItem(STORAGE_KEY, new JSONObject().put("log", log).toString());
    }

    public static void setContext(Context context) {
        NotifsLog.context = context;
    }
}
