// Stand-in for Firebase's Play Games credential maker.
package com.google.firebase.auth;

public class l {
    public static AuthCredential a(String serverAuthCode) {
        return new AuthCredential(serverAuthCode);
    }
}
