// Stand-in for Firebase instance ids: no push service here; the token is made on this device, one per process.
package com.google.firebase.iid;

import com.google.android.gms.tasks.g_2;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId e() {
        return instance;
    }

    public g_2<p> f() {
        return new g_2<>(new p(token), null);
    }
}
