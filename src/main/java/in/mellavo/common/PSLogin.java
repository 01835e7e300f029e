package in.mellavo.common;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.a;
import com.google.android.gms.auth.api.signin.e_2;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.c_2;
import com.google.android.gms.tasks.g_2;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.l;

import in.mellavo.GameSpecific;

/**
 * Static entry points for Google and Play Games sign-in. init must run before any sign-in call,
 * because each flow starts from the stored activity.
 */
public class PSLogin {
	private static Activity activity = null;
	/**
	 * These request codes are how handleSignInResult routes a result back to the right handler.
	 * Keep them distinct from other request codes the activity uses, such as 100 for speech input
	 * in PSUtil.
	 */
	private final static int GOOGLE_SIGN_IN = 10001;
	private final static int GOOGLE_PLAY_GAMES_SIGN_IN = 10002;

	/**
	 * Reached only from a successful Play Games result. The completion listener is tied to the
	 * stored activity.
	 */
	public static void firebaseAuthWithPlayGames(GoogleSignInAccount acct) {
		Log.d("Solitaire", "firebaseAuthWithPlayGames:" + acct.db());

		final FirebaseAuth auth = FirebaseAuth.getInstance();
		auth.a(l.a(acct.hb())).a(activity, new c_2<AuthResult>() {
			@Override
			public void onComplete(g_2<AuthResult> task) {
				if (task.e()) {
					// Sign in success
					Log.d("Solitaire", "signInWithCredential:success");
					auth.b();
				} else {
					Log.w("Solitaire", "signInWithCredential:failure", task.a());
				}
			}
		});
	}

	/**
	 * The outcome is read from the intent alone. Returns false when the result raises an
	 * ApiException, and the status code is logged with it.
	 */
	private static boolean handleGmailSignInResult(int requestCode, int resultCode, Intent data) {
		g_2<GoogleSignInAccount> task = a.a(data);
		try {
			GoogleSignInAccount account = task.a(ApiException.class);

			Log.i("Solitaire", "Google login results: - " + account.ab() + " - " + account.getDisplayName() + " - " + account.fb());
			return true;
		} catch (ApiException e) {
			// The ApiException status code indicates the detailed failure reason.
			Log.w("Solitaire", "Google sign in failed" + e.b() + " - " + e.getMessage(), e);
			return false;
		}
	}

	/**
	 * Only a successful result goes on to Firebase sign-in. A failure just logs and returns false.
	 */
	private static boolean handlePlayGamesSignInResult(int requestCode, int resultCode, Intent data) {
		e_2 result = com.google.android.gms.auth.b.a.j.a(data);

		if(result.b()) {
			Log.d("Solitaire", "result success google play games sign in ");
			GoogleSignInAccount signInAccount = result.a();
			firebaseAuthWithPlayGames(signInAccount);
			return true;
		} else {
			Log.d("Solitaire", "result fail google play games sign in ");
			String message = result.getStatus().cb();
			if (message == null || message.isEmpty()) {
				message = ("statusmessage");
			}
			return false;
		}
	}

	/**
	 * Any request code not issued by this class returns false, so the caller can treat the result
	 * as unhandled.
	 */
	public static boolean handleSignInResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case GOOGLE_SIGN_IN:
				return handleGmailSignInResult(requestCode, resultCode, data);
			case GOOGLE_PLAY_GAMES_SIGN_IN:
				return handlePlayGamesSignInResult(requestCode, resultCode, data);
		}
		return false;
	}

	public static void init(Activity activity) {
		PSLogin.activity = activity;
	}

	public static void signInWithGoogle() {
		GoogleSignInOptions.a builder = new GoogleSignInOptions.a(GoogleSignInOptions.f);
		builder.a(GameSpecific.getGoogleSignInClient());
		builder.b();
		GoogleSignInOptions options = builder.a();
		Intent signInIntent = a.a(activity, options).a();
		PSLogin.activity.startActivityForResult(signInIntent, GOOGLE_SIGN_IN);
	}

	/**
	 * Same flow as signInWithGoogle, but it uses the second request code so the result reaches the
	 * Play Games handler.
	 */
	public static void signInWithPlayGames() {
		Log.d("Solitaire", "signinwithgooglePlaygames");
		GoogleSignInOptions.a builder = new GoogleSignInOptions.a(GoogleSignInOptions.g);
		builder.b(GameSpecific.getGoogleSignInClient());
		GoogleSignInOptions options = builder.a();
		Intent signInIntent = a.a(activity, options).a();
		PSLogin.activity.startActivityForResult(signInIntent, GOOGLE_PLAY_GAMES_SIGN_IN);
	}
}
