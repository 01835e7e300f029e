/*
 * Fetches the Firebase instance-ID token when init runs and hands it to GameSpecific, and keeps a
 * flag that is read and cleared in one call. init stores the activity and then starts the
 * asynchronous token request, so the token arrives later in the completion listener.
 */
package in.mellavo.common;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import in.mellavo.GameSpecific;

public class PSNotifs {
	private static Activity activity = null;
	private static boolean hasTriggerFromPushNotif = false;
	private static String notifType = "";

	/**
	 * Read-and-clear: once the flag is set, two calls in a row return true and then false.
	 */
	public static boolean checkIfTriggerFromPushNotif() {
		boolean value = hasTriggerFromPushNotif;
		if(hasTriggerFromPushNotif) {
			hasTriggerFromPushNotif = false;
		}
		return value;
	}

	private static void getFirebaseInstanceId() {
		FirebaseInstanceId.getInstance().getInstanceId()
				.addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
					@Override
					public void onComplete(Task<InstanceIdResult> task) {
						// A failed fetch is logged and dropped with no retry, so GameSpecific
						// receives a token only after a successful fetch.
						if (!task.isSuccessful()) {
							Log.w("Solitaire", "PSNotifs: getInstanceId failed", task.getException());
							return;
						}

						// Get new Instance ID token
						String token = task.getResult().getToken();
						Log.d("Solitaire", "PSNotifs: Firebase token received as:" + token);
						GameSpecific.saveUpdatedFirebaseToken(token);
					}
				});
	}

	public static String getPushNotifType() {
		return notifType;
	}

	public static void init(Activity activity) {
		setActivity(activity);
		getFirebaseInstanceId();
	}

	public static void onNewIntent(Intent intent) {
		return;
	}

	public static void setActivity(Activity activity) {
		PSNotifs.activity = activity;
	}
}
