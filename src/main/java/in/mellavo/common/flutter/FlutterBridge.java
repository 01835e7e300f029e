/*
 * Carries messages both ways over a single method channel named in.mellavo/flutter. sendData and
 * sendState calls go out to Dart. Incoming calls whose route argument equals PSXpromoAds'
 * controller route go to PSXpromoAds.handleDartCall, and others are only logged. The handler is
 * installed once, when the class loads. The activity from setActivity is used only to open
 * FlutterViewActivity after data is sent.
 */
package in.mellavo.common.flutter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import in.mellavo.common.PSXpromoAds;

import io.flutter.plugin.common.MethodChannel;

import org.json.JSONObject;

/**
 * Java end of the Flutter module's channel: data and lifecycle states go to the module, and the
 * module's calls come back through the channel's handler.
 */
public class FlutterBridge {
	private static final MethodChannel channel = new MethodChannel("in.mellavo/flutter");
	private static Activity activity = null;

	static {
		channel.setMethodCallHandler(call -> {
			if (PSXpromoAds.PS_XPROMO_ADS_FLUTTER_CONTROLLER.equals(call.argument("route"))) {
				PSXpromoAds.handleDartCall(call);
			} else {
				Log.i("Solitaire", "FlutterBridge: unhandled Dart call " + call.method);
			}
		});
	}

	public static void sendDataToFlutterModule(String data, boolean openScreen) {
		// Logging is on by default for this overload.
		sendDataToFlutterModule(data, openScreen, true);
	}

	/**
	 * openScreen brings up FlutterViewActivity once an activity is set.
	 */
	public static void sendDataToFlutterModule(String data, boolean openScreen, boolean logData) {
		channel.invokeMethod("sendData", data);
		if (logData) {
			Log.i("Solitaire", "FlutterBridge: sent data " + data);
		}
		// With no activity set, the data is still sent but no screen opens.
		if (openScreen && activity != null) {
			activity.startActivity(new Intent(activity, FlutterViewActivity.class));
		}
	}

	public static void sendStateToFlutterModule(String route, String state) {
		JSONObject json = new JSONObject();
		try {
			json.put("route", route);
			json.put("state", state);
		} catch (Exception e) {
		}
		// If a put throws, whatever was already added is still sent.
		channel.invokeMethod("sendState", json.toString());
	}

	public static void setActivity(Activity activity) {
		FlutterBridge.activity = activity;
	}
}
