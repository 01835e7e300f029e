/*
 * Static helpers built around one context set by setContext: thin PSUtil wrappers, day-scoped
 * notification gates in SharedPreferences, and a bridge that evaluates a call in the game's
 * script. Each gate slot or counter is stored by name next to a "_date" entry holding the day it
 * was last used, so a new day frees it with no reset step. The can... methods only read, and the
 * matching set or increment methods write with apply.
 */
package in.mellavo;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import in.mellavo.common.PSUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * Static helpers: PSUtil's time and device calls under the names the game uses, the per-day
 * notification gates kept in SharedPreferences, and calls into the game's script.
 */
public class Util {
    /**
     * Set once the engine has run the game's script; Payments consumes purchases only after that.
     */
    public static boolean initJSComplete = false;
    private static final String NOTIF_PREFS = "notification";
    private static Context context = null;

    public static void setContext(Context context) {
        Util.context = context;
    }

    private static SharedPreferences getPrefs(String prefs) {
        // Uses the context from setContext. The methods that take a context argument use that
        // context instead.
        return context.getSharedPreferences(prefs, Context.MODE_PRIVATE);
    }

    public static long getCurrentTimestamp() {
        return PSUtil.getCurrentTimestamp();
    }

    public static long getCurrentTimestampMs() {
        return PSUtil.getCurrentTimestampMs();
    }

    public static String getOsVersion() {
        return PSUtil.getOsVersion();
    }

    public static boolean isTablet() {
        return PSUtil.isTablet();
    }

    public static void showMessage(String message) {
        PSUtil.showMessage(message);
    }

    /**
     * "dd-MM-yyyy" in the default time zone, the format Game.getCurrentDauDay parses.
     */
    public static String getTodaysDate() {
        // Slots and counters compare this string for equality, so the format has to stay the same
        // as the one they were written with. The day changes at local midnight.
        return new SimpleDateFormat("dd-MM-yyyy").format(new Date());
    }

    public static int getDayOfYear() {
        return Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
    }

    /**
     * A slot holds the date it was last used on, so it is free again the next day.
     */
    private static boolean isSlotFreeToday(String prefs, String slot) {
        // If morning_date holds yesterday's string the slot is free. After
        // setMorningNotifTriggered it holds today's string and reads as used until midnight.
        return !getTodaysDate().equals(getPrefs(prefs).getString(slot + "_date", ""));
    }

    private static void useSlotToday(String prefs, String slot) {
        // apply writes to disk in the background, but later reads through the same
        // SharedPreferences see the new value at once.
        getPrefs(prefs).edit().putString(slot + "_date", getTodaysDate()).apply();
    }

    public static boolean canSetMorningNotifTriggered(String prefs) {
        return isSlotFreeToday(prefs, "morning");
    }

    public static void setMorningNotifTriggered(String prefs) {
        useSlotToday(prefs, "morning");
    }

    public static boolean canSetEveningNotifTriggered(String prefs) {
        return isSlotFreeToday(prefs, "evening");
    }

    public static void setEveningNotifTriggered(String prefs) {
        useSlotToday(prefs, "evening");
    }

    /**
     * A count stored on an earlier day reads as 0.
     */
    private static int getTodaysCount(String prefs, String counter) {
        SharedPreferences p = getPrefs(prefs);
        // Example: overall_date equals today and overall_count is 3, so this gives 3. If the date
        // is older, the count is ignored and 0 is returned.
        return getTodaysDate().equals(p.getString(counter + "_date", "")) ? p.getInt(counter + "_count", 0) : 0;
    }

    private static SharedPreferences.Editor incrementTodaysCount(String prefs, String counter) {
        // Reads today's count and writes count+1 with today's date in one editor, so a count from
        // an earlier day starts again at 1. The caller has to apply the editor;
        // incrementPowerUpNotif adds a field before doing so.
        return getPrefs(prefs).edit().putString(counter + "_date", getTodaysDate())
                .putInt(counter + "_count", getTodaysCount(prefs, counter) + 1);
    }

    /**
     * True while today's count is below Game's overall cap. False when Game cannot be read.
     */
    public static boolean canShowOverallNotifCapReached() {
        try {
            // Always reads the "notification" prefs file, while incrementOverallNotif writes to
            // whichever file it is given, so callers have to pass that same name for the cap to
            // count.
            return getTodaysCount(NOTIF_PREFS, "overall") < Game.get().getOverallNotifsCap();
        } catch (Exception e) {
            Log.i("Solitaire", "Notifs: overall cap unknown: " + e.getMessage());
            return false;
        }
    }

    public static void incrementOverallNotif(String prefs) {
        incrementTodaysCount(prefs, "overall").apply();
    }

    /**
     * Below Game's daily cap and at least Game's cooldown (hours) since the last one. False when
     * Game cannot be read.
     */
    public static boolean canPowerUpNotifTrigger(String prefs) {
        try {
            Game game = Game.get();
            // powerup_time defaults to 0, so when no power-up was ever sent the gap is the whole
            // timestamp and the cooldown passes.
            long sinceLast = getCurrentTimestamp() - getPrefs(prefs).getLong("powerup_time", 0);
            // Example: cap 2, cooldown 4 hours, one sent today 5 hours ago gives 1 < 2 and 18000
            // >= 14400, so true. At 3 hours, 10800 < 14400 gives false. The 3600L keeps the
            // product a long.
            return getTodaysCount(prefs, "powerup") < game.getNotifsCap() && sinceLast >= game.getNotifsCooldown() * 3600L;
        } catch (Exception e) {
            Log.i("Solitaire", "Notifs: power-up cap unknown: " + e.getMessage());
            return false;
        }
    }

    public static void incrementPowerUpNotif(String prefs) {
        // Count, date and time go out in one apply, so the next check sees all three together.
        incrementTodaysCount(prefs, "powerup").putLong("powerup_time", getCurrentTimestamp()).apply();
    }

    public static boolean getNotifTriggeredOrClicked(String prefs, String key, Context context) {
        // These use the context passed in, not the one from setContext, so they work before
        // setContext has been called.
        return context.getSharedPreferences(prefs, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static void setNotifTriggeredOrClicked(String prefs, boolean value, String key, Context context) {
        context.getSharedPreferences(prefs, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    public static int getNotifsRecievedCount() {
        return getPrefs(NOTIF_PREFS).getInt("received_count", 0);
    }

    public static void setNotifsRecievedCount(int count) {
        getPrefs(NOTIF_PREFS).edit().putInt("received_count", count).apply();
    }

    /**
     * Runs function("arg") in the game's script; arg is escaped for a double-quoted JS string.
     */
    public static void sendJSCallBack(String function, String arg) {
        // Backslashes are doubled first so that the backslashes added before quotes are not
        // doubled again. Example: f with a"b runs f("a\"b").
        String escaped = arg.replace("\\", "\\\\").replace("\"", "\\\"");
        Cocos2dxJavascriptJavaBridge.evalString(function + "(\"" + escaped + "\")");
    }
}
