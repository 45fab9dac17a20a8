// Stand-in for Firebase's FirebaseException: the base of Firebase's failures.
package com.google.firebase;

public class FirebaseException extends Exception {
    public FirebaseException(String message) {
        super(message);
    }
}
