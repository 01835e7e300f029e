/*
 * Forwards notification events to Track as counters named "mixpanel", with the event name first,
 * followed by the day, notification name, install time and sync id.
 */
package in.mellavo;

import android.content.Context;
import android.util.Log;

import in.mellavo.common.Track;

/**
 * Notification events for product analytics. No analytics SDK is served here, so each event goes
 * to the game's own tracking under the "mixpanel" counter.
 */
public class MixpanelEvents {

    /**
     * Kept for the callers; the tracking needs no context.
     */
    public static void setContext(Context context) {
    }

    public static void trackForNotifs(String event, String day, String notifName, long installTs, String syncId) {
        Log.i("Solitaire", "Mixpanel event: " + event + " " + day + " " + notifName);
        // installTs becomes a string by concatenation, and the count value is always "1".
        Track.trackCounter("mixpanel", event, day, notifName, "" + installTs, syncId, "", "1", "");
    }
}
