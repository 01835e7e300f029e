// Stand-in for the Google sign-in API (Auth.GoogleSignInApi): reads the result Intent as Google sign-in does.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInApi {
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        return new GoogleSignInResult(data);
    }
}
