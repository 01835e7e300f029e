// Stand-in for a Google account that signed in, read from the result Intent's extras (keys in a).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInAccount {
    private final Intent data;

    GoogleSignInAccount(Intent data) {
        this.data = new Intent(data);
    }

    public String db() {
        return data.getStringExtra(a.EXTRA_ID);
    }

    public String hb() {
        return data.getStringExtra(a.EXTRA_SERVER_AUTH_CODE);
    }

    public String ab() {
        return data.getStringExtra(a.EXTRA_EMAIL);
    }

    public String getDisplayName() {
        return data.getStringExtra(a.EXTRA_DISPLAY_NAME);
    }

    public String fb() {
        return data.getStringExtra(a.EXTRA_ID_TOKEN);
    }
}
