/*
 * Every track call builds one JSON event and appends it to a shared pending list under the pending
 * lock. Native and script events differ only in their src field and in whether they enter the
 * recent buffer. get() puts events stored by an earlier save in front of what is already pending.
 * syncTracking posts a snapshot of pending on a background thread and, on success, removes exactly
 * those events and saves the rest. Between save calls the pending list lives only in memory.
 */
package in.mellavo.common;

import android.content.Context;
import android.util.Log;

import in.mellavo.R;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Counter events for the tracking server. Events wait in a pending list, kept in local storage by
 * save(), until syncTracking delivers them. Tracking works before a context is set.
 */
public class Track {
	private static final String STORAGE_KEY = "solitaire_track.json";
	/**
	 * Example: after the eleventh script event the first one is dropped from recent, which then
	 * holds events two to eleven.
	 */
	private static final int LAST_N = 10;
	/**
	 * Guards both lists. recent keeps the last LAST_N events of the game's script (not the native
	 * ones), whether sent or not.
	 */
	private static final List<JSONObject> pending = new ArrayList<>();
	private static final LinkedList<JSONObject> recent = new LinkedList<>();
	private static Context context = null;
	private static Track track = null;

	private Track() {
	}

	/**
	 * Stored events are loaded once, ahead of any tracked before the first call.
	 */
	public static synchronized Track get() throws Exception {
		if (context == null)
			throw new Exception("Track context must be initialized before asking for track object.");
		if (track == null) {
			track = new Track();
			// Runs only on the first successful get(), so stored events are added to pending at
			// most once.
			track.load();
		}
		return track;
	}

	public static JSONArray getLastNJsTracking() {
		synchronized (pending) {
			// Built under the lock from the list as it stands now, so tracking that happens later
			// does not change this array.
			return new JSONArray(recent);
		}
	}

	public static void setContext(Context context) {
		Track.context = context;
	}

	public static void trackCounter(String counter, String kingdom, String phylum, String classStr, String family, String genus, String species, String value, String extra) {
		// Marked "js" like trackCounterImmediate; only trackCounterNative marks "native".
		add("js", counter, kingdom, phylum, classStr, family, genus, species, value, extra);
	}

	/**
	 * Also starts a sync when the instance can be had.
	 */
	public static void trackCounterImmediate(String counter, String kingdom, String phylum, String classStr, String family, String genus, String species, String value, String extra) {
		add("js", counter, kingdom, phylum, classStr, family, genus, species, value, extra);
		try {
			get().syncTracking();
		} catch (Exception e) {
			Log.i("Solitaire", "Track: no context to sync yet");
		}
	}

	public static void trackCounterNative(String counter, String kingdom, String phylum, String classStr, String family, String genus, String species, String value, String extra) {
		add("native", counter, kingdom, phylum, classStr, family, genus, species, value, extra);
	}

	private static void add(String src, String... fields) {
		// Names pair with fields by position, fields[0] being counter and fields[8] extra, and
		// every caller passes exactly nine.
		String[] names = {"counter", "kingdom", "phylum", "class", "family", "genus", "species", "value", "extra"};
		JSONObject event = new JSONObject();
		try {
			for (int i = 0; i < names.length; i++) {
				event.put(names[i], fields[i]);
			}
			// The timestamp is in seconds and is taken when the event is tracked, not when it is
			// sent.
			event.put("ts", PSUtil.getCurrentTimestamp());
			event.put("src", src);
		} catch (Exception e) {
		}
		synchronized (pending) {
			pending.add(event);
			if (src.equals("js")) {
				recent.add(event);
				if (recent.size() > LAST_N)
					recent.removeFirst();
			}
		}
		Log.i("Solitaire", "Track: " + event);
	}

	private void load() {
		try {
			JSONArray stored = new JSONArray(Cocos2dxLocalStorage.getItem(STORAGE_KEY));
			List<JSONObject> events = new ArrayList<>();
			for (int i = 0; i < stored.length(); i++) {
				events.add(stored.getJSONObject(i));
			}
			synchronized (pending) {
				// Inserted at index 0 so that stored events keep their order ahead of any tracked
				// since start.
				pending.addAll(0, events);
			}
		} catch (Exception e) {
			Log.i("Solitaire", "No data for track yet.");
		}
	}

	public void save() {
		synchronized (pending) {
			// Serialised under the lock so that an add or a sync removal cannot change the list
			// while it is written.
			Cocos2dxLocalStorage.setItem(STORAGE_KEY, new JSONArray(pending).toString());
		}
	}

	/**
	 * Posts the pending events on a background thread. Only a 2xx answer removes the events it
	 * carried; events tracked meanwhile stay pending.
	 */
	public void syncTracking() {
		final List<JSONObject> sent;
		synchronized (pending) {
			// Nothing pending means no request and no thread.
			if (pending.isEmpty())
				return;
			// This snapshot is both what gets posted and what gets removed on success.
			sent = new ArrayList<>(pending);
		}
		// Read on the calling thread. context is set here, because an instance only comes from
		// get(), which checks it.
		final String url = context.getString(R.string.tracking_url);
		new Thread(() -> {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				// Five seconds each for connecting and reading. A timeout throws and is only
				// logged, and everything stays pending for the next sync.
				conn.setConnectTimeout(5000);
				conn.setReadTimeout(5000);
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json");
				try (OutputStream out = conn.getOutputStream()) {
					// The body is a JSON array of the snapshot's events, encoded as UTF-8.
					out.write(new JSONArray(sent).toString().getBytes(StandardCharsets.UTF_8));
				}
				int code = conn.getResponseCode();
				conn.disconnect();
				Log.i("Solitaire", "Track: sync of " + sent.size() + " events answered " + code);
				// Any status from 200 to 299 counts as success: 204 succeeds, while 500 keeps the
				// events.
				if (code / 100 == 2) {
					synchronized (pending) {
						// removeAll matches with equals, which JSONObject leaves as identity, so
						// only the objects that were sent are removed, even if an identical event
						// was tracked since.
						pending.removeAll(sent);
					}
					// Persists the shortened list. After a failed answer nothing is saved here.
					save();
				}
			} catch (Exception e) {
				Log.i("Solitaire", "Track: sync failed: " + e);
			}
		}).start();
	}
}
