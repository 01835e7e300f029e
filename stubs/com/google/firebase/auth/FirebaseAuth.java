// Stand-in for Firebase sign-in: no Firebase here; a credential with a server auth code signs in locally.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private FirebaseUser current;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential.serverAuthCode == null || credential.serverAuthCode.isEmpty()) {
            return new Task<>(null, new IllegalArgumentException("No server auth code"));
        }
        current = new FirebaseUser();
        return new Task<>(new AuthResult(), null);
    }

    // The user signed in, null before one.
    public FirebaseUser getCurrentUser() {
        return current;
    }
}
