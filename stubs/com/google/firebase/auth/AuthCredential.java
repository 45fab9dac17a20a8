// Stand-in for Firebase Auth's AuthCredential: a provider id, the account id it names (the token,
// or the address for "password") and its secret (password, token secret, access token or null).
package com.google.firebase.auth;

public class AuthCredential {
    final String provider;
    final String id;
    final String secret;

    AuthCredential(String provider, String id, String secret) {
        this.provider = provider;
        this.id = id;
        this.secret = secret;
    }

    /** The account this credential names, as FirebaseAuth keys its accounts. */
    String key() {
        return provider + ":" + id;
    }
}
