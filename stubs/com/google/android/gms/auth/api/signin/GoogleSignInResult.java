// Stand-in for a Google sign-in result, read from the result Intent (extras as in GoogleSignIn).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.Status;

public class GoogleSignInResult {
    private final GoogleSignInAccount account;
    private final Status status;

    // No Intent, or one without an account, is a cancelled sign-in (12501).
    public GoogleSignInResult(Intent data) {
        account = data != null && data.hasExtra(GoogleSignIn.EXTRA_ID) ? new GoogleSignInAccount(data) : null;
        status = account != null ? new Status(0, "") : new Status(12501, "Sign-in cancelled");
    }

    public boolean isSuccess() {
        return account != null;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }

    public Status getStatus() {
        return status;
    }
}
