// Stand-in for Google sign-in options: which sign-in and the web client id it asks for.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false, null);
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions(true, null);
    final boolean games;
    final String clientId;

    private GoogleSignInOptions(boolean games, String clientId) {
        this.games = games;
        this.clientId = clientId;
    }

    public static class Builder {
        private final boolean games;
        private String clientId;

        public Builder(GoogleSignInOptions options) {
            games = options.games;
            clientId = options.clientId;
        }

        // Asks for an id token for the web client id.
        public void requestIdToken(String webClientId) {
            clientId = webClientId;
        }

        // Asks for the email; an account here carries it whenever the result does.
        public void requestEmail() {
        }

        // Asks for a server auth code for the web client id.
        public void requestServerAuthCode(String webClientId) {
            // A web client id that differs from the one given to requestIdToken simply replaces it
            // here. Play services' builder throws IllegalArgumentException when the two ids
            // differ.
            clientId = webClientId;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(games, clientId);
        }
    }
}
