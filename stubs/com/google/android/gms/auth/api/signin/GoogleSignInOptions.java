// Stand-in for Google sign-in options: which sign-in and the web client id it asks for.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions f = new GoogleSignInOptions(false, null);
    public static final GoogleSignInOptions g = new GoogleSignInOptions(true, null);
    final boolean games;
    final String clientId;

    private GoogleSignInOptions(boolean games, String clientId) {
        this.games = games;
        this.clientId = clientId;
    }

    public static class a {
        private final boolean games;
        private String clientId;

        public a(GoogleSignInOptions options) {
            games = options.games;
            clientId = options.clientId;
        }

        // Asks for an id token for the web client id.
        public void a(String webClientId) {
            clientId = webClientId;
        }

        // Asks for the email; an account here carries it whenever the result does.
        public void b() {
        }

        // Asks for a server auth code for the web client id.
        public void b(String webClientId) {
            clientId = webClientId;
        }

        public GoogleSignInOptions a() {
            return new GoogleSignInOptions(games, clientId);
        }
    }
}
