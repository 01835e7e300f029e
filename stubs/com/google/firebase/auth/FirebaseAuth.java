// Stand-in for Firebase sign-in: no Firebase here; a credential with a server auth code signs in locally.
package com.google.firebase.auth;

import com.google.android.gms.tasks.g_2;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private AuthResult current;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public g_2<AuthResult> a(AuthCredential credential) {
        if (credential.serverAuthCode == null || credential.serverAuthCode.isEmpty()) {
            return new g_2<>(null, new IllegalArgumentException("No server auth code"));
        }
        current = new AuthResult();
        return new g_2<>(current, null);
    }

    // The current sign-in, null before one.
    public AuthResult b() {
        return current;
    }
}
