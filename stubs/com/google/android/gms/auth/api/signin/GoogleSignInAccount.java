// Stand-in for a Google account that signed in, read from the result Intent's extras (keys in GoogleSignIn).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInAccount {
    private final Intent data;

    GoogleSignInAccount(Intent data) {
        this.data = new Intent(data);
    }

    public String getId() {
        return data.getStringExtra(GoogleSignIn.EXTRA_ID);
    }

    public String getServerAuthCode() {
        return data.getStringExtra(GoogleSignIn.EXTRA_SERVER_AUTH_CODE);
    }

    public String getEmail() {
        return data.getStringExtra(GoogleSignIn.EXTRA_EMAIL);
    }

    public String getDisplayName() {
        return data.getStringExtra(GoogleSignIn.EXTRA_DISPLAY_NAME);
    }

    public String getIdToken() {
        return data.getStringExtra(GoogleSignIn.EXTRA_ID_TOKEN);
    }
}
