/*
 * Every event method goes through log, which writes the event name and its arguments to the
 * Android log under the game's tag. Nothing is sent or stored, and the Context given to init is
 * ignored.
 */
package in.mellavo.common;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

/**
 * Analytics events. No analytics SDK is served, so each event is logged.
 */
public class Analytics {

	/**
	 * Arrays.toString prints each value with its own toString, so null shows as "null" and numbers
	 * and booleans show as text.
	 */
	private static void log(String event, Object... values) {
		Log.i("Solitaire", "Analytics: " + event + " " + Arrays.toString(values));
	}

	public static void alarmErrorEvent(String value) {
		log("alarm_error", value);
	}

	public static void alarmEvent(String alarmType) {
		log("alarm", alarmType);
	}

	public static void alarmEventFor(String day, String alarmNo) {
		log("alarm_for", day, alarmNo);
	}

	public static void init(Context context) {
		log("init");
	}

	public static void logException(Throwable e) {
		// Logged at error level together with the throwable, so the stack trace appears in the
		// log.
		Log.e("Solitaire", "Analytics: exception", e);
	}

	public static void notifNotSentEventFor(String day, String alarmType, String reason) {
		log("notif_not_sent", day, alarmType, reason);
	}

	public static void notifSentEventFor(String day, String alarmNo, String notifName, String textOrImage) {
		log("notif_sent", day, alarmNo, notifName, textOrImage);
	}

	public static void purchase(boolean consumed, float price, String currency, String sku, String type, String name, String orderId, String signedData, String signature) {
		// signedData and signature are accepted but left out of the log line.
		log("purchase", consumed, price, currency, sku, type, name, orderId);
	}

	public static void purchaseBegin(float price, String currency, String sku, String type, String name) {
		log("purchase_begin", price, currency, sku, type, name);
	}

	public static void sendPurchaseVerificationEvents(String attributionEvent, boolean verified, double value, String currency) {
		log("purchase_verification", attributionEvent, verified, value, currency);
	}

	public static void sendReport(String report) {
		log("report", report);
	}

	public static void setAppOpen() {
		log("app_open");
	}

	public static void setDeviceInfo(String cpuArch, String width, String height, String model, String deviceId, String country, String isLrt) {
		log("device_info", cpuArch, width, height, model, deviceId, country, isLrt);
	}

	public static void syncFirebaseEvent(String event, String value) {
		// The caller's string becomes the logged event name here, while the other methods use
		// fixed names.
		log(event, value);
	}
}
