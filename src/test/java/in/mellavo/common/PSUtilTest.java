package in.mellavo.common;

import static in.mellavo.TestSupport.*;
import static in.mellavo.common.PSUtil.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.*;
import android.media.AudioManager;
import android.net.*;
import android.os.BatteryManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import com.google.android.play.core.appupdate.*;
import com.android.volley.toolbox.StringRequest;
import com.sun.net.httpserver.HttpServer;
import in.mellavo.*;
import in.mellavo.common.flutter.FlutterViewActivity;
import io.flutter.plugin.common.MethodChannel;
import java.net.InetSocketAddress;
import java.util.*;
import org.cocos2dx.javascript.AppActivity;
import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class PSUtilTest {
	ActivityController<AppActivity> c;
	AppActivity a;

	@Before
	public void up() {
		FlutterViewActivity.isMovingToFlutter = false;
		c = startApp();
		a = c.get();
		shadowOf(a).clearNextStartedActivities();
		MethodChannel.received.clear();
	}

	static long log(String s) {
		return ShadowLog.getLogsForTag("Solitaire").stream().filter(l -> l.msg.contains(s)).count();
	}

	void alarm() {
		new AlarmReceiver().onReceive(a, new Intent().putExtra("info", "x"));
	}

	String started() {
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? "" : i.getComponent().getClassName() + i.getFlags();
	}

	@Test
	public void startAndLifecycle() {
		assertSame(a, getCurrentActivity());
		assertEquals("1 1 1", log("FacebookWrapper: activity set") + " " + log("Tapjoy: connect") + " " + log("device_info [" + getCpuArch() + ", 320, 470, robolectric"));
		ShadowLog.clear();
		alarm();
		ActivityController<FlutterViewActivity> f = Robolectric.buildActivity(FlutterViewActivity.class).setup();
		c.pause().stop();
		assertTrue(isActualAppResume() && isOnAnyAppActivity());
		c.restart().resume(); // back from the Flutter screen
		assertFalse(isActualAppResume());
		f.pause().stop();
		c.pause().stop();
		assertFalse(isOnAnyAppActivity());
		alarm();
		GameSpecific.setActivityBackgroundTime(getCurrentTimestamp() - 7200);
		c.restart().resume();
		assertEquals(AppActivity.class.getName() + (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK), started());
		a.onBackPressed();
		c.pause().stop().destroy();
		AlarmReceiver.setAppLive(true);
		assertEquals("1 1 1 2 3", log("live -> true app paused -> false") + " " + log("live -> true app paused -> true") + " "
				+ log("app_open") + " " + log("Tapjoy: onActivityStart") + " " + log("Tapjoy: onActivityStop"));
		List<String> m = new ArrayList<>(), s = new ArrayList<>();
		for (String e : "Pause Stop Restart Start Resume Pause Stop Restart Start Resume BackPressed Pause Stop Destroy".split(" ")) {
			m.add("MoPub: on" + e);
			s.add("sendState:{\"route\":\"psUtil\",\"state\":\"on" + e + "\"}");
		}
		assertEquals(s, MethodChannel.received.stream().filter(x -> x.startsWith("sendState")).toList());
		assertEquals(m, ShadowLog.getLogsForTag("Solitaire").stream().map(l -> l.msg).filter(x -> x.startsWith("MoPub")).toList());
	}

	@Test
	public void restartAfterHalfAnHourAway() {
		long n = getCurrentTimestamp();
		for (long t : new long[]{0, n - 1740, n - 1860}) {
			c.pause().stop();
			GameSpecific.setActivityBackgroundTime(t);
			c.restart().resume();
			assertEquals(t == n - 1860, started().startsWith(AppActivity.class.getName()));
		}
		// the new game is in front when the old activity is destroyed, so alarms still see it
		c.pause();
		Robolectric.buildActivity(AppActivity.class).setup();
		c.stop().destroy();
		ShadowLog.clear();
		alarm();
		AlarmReceiver.setAppLive(true);
		assertEquals(1, log("live -> true app paused -> false"));
	}

	JSONObject help() throws Exception {
		return new JSONObject(last(MethodChannel.received).substring(9));
	}

	@Test
	public void helpCentre() throws Exception {
		contactUs("r0", "", "", "dark", "", "");
		assertEquals("helpCenter dark r0 true", help().getString("route") + " " + help().getString("theme") + " " + help().getString("r") + " " + help().has("pi"));
		store("solitaire_user.json", "{\"psId\":\"p1\",\"trackingRefId\":\"t1\",\"chosenName\":\"Ann\",\"chosenEmail\":\"a@b\",\"gameUserInfoHash\":\"h\",\"created\":\"c1\",\"email\":\"e@b\"}");
		Track.trackCounter("help_opened", "", "", "", "", "", "", "1", "");
		shadowOf(a).clearNextStartedActivities();
		contactUs("r1", "crash", "", "light", "pn", "7");
		assertEquals(FlutterViewActivity.class.getName() + 0, started());
		JSONObject j = help();
		String v = "";
		for (String k : "route theme r pi tr v o m cn ce issue gi createdAt email pnp p".split(" ")) v += j.getString(k) + "|";
		assertEquals("helpCenter|light|r1|p1|t1|1|15|robolectric|Ann|a@b|crash|h|c1|e@b|pn|PuzzlesSolved^7|", v);
		JSONArray t = j.getJSONArray("t");
		assertEquals("help_opened", t.getJSONObject(t.length() - 1).getString("counter"));
	}

	void update(String f) throws Exception {
		store("solitaire.json", new JSONObject().put("dcProgress", "{}").put("forceUpdateString", f) + "");
		AppUpdateManager.startedMode = -1;
		forceUpdate();
		idle(0);
	}

	@Test
	public void updateFlows() throws Exception {
		AppUpdateManagerFactory.offerUpdateForTest(2, true, true);
		AppUpdateManager.completed = false;
		update("{\"2\":\"1\"}");
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("0 New update is ready! false", AppUpdateManager.startedMode + " " + shadowOf(d).getMessage() + " " + AppUpdateManager.completed);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(AppUpdateManager.completed);
		update("{\"2\":\"2\"}");
		assertEquals(1, AppUpdateManager.startedMode);
		update("{}");
		assertEquals(-1, AppUpdateManager.startedMode);
		AppUpdateManagerFactory.offerUpdateForTest(0, false, false);
	}

	@Test
	public void deviceInfo() throws Exception {
		Settings.Secure.putString(a.getContentResolver(), Settings.Secure.ANDROID_ID, "aid");
		shadowOf(a.getSystemService(TelephonyManager.class)).setSimCountryIso("in");
		shadowOf(a.getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 57);
		String[] id = {null};
		Thread b = new Thread(() -> id[0] = getAdvertiserId());
		b.start();
		b.join();
		assertEquals("aid|aid||00000000-0000-0000-0000-000000000000||1.0|1|15|35|in|robolectric|320|470|57|false|true",
				String.join("|", getAndroidId(), getDeviceId(), getAdvertiserId(), id[0], getAdjustId(), getBuildVersion(), "" + getVersionCode(),
						getOsVersion(), "" + getOsCode(), getCountry(), getDeviceModel(), "" + getDeviceWidth(), "" + getDeviceHeight(),
						"" + getBatteryLevel(), "" + isTablet(), "" + isSoundPlayable()));
		a.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_SILENT);
		RuntimeEnvironment.setQualifiers("w1200dp-h800dp");
		assertTrue(isTablet() && !isSoundPlayable());
		RuntimeEnvironment.setQualifiers("w620dp-h780dp-mdpi");
		assertTrue(isTablet());
		Set<Integer> r = new TreeSet<>();
		for (int i = 0; i < 300; i++) r.add(getRandomIntInRange(3, 7));
		assertEquals("[3, 4, 5, 6]", r + "");
		int u = getSystemUpTime();
		idle(5000);
		assertEquals(u + 5, getSystemUpTime());
		assertEquals(getBaseDirPath() + "/files " + getBaseDirPath() + "/cache", getFilesDirPath() + " " + getCacheDirPath());
	}

	@Test
	public void networkCache() throws Exception {
		ConnectivityManager m = a.getSystemService(ConnectivityManager.class);
		NetworkInfo n = m.getActiveNetworkInfo();
		shadowOf(m).setActiveNetworkInfo(null);
		Thread.sleep(5100);
		assertFalse(isOnline());
		shadowOf(m).setActiveNetworkInfo(n);
		assertFalse(hasNetworkConnectivity());
		Thread.sleep(5100);
		assertTrue(isOnline() && hasNetworkConnectivity());
	}

	@Test
	public void messages() {
		showAlert("T", "M");
		showMessage("hi");
		idle(0);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("true T M hi " + 17, d.isShowing() + " " + shadowOf(d).getTitle() + " " + shadowOf(d).getMessage() + " "
				+ ShadowToast.getTextOfLatestToast() + " " + ShadowToast.getLatestToast().getGravity());
		a.finish();
		ShadowAlertDialog.reset();
		ShadowToast.reset();
		showAlert("T", "M");
		showMessage("hi");
		idle(0);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void otherGames() throws Exception {
		ComponentName g = new ComponentName("com.other.game", "com.other.game.Main");
		IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
		f.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(a.getPackageManager()).addActivityIfNotPresent(g);
		shadowOf(a.getPackageManager()).addIntentFilterForActivity(g, f);
		assertTrue(isAppInstalled("com.other.game") && launchAnotherGame("com.other.game"));
		assertTrue(started().startsWith(g.getClassName()));
		assertFalse(isAppInstalled("com.no.game") || launchAnotherGame("com.no.game"));
		assertEquals("", started());
	}

	@Test
	public void requestQueue() throws Exception {
		HttpServer h = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		h.createContext("/", x -> {
			x.sendResponseHeaders(200, 2);
			x.getResponseBody().write("ok".getBytes());
			x.close();
		});
		h.start();
		String[] r = {null};
		assertSame(getmRequestQueue(), getmRequestQueue());
		getmRequestQueue().add(new StringRequest("http://127.0.0.1:" + h.getAddress().getPort(), v -> r[0] = v, e -> r[0] = "" + e));
		for (int i = 0; r[0] == null && i < 200; i++) {
			Thread.sleep(25);
			idle(0);
		}
		h.stop(0);
		assertEquals("ok", r[0]);
	}

	@Test
	public void gameState() throws Exception {
		c.pause().resume().pause();
		assertEquals("1 1", log("\"counter\":\"first_launch\"") + " " + log("\"counter\":\"minimize\""));
		TimeZone z = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		store("solitaire.json", new JSONObject().put("dcProgress", "{\"01-02-2024\":{\"p\":4},\"02-02-2024\":{}}")
				.put("forceUpdateString", "{\"7\":\"2\"}").put("installTimeStamp", getCurrentTimestamp() - 3 * 86400)
				.put("adsFreeExperiencePackage2Hours", 5) + "");
		Game g = Game.get();
		String v = g.getCurrentDauDay() + " " + g.getDcProgress("01-02-2024") + g.getDcProgress("02-02-2024") + g.getDcProgress("03-02-2024")
				+ " " + g.getForceUpdateString().getString("7") + " " + g.getAdsFreeExperiencePackage2Hours() + " " + g.getAdsFreeExperiencePackage1Hours();
		// a span that crosses a daylight-saving change still counts whole days
		TimeZone.setDefault(TimeZone.getTimeZone(TimeZone.getTimeZone("Australia/Sydney").inDaylightTime(new Date()) ? "Australia/Sydney" : "America/New_York"));
		int days = 1;
		while (TimeZone.getDefault().inDaylightTime(new Date((getCurrentTimestamp() - days * 86400L) * 1000))) days++;
		store("solitaire.json", "{\"dcProgress\":\"{}\",\"forceUpdateString\":\"{}\",\"installTimeStamp\":" + (getCurrentTimestamp() - days * 86400L) + "}");
		assertEquals(days, Game.get().getCurrentDauDay());
		TimeZone.setDefault(z);
		for (String k : "end_hour end_minute days_left pack_active x".split(" ")) v += " " + g.checkAndReturnValues(k);
		assertEquals("3 400 2 5 24 -1 -1 -1 0 0", v);
	}

	@Test
	public void gameLoadRules() throws Exception {
		Game.isFirstLaunch = false;
		// loaded; a key left out keeps its value; no dcProgress stops the loading; unreadable data
		for (String s : new String[]{"{\"dcProgress\":\"{}\",\"forceUpdateString\":\"{}\",\"adsFreeExperiencePackage2Hours\":6}",
				"{\"dcProgress\":\"{}\",\"forceUpdateString\":\"{}\"}", "{\"forceUpdateString\":\"{}\",\"adsFreeExperiencePackage2Hours\":9}", "x"}) {
			store("solitaire.json", s);
			assertEquals(6, Game.get().getAdsFreeExperiencePackage2Hours());
		}
		assertFalse(Game.isFirstLaunch);
	}
}
