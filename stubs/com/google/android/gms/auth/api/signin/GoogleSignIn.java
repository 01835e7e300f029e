// Stand-in for Google sign-in: the result is read from the Intent handed back, with the extras below.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    // The sign-in Intent: this action, the web client id and whether it is the games sign-in.
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN";
    public static final String EXTRA_CLIENT_ID = "clientId";
    public static final String EXTRA_GAMES = "games";
    // The result Intent holds an account when it carries EXTRA_ID; the others are optional.
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_DISPLAY_NAME = "displayName";
    public static final String EXTRA_ID_TOKEN = "idToken";
    public static final String EXTRA_SERVER_AUTH_CODE = "serverAuthCode";

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInResult result = new GoogleSignInResult(data);
        return result.isSuccess() ? new Task<>(result.getSignInAccount(), null) : new Task<>(null, new ApiException(result.getStatus()));
    }
}
