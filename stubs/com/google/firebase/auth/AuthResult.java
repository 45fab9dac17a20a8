// Stand-in for Firebase Auth's AuthResult: the outcome of a sign-in, link or unlink.
package com.google.firebase.auth;

public class AuthResult {
    public AdditionalUserInfo getAdditionalUserInfo() {
        return new AdditionalUserInfo();
    }
}
