// Stand-in for a Firebase instance id result: the push token.
package com.google.firebase.iid;

public class p {
    private final String token;

    p(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
