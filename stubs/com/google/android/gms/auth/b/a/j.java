// Stand-in for the Play Games sign-in entry: reads the result Intent as Google sign-in does.
package com.google.android.gms.auth.b.a;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.e_2;

public class j {
    public static e_2 a(Intent data) {
        return new e_2(data);
    }
}
