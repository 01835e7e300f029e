/*
 * Drives Google account sign-in and Play Games sign-in from a stored Activity, then routes the
 * activity results back by request code. init must run first, because both sign-in starters and
 * the Firebase listener use the static activity. signInWithGoogle and signInWithPlayGames each
 * launch the sign-in intent under their own request code. The host's activity result reaches
 * handleSignInResult, which dispatches to the matching handler. Only the Play Games path goes on
 * to exchange the server auth code for a Firebase credential; the Google path logs the account and
 * reports success.
 */
package in.mellavo.common;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PlayGamesAuthProvider;

import in.mellavo.GameSpecific;

public class PSLogin {
	/**
	 * Must be set by init before any sign-in method or firebaseAuthWithPlayGames runs, since all
	 * of them pass it to the Google or Firebase APIs.
	 */
	private static Activity activity = null;
	/**
	 * Request codes that tag each launched sign-in intent; handleSignInResult switches on them, so
	 * they have to differ from each other and from codes the host handles earlier in its result
	 * chain.
	 */
	private final static int GOOGLE_SIGN_IN = 10001;
	private final static int GOOGLE_PLAY_GAMES_SIGN_IN = 10002;

	/**
	 * Exchanges the server auth code, requested by signInWithPlayGames, for a Play Games
	 * credential and signs in to Firebase asynchronously; the result is only logged, and the
	 * listener is bound to the stored activity.
	 */
	public static void firebaseAuthWithPlayGames(GoogleSignInAccount acct) {
		Log.d("Solitaire", "firebaseAuthWithPlayGames:" + acct.getId());

		final FirebaseAuth auth = FirebaseAuth.getInstance();
		auth.signInWithCredential(PlayGamesAuthProvider.getCredential(acct.getServerAuthCode())).addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
			@Override
			public void onComplete(Task<AuthResult> task) {
				if (task.isSuccessful()) {
					// Sign in success
					Log.d("Solitaire", "signInWithCredential:success");
					auth.getCurrentUser();
				} else {
					Log.w("Solitaire", "signInWithCredential:failure", task.getException());
				}
			}
		});
	}

	/**
	 * getResult throws ApiException when sign-in failed or was cancelled, which maps to false;
	 * otherwise the account is logged and true is returned with no further sign-in step.
	 */
	private static boolean handleGmailSignInResult(int requestCode, int resultCode, Intent data) {
		Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
		try {
			GoogleSignInAccount account = task.getResult(ApiException.class);

			Log.i("Solitaire", "Google login results: - " + account.getEmail() + " - " + account.getDisplayName() + " - " + account.getIdToken());
			return true;
		} catch (ApiException e) {
			// The ApiException status code indicates the detailed failure reason.
			Log.w("Solitaire", "Google sign in failed" + e.getStatusCode() + " - " + e.getMessage(), e);
			return false;
		}
	}

	/**
	 * Parses the intent with the Auth.GoogleSignInApi parser instead of a Task; true is returned
	 * as soon as the Firebase sign-in is started, so it reports Google sign-in success, not the
	 * Firebase outcome.
	 */
	private static boolean handlePlayGamesSignInResult(int requestCode, int resultCode, Intent data) {
		GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

		if(result.isSuccess()) {
			Log.d("Solitaire", "result success google play games sign in ");
			GoogleSignInAccount signInAccount = result.getSignInAccount();
			firebaseAuthWithPlayGames(signInAccount);
			return true;
		} else {
			Log.d("Solitaire", "result fail google play games sign in ");
			String message = result.getStatus().getStatusMessage();
			if (message == null || message.isEmpty()) {
				message = "statusmessage";
			}
			return false;
		}
	}

	/**
	 * Any request code other than the two sign-in codes returns false without reading the intent.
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

	/**
	 * PSUtil.init calls this with the same activity it stores for itself.
	 */
	public static void init(Activity activity) {
		PSLogin.activity = activity;
	}

	public static void signInWithGoogle() {
		// DEFAULT_SIGN_IN plus requestIdToken and requestEmail makes the returned account carry
		// the ID token and email that handleGmailSignInResult logs; the client id comes from
		// GameSpecific.
		GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
		builder.requestIdToken(GameSpecific.getGoogleSignInClient());
		builder.requestEmail();
		GoogleSignInOptions options = builder.build();
		Intent signInIntent = GoogleSignIn.getClient(activity, options).getSignInIntent();
		PSLogin.activity.startActivityForResult(signInIntent, GOOGLE_SIGN_IN);
	}

	public static void signInWithPlayGames() {
		Log.d("Solitaire", "signinwithgooglePlaygames");
		// Games sign-in requests a server auth code instead of an ID token, because
		// firebaseAuthWithPlayGames needs that code to build the Firebase credential.
		GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
		builder.requestServerAuthCode(GameSpecific.getGoogleSignInClient());
		GoogleSignInOptions options = builder.build();
		Intent signInIntent = GoogleSignIn.getClient(activity, options).getSignInIntent();
		PSLogin.activity.startActivityForResult(signInIntent, GOOGLE_PLAY_GAMES_SIGN_IN);
	}
}
