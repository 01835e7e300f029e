/*
 * Central static helper for the host activity. init stores the activity as both activity and
 * context, hands it to the other subsystems, and schedules a second round of ad and bridge setup
 * after delayedInitTime milliseconds. The lifecycle forwarders relay events to the Flutter bridge,
 * the ad SDKs and GameSpecific, and keep the appPaused and isMovingToGame flags that
 * isActualAppResume and isOnAnyAppActivity read. The remaining methods read device, build, network
 * and storage facts from the stored activity or context, and several return a fallback such as 0
 * or an empty string when that reference is unset. onActivityResult chains result handlers down to
 * PSLogin, and forceUpdate drives an in-app update from a config object.
 */
package in.mellavo.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.facebook.CallbackManager;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.tasks.OnFailureListener;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;
import com.mopub.common.MoPub;
import com.tapjoy.Tapjoy;

import in.mellavo.Game;
import in.mellavo.GameSpecific;
import in.mellavo.common.experimental.AdIntelligence;
import in.mellavo.common.experimental.Speak;
import in.mellavo.common.flutter.FlutterBridge;
import in.mellavo.common.flutter.FlutterViewActivity;
import in.mellavo.common.mopub.PSMopubAds;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class PSUtil {
	public final static String FLUTTER_ROUTE_NAME = "psUtil";
	/**
	 * Filled by setCurrentActivity under Activity.getLocalClassName, so a later activity of the
	 * same class replaces the earlier entry.
	 */
	public static HashMap<String, Activity> activityMap = new HashMap();
	/**
	 * activity is the reference passed to init and backs the UI, device and lifecycle helpers;
	 * currentActivity only follows setCurrentActivity.
	 */
	private static Activity activity = null;
	private static Activity currentActivity = null;
	/**
	 * init sets this to the same activity, but setContext can replace it alone, after which
	 * context-based and activity-based helpers use different objects.
	 */
	private static Context context = null;
	private static boolean appPaused = false;
	private static RequestQueue mRequestQueue = null;
	/**
	 * True from onResume until onStop; combined with FlutterViewActivity.isMovingToFlutter it
	 * decides whether a resume counts as an app open.
	 */
	private static boolean isMovingToGame = false;
	private static AppUpdateManager appUpdateManager = null;
	/**
	 * Written by the update-info success callback and read by the install-state listener, which
	 * looks up the config under the last offered version code, or "0" before any offer.
	 */
	private static int versionNumberToUpdate = 0;
	/**
	 * Used as both the length and the tick interval of the deferred-init timer, so
	 * setDelayedInitTime only has an effect before init.
	 */
	private static int delayedInitTime = 1500;
	/**
	 * Cache for hasNetworkConnectivity, in seconds; because lastNetworkCheck starts at 0, the
	 * first call always queries the system despite the true default.
	 */
	private static long lastNetworkCheck = 0;
	private static boolean userIsNetworkConnected = true;

	/**
	 * Builds a helpCenter payload of user, device and tracking fields and always sends it to the
	 * Flutter module. Both catches swallow errors: if User.get fails, mainUser stays null, the put
	 * for "pi" throws, and the payload sent holds only route, theme and r.
	 */
	public static void contactUs(String r, String issue, String createdAt, String theme, String pnp, String solvedStats) {
		JSONObject info = new JSONObject();
		User mainUser = null;
		Game game = null;
		String trackingRefId = "";

		try {
			mainUser = User.get();
			game = Game.get();

			trackingRefId = mainUser.getTrackingRefId();
		} catch(Exception e) {

		}

		try {
			info.put("route", "helpCenter");
			info.put("theme", theme);
			info.put("r", r);
			info.put("pi", mainUser.getPsId());

			info.put("tr", trackingRefId);
			info.put("g", "16");
			info.put("c", "0");

			info.put("v", getVersionCode() + "");
			info.put("o", "" + getOsVersion());
			info.put("a", "");
			info.put("cc", getCountry());
			info.put("m", getDeviceModel());
			info.put("cn", mainUser.getChosenName());
			info.put("ce", mainUser.getChosenEmail());
			info.put("issue", issue);

			info.put("t", Track.getLastNJsTracking());
			info.put("gi", mainUser.getGameUserInfoHash());
			info.put("createdAt", mainUser.getCreated());
			info.put("email", mainUser.getEmail());

			info.put("pnp", pnp);
			info.put("p", "PuzzlesSolved^" + solvedStats);
			info.put("showNewJson", game.getNewUserForSolverKeyBuild() + "");
		} catch (Exception e) {}
		FlutterBridge.sendDataToFlutterModule(info.toString(), true);
	}

	/**
	 * GameSpecific.getForceUpdateString maps version codes, as string keys, to a mode string; an
	 * empty object skips the whole flow, leaving appUpdateManager null. The listener is registered
	 * before the info request so install-state changes from a flow started in the success callback
	 * are seen.
	 */
	public static void forceUpdate() {
		final JSONObject forceUpdateObj = GameSpecific.getForceUpdateString();
		if(forceUpdateObj.length() == 0) {
			return;
		}

		// Creates instance of the manager.
		appUpdateManager = AppUpdateManagerFactory.create(context);

		// Create a listener to track request state updates.
		InstallStateUpdatedListener listener = new InstallStateUpdatedListener() {
			@Override
			public void onStateUpdate(InstallState installState) {
				// On status 11 the listener unregisters itself and rereads the config entry;
				// getString coerces numbers, so a JSON 1 counts as "1" here. Example: config
				// {"57":"1"} with version 57 offered starts mode 0 and later shows the Install
				// dialog, while {"57":"2"} starts mode 1 and then calls completeUpdate at once.
				if (installState.installStatus() == 11) {
					// Once downloaded, the listener is no longer needed.
					appUpdateManager.unregisterListener(this);
					if (forceUpdateObj.has(Integer.toString(versionNumberToUpdate))) {
						try {
							if (forceUpdateObj.getString(Integer.toString(versionNumberToUpdate)).equals("1")) {
								popupSnackbarForCompleteUpdate();
							} else {
								appUpdateManager.completeUpdate();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		};
		// Before starting an update, register a listener for updates.
		appUpdateManager.registerListener(listener);
		Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

		appUpdateInfoTask.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
			@Override
			public void onSuccess(AppUpdateInfo appUpdateInfo) {
				try {
					// Acts only when the status is 2 and the config has an entry for the offered
					// version code. Config "1" pairs with mode 0 and "2" with mode 1, each only if
					// appUpdateInfo.isUpdateTypeAllowed(mode) is true. get() returns the stored object,
					// so only the strings "1" or "2" match; a JSON number 1 does not.
					if (appUpdateInfo.updateAvailability() == 2) {
						// Stored so the install listener later reads the same config key.
						versionNumberToUpdate = appUpdateInfo.availableVersionCode();
						if (forceUpdateObj.has(Integer.toString(versionNumberToUpdate))) {
							if (appUpdateInfo.isUpdateTypeAllowed(0) && forceUpdateObj.get(Integer.toString(versionNumberToUpdate)).equals("1")) {
								// The flow reports back to the host activity's result handler
								// under GameSpecific.UPDATE_REQUEST_CODE.
								appUpdateManager.startUpdateFlowForResult(appUpdateInfo, 0, activity, GameSpecific.UPDATE_REQUEST_CODE);

							} else if (appUpdateInfo.isUpdateTypeAllowed(1) && forceUpdateObj.get(Integer.toString(versionNumberToUpdate)).equals("2")) {
								appUpdateManager.startUpdateFlowForResult(appUpdateInfo, 1, activity, GameSpecific.UPDATE_REQUEST_CODE);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		appUpdateInfoTask.addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
				e.printStackTrace();
			}
		});
	}

	public static String getAdjustId() {
		return Adjust.getAdid();
	}

	/**
	 * AdvertisingIdClient.getAdvertisingIdInfo must not be called on the main thread; there it
	 * throws, and the catch turns that, like any other failure, into an empty string.
	 */
	public static String getAdvertiserId() {
		String adId = "";
		AdvertisingIdClient.Info adInfo = null;
		try {
			adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
			adId = adInfo.getId();
		} catch (Exception e) {

		}
		return adId;
	}

	/**
	 * Reads the same setting as getDeviceId, but through activity instead of context, and logs the
	 * value.
	 */
	public static String getAndroidId() {
		String androidId = Settings.Secure.getString(activity.getContentResolver(),
                Settings.Secure.ANDROID_ID);
		Log.i("Solitaire", "Android id for user:" + androidId);
		return androidId;
	}

	public static boolean getAppPaused() {
		return appPaused;
	}

	public static String getBaseDirPath() {
		return context.getCacheDir().getParent();
	}

	/**
	 * From Lollipop on the capacity property is already a percentage; earlier versions read the
	 * sticky battery broadcast and scale it, so level 45 with scale 50 gives 45*100/50 = 90.
	 */
	public static int getBatteryLevel() {
		int batteryLevel = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			BatteryManager batteryManager = (BatteryManager) activity.getSystemService(Context.BATTERY_SERVICE);
			batteryLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
		} else {
			Intent intent = new ContextWrapper(activity.getApplicationContext()).
					registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			batteryLevel = (intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) * 100) / intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		}

		return batteryLevel;
	}

	/**
	 * Returns the versionName, or "0" when activity is unset or the package lookup fails.
	 */
	public static String getBuildVersion() {
		String v = "0";
		if(activity != null) {
			try {
				v = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
			} catch (Exception e) {

			}
		} else {
			Log.i("Solitaire", "Activity not set in contactUs");
		}
		return v;
	}

	public static String getCacheDirPath() {
		return context.getCacheDir().getAbsolutePath();
	}

	/**
	 * Empty when activity is unset; lookup failures go to Analytics.logException and also give an
	 * empty string.
	 */
	public static String getCountry() {
		String simCountryIso = "";
		if(activity != null) {
			try {
				TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
				simCountryIso = tm.getSimCountryIso();
			} catch(Exception e) {
				Analytics.logException(e);
			}
		} else {
			Log.i("Solitaire", "Activity not set in getCountry");
		}
		return simCountryIso;
	}

	public static String getCpuArch() {
		return Build.CPU_ABI;
	}

	public static Activity getCurrentActivity() {
		return currentActivity;
	}

	/**
	 * Whole seconds, truncated: 1234567 ms gives 1234.
	 */
	public static long getCurrentTimestamp() {
		return getCurrentTimestampMs() / 1000;
	}

	public static long getCurrentTimestampMs() {
		return System.currentTimeMillis();
	}

	/**
	 * Pixel height of the default display; 0 when activity is unset, so the device-info call in
	 * init still gets a value.
	 */
	public static int getDeviceHeight() {
		if(activity != null) {
			DisplayMetrics displayMetrics = new DisplayMetrics();

			activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			return displayMetrics.heightPixels;
		}
		Log.i("Solitaire", "Activity not set in getDeviceHeight");
		return 0;
	}

	public static String getDeviceId() {
		String deviceId;

		if(context != null){
			deviceId = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		} else {
			Log.i("Solitaire", "Context not set in getDeviceId");
			deviceId = "";
		}
		return deviceId;
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	/**
	 * Same as getDeviceHeight for the width, with 0 as the fallback.
	 */
	public static int getDeviceWidth() {
		if(activity != null) {
			DisplayMetrics displayMetrics = new DisplayMetrics();

			activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			return displayMetrics.widthPixels;
		}
		Log.i("Solitaire", "Activity not set in getDeviceWidth");
		return 0;
	}

	/**
	 * getExternalCacheDir returns null when external storage is unavailable, and the exception
	 * that follows is caught, so the result is null.
	 */
	public static String getExternalBaseDirPath() {
		String externalBaseDirPath = null;
		try {
			externalBaseDirPath = context.getExternalCacheDir().getParent();
		} catch(Exception e) {

		}

		return externalBaseDirPath;
	}

	public static String getFilesDirPath() {
		return context.getFilesDir().getAbsolutePath();
	}

	public static int getOsCode() {
		return Build.VERSION.SDK_INT;
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * The upper bound is exclusive because Math.random is below 1: (3, 7) yields 3 to 6, and equal
	 * bounds give rangeStart.
	 */
	public static int getRandomIntInRange(int rangeStart, int rangeEnd) {
		return rangeStart + (int) (Math.random() * ((rangeEnd - rangeStart)));
	}

	/**
	 * Seconds since boot, including deep sleep, cast to int.
	 */
	public static int getSystemUpTime() {
		return (int) (SystemClock.elapsedRealtime() / 1000);
	}

	/**
	 * Reads the integer versionCode from PackageInfo; 0 when context is unset or the lookup fails.
	 */
	public static int getVersionCode() {
		if(context != null){
			int versionCode = 0;
			try {
				versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			} catch (Exception e) {

			}
			return versionCode;
		}
		Log.i("Solitaire", "Context not set in getVersionCode");
		return 0;
	}

	/**
	 * Lazily creates one Volley queue on the application context, so it outlives activity changes;
	 * the first call needs activity set.
	 */
	public static RequestQueue getmRequestQueue() {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(activity.getApplicationContext(), new HurlStack());
		}
		return mRequestQueue;
	}

	/**
	 * Passes the intent's data URI to Adjust with the stored context.
	 */
	public static void handleNewIntent(Intent intent) {
		Log.d("Solitaire", "Adjust log: the deeplinkg parameters: " + intent.getDataString());
		Adjust.appWillOpenUrl(intent.getData(), context);
	}

	public static void handleNotifClick(Bundle bundle) {
		GameSpecific.handleNotifClick(bundle);
	}

	/**
	 * The system is queried at most once per 5 seconds: a check at t=100 stores 100, calls at
	 * t=101 to 104 return the cached value, and t=105 queries again. The cache is consulted before
	 * the context check. Only whether an active network exists is tested, not its connected state.
	 */
	public static boolean hasNetworkConnectivity() {
		long currentTimestamp = getCurrentTimestamp();
		if(currentTimestamp - lastNetworkCheck < 5) {
			return userIsNetworkConnected;
		}
		if(context != null){
			lastNetworkCheck = currentTimestamp;
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			if (activeNetwork == null) {
				userIsNetworkConnected = false;
			} else {
				userIsNetworkConnected = true;
			}
			return userIsNetworkConnected;
		}
		Log.i("Solitaire", "Context not set in hasNetworkConnectivity");
		return false;
	}

	/**
	 * activity and context are set first because every subsystem call and device-info read below
	 * uses them. The timer fires onFinish once, after delayedInitTime ms (1500 by default), and
	 * only then initialises MoPub, the Flutter bridge, Tapjoy and FacebookWrapper.
	 */
	public static void init(Activity activity) {
		PSUtil.activity = activity;
		PSUtil.context = activity;

		AdIntelligence.init(PSUtil.activity);
		Analytics.init(PSUtil.activity);
		Ads.setActivity(PSUtil.activity);
		Controller.setContext(PSUtil.activity);
		FacebookWrapper.setActivity(PSUtil.activity);
		Experiment.setContext(PSUtil.activity);
		Track.setContext(PSUtil.activity);
		User.setContext(PSUtil.activity);
		Speak.setActivity(PSUtil.activity);
		PSNotifs.init(PSUtil.activity);
		PSLogin.init(PSUtil.activity);
		PSRuntime.init(PSUtil.activity);

		new CountDownTimer(delayedInitTime, delayedInitTime) {
			@Override
			public void onTick(long l) {

			}

			@Override
			public void onFinish() {
				PSMopubAds.init(PSUtil.activity);
				FlutterBridge.setActivity(PSUtil.activity);
				Ads.initializeTapjoy();

				// Force init of FBW after creating activity
				FacebookWrapper.get();
			}
		}.start();

		// Calls get on Experiment and Track after their contexts were set above; the results are
		// discarded and any exception is only printed.
		try {
			Experiment experimentCheck = Experiment.get();
			Track trackCheck = Track.get();
		} catch(Exception e) {
			e.printStackTrace();
		}

		// All of these read the activity or context just set; on the first init, isOnline performs
		// a real connectivity query because lastNetworkCheck is still 0.
		String cpuArch = getCpuArch();
		String deviceWidth = getDeviceWidth() + "";
		String deviceHeight = getDeviceHeight() + "";
		String deviceModel = getDeviceModel();
		String deviceId = getDeviceId();
		String country = getCountry();
		String isLrt = isOnline() + "";
		Analytics.setDeviceInfo(cpuArch, deviceWidth, deviceHeight, deviceModel, deviceId, country, isLrt);
	}

	/**
	 * False only when both flags are set; onResume sets isMovingToGame just before calling this,
	 * so there it reduces to isMovingToFlutter being false.
	 */
	public static boolean isActualAppResume() {
		return !isMovingToGame || !FlutterViewActivity.isMovingToFlutter;
	}

	/**
	 * Linear scan of installed packages by exact package name; package visibility rules on newer
	 * Android versions can leave packages out of this list.
	 */
	public static boolean isAppInstalled(String appName) {
		for (ApplicationInfo packageInfo : context.getPackageManager().getInstalledApplications(0)) {
			if (packageInfo.packageName.equals(appName)) {
				return true;
			} else {
				continue;
			}
		}

		return false;
	}

	/**
	 * True when either flag is set; between onStop and the next onResume only the Flutter flag can
	 * make it true.
	 */
	public static boolean isOnAnyAppActivity() {
		return isMovingToGame || FlutterViewActivity.isMovingToFlutter;
	}

	public static boolean isOnline() {
		if(!hasNetworkConnectivity()) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Silent and vibrate ringer modes count as not playable; on any failure the default true
	 * stands and the exception goes to Analytics.
	 */
	public static boolean isSoundPlayable() {
		boolean isPlayable = true;
		try {
			final AudioManager audioManager = (AudioManager) activity.getSystemService(
					Context.AUDIO_SERVICE);
			int ringmode = audioManager.getRingerMode();
			if (ringmode == AudioManager.RINGER_MODE_SILENT ||
					ringmode == AudioManager.RINGER_MODE_VIBRATE) {
				isPlayable = false;
			}
		} catch (Exception e) {
			Analytics.logException(e);
		}
		return isPlayable;
	}

	/**
	 * Diagonal in inches from pixels over densityDpi: 1080x1920 at 420 dpi gives about 2.57 by
	 * 4.57 and a diagonal near 5.25, below the 5.7 threshold, so false.
	 */
	public static boolean isTablet() {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		double x = (double) dm.widthPixels/dm.densityDpi;
		double y = (double) dm.heightPixels/dm.densityDpi;
		double screenInches = Math.sqrt(x*x + y*y);
		return screenInches >= 5.7;
	}

	/**
	 * A package with no launch intent, including one that is not installed, returns false without
	 * starting anything.
	 */
	public static boolean launchAnotherGame(String appName) {
		Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(appName);

		if (launchIntent != null) {
			context.startActivity(launchIntent);
			return true;//null pointer check in case package name was not found
		} else {
			return false;
		}
	}

	/**
	 * Order: game-specific handler first, then Facebook, then speech input (request 100 with
	 * RESULT_OK), and sign-in last. Any earlier claim skips sign-in routing.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		boolean gameSpecific = GameSpecific.onActivityResult(requestCode, resultCode, data);
		CallbackManager fbCallbackManager = FacebookWrapper.getCallbackManager();
		if(!gameSpecific && fbCallbackManager != null) {
			boolean fbResult = fbCallbackManager.onActivityResult(requestCode, resultCode, data);
			// Speech input is only tried when fbCallbackManager exists and Facebook did not claim
			// the result; setting gameSpecific marks the result as consumed.
			if(!fbResult && requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
				ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				Log.i("Solitaire", "Result of speech input:" + result.get(0));
				gameSpecific = true;
			}
		}

		// PSLogin returns false for any request code other than its two sign-in codes.
		if(!gameSpecific) {
			PSLogin.handleSignInResult(requestCode, resultCode, data);
		}
	}

	public static void onBackPressed() {
		FlutterBridge.sendStateToFlutterModule(FLUTTER_ROUTE_NAME, "onBackPressed");
		MoPub.onBackPressed(activity);
		GameSpecific.onBackPressed();
	}

	/**
	 * Unlike the other forwarders, this sends no state to the Flutter module.
	 */
	public static void onCreate(Bundle savedInstanceState) {
		MoPub.onCreate(activity);
		GameSpecific.onCreate();
	}

	public static void onDestroy() {
		FlutterBridge.sendStateToFlutterModule(FLUTTER_ROUTE_NAME, "onDestroy");
		PSMopubAds.onDestroy();
		MoPub.onDestroy(activity);
		GameSpecific.onDestroy();
	}

	/**
	 * appPaused stays true until the next onResume; the report is sent after every forwarder has
	 * run.
	 */
	public static void onPause() {
		appPaused = true;
		FlutterBridge.sendStateToFlutterModule(FLUTTER_ROUTE_NAME, "onPause");
		MoPub.onPause(activity);
		GameSpecific.onPause();
		Analytics.sendReport("App paused");
	}

	/**
	 * Either restarts the game through GameSpecific or resets the recorded background time to 0;
	 * GameSpecific.onRestart is called in both branches.
	 */
	public static void onRestart(Context context) {
		Log.d("Solitaire", "activity re-starting");
		if(GameSpecific.shouldGameRestart()) {
			GameSpecific.restartGame(context);
		} else {
			GameSpecific.setActivityBackgroundTime(0);
		}
		FlutterBridge.sendStateToFlutterModule(FLUTTER_ROUTE_NAME, "onRestart");
		MoPub.onRestart(activity);
		GameSpecific.onRestart(context);
	}

	/**
	 * The report is sent on every resume, but Analytics.setAppOpen and GameSpecific.onResume run
	 * only when isActualAppResume passes.
	 */
	public static void onResume() {
		Log.d("Solitaire", "activity resuming");
		appPaused = false;
		isMovingToGame = true;
		FlutterBridge.sendStateToFlutterModule(FLUTTER_ROUTE_NAME, "onResume");
		MoPub.onResume(activity);

		if(isActualAppResume()) {
			Analytics.setAppOpen();
			GameSpecific.onResume();
		}

		Analytics.sendReport("App resumed");
	}

	public static void onStart() {
		Log.d("Solitaire", "activity starting");

		FlutterBridge.sendStateToFlutterModule(FLUTTER_ROUTE_NAME, "onStart");
		MoPub.onStart(activity);
		Tapjoy.onActivityStart(activity);
		GameSpecific.onStart();
	}

	/**
	 * Clearing isMovingToGame here leaves isOnAnyAppActivity dependent on the Flutter flag until
	 * the next resume.
	 */
	public static void onStop() {
		isMovingToGame = false;
		FlutterBridge.sendStateToFlutterModule(FLUTTER_ROUTE_NAME, "onStop");
		Tapjoy.onActivityStop(activity);
		MoPub.onStop(activity);
		GameSpecific.onStop();
	}

	/**
	 * Shows an AlertDialog on the UI thread whose only button calls completeUpdate; the null check
	 * covers the case where forceUpdate never created the manager.
	 */
	public static void popupSnackbarForCompleteUpdate() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setMessage("New update is ready!").setTitle("Download Completed");

				builder.setPositiveButton("Install", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if (appUpdateManager != null) {
							appUpdateManager.completeUpdate();
						}
					}
				});

				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});
	}

	/**
	 * Replaces only context; activity keeps the reference given to init.
	 */
	public static void setContext(Context mainContext) {
		context = mainContext;
	}

	/**
	 * Updates currentActivity and activityMap, then informs GameSpecific.
	 */
	public static void setCurrentActivity(Activity activity) {
		PSUtil.currentActivity = activity;
		activityMap.put(activity.getLocalClassName(), activity);
		GameSpecific.setCurrentActivity(activity);
	}

	public static void setDelayedInitTime(int time) {
		delayedInitTime = time;
	}

	/**
	 * Skipped and logged when activity is unset or finishing; otherwise the dialog is built on the
	 * UI thread and closes with OK or back, but not by a touch outside it.
	 */
	public static void showAlert(String title, String msg) {
		if(activity != null && !activity.isFinishing()) {
			Log.i("Solitaire", "Showing Alert " + title + msg);
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setMessage(msg);
					builder.setTitle(title);
					builder.setCancelable(true /* cancelable */);
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					Dialog dialog = builder.create();
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
				}
			});
		} else {
			Log.i("Solitaire", "Activity not set in showAlert");
		}
	}

	/**
	 * Short toast centered on screen, shown on the UI thread under the same guard as showAlert.
	 */
	public static void showMessage(final String message) {
		if(activity != null && !activity.isFinishing()) {
			activity.runOnUiThread(() -> {
				Toast toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			});
		} else {
			Log.i("Solitaire", "Activity not set in showMessage");
		}
	}
}
