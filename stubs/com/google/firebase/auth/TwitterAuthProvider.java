// Stand-in for Firebase Auth's TwitterAuthProvider: the token names the Twitter account.
package com.google.firebase.auth;

public class TwitterAuthProvider {
    public static AuthCredential getCredential(String token, String secret) {
        return new AuthCredential("twitter.com", token, secret);
    }
}
