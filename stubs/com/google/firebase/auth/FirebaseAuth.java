// Stand-in for Firebase Auth's FirebaseAuth: the process's users, kept in memory, and the signed-in
// one. A user's linked accounts are keyed "provider:id": the address for "password", else the
// credential's token (a token names its account). A custom token names the uid it signs in.
// E-mails are written to the log under the tag "FirebaseAuth"; the sign-in link sent to an address
// is the settings' URL + "?mode=signIn&email=" + the address, and works once. Listeners are told
// when added and on every sign-in and sign-out. Every task is finished when returned.
package com.google.firebase.auth;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    /** Users by uid. */
    final Map<String, FirebaseUser> users = new HashMap<>();
    /** The user each linked account belongs to, by AuthCredential.key(). */
    final Map<String, FirebaseUser> accounts = new HashMap<>();
    /** Unused sign-in links, with the address each was sent to. */
    private final Map<String, String> links = new HashMap<>();
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private FirebaseUser current;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return current;
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        listener.onAuthStateChanged(this);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    public Task<AuthResult> signInAnonymously() {
        return signIn(new FirebaseUser(this, newUid(), true));
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        AuthCredential credential = EmailAuthProvider.getCredential(email, password);
        if (accounts.containsKey(credential.key()))
            return fail("ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account.");
        if (password.length() < 6)
            return fail("ERROR_WEAK_PASSWORD", "The password must be at least 6 characters long.");
        return signInNew(credential);
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        return signInWithCredential(EmailAuthProvider.getCredential(email, password));
    }

    public Task<AuthResult> signInWithCustomToken(String token) {
        if (token == null || token.isEmpty())
            return fail("ERROR_INVALID_CUSTOM_TOKEN", "The custom token format is incorrect.");
        FirebaseUser user = users.get(token);
        return signIn(user != null ? user : new FirebaseUser(this, token, false));
    }

    /** Signs in the credential's user, or a new user linked to it when there is none. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        try {
            FirebaseUser user = owner(credential);
            return user != null ? signIn(user) : signInNew(credential);
        } catch (FirebaseAuthException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Void> sendSignInLinkToEmail(String email, ActionCodeSettings settings) {
        String link = settings.url + "?mode=signIn&email=" + email;
        links.put(link, email);
        Log.i("FirebaseAuth", "sign-in link to " + email + ": " + link);
        return Tasks.forResult(null);
    }

    public boolean isSignInWithEmailLink(String link) {
        return links.containsKey(link);
    }

    public Task<AuthResult> signInWithEmailLink(String email, String link) {
        if (!email.equals(links.get(link)))
            return fail("ERROR_INVALID_ACTION_CODE", "The link is not one sent to this address, or was used.");
        links.remove(link);
        AuthCredential credential = EmailAuthProvider.getCredential(email, null);
        FirebaseUser user = accounts.get(credential.key());
        return user != null ? signIn(user) : signInNew(credential);
    }

    public Task<Void> sendPasswordResetEmail(String email) {
        if (!accounts.containsKey(EmailAuthProvider.getCredential(email, null).key()))
            return fail("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier.");
        Log.i("FirebaseAuth", "password reset mail to " + email);
        return Tasks.forResult(null);
    }

    public void signOut() {
        current = null;
        tellListeners();
    }

    /**
     * The user the credential names, or null. An address must be known and its password match.
     */
    FirebaseUser owner(AuthCredential credential) throws FirebaseAuthException {
        FirebaseUser user = accounts.get(credential.key());
        if (credential.provider.equals(EmailAuthProvider.PROVIDER_ID)) {
            if (user == null)
                throw new FirebaseAuthException("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier.");
            if (user.password == null || !user.password.equals(credential.secret))
                throw new FirebaseAuthException("ERROR_WRONG_PASSWORD", "The password is invalid.");
        }
        return user;
    }

    private Task<AuthResult> signInNew(AuthCredential credential) {
        FirebaseUser user = new FirebaseUser(this, newUid(), false);
        user.link(credential);
        return signIn(user);
    }

    private Task<AuthResult> signIn(FirebaseUser user) {
        current = user;
        tellListeners();
        return Tasks.forResult(new AuthResult());
    }

    private void tellListeners() {
        for (AuthStateListener listener : new ArrayList<>(listeners)) listener.onAuthStateChanged(this);
    }

    private static String newUid() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static <T> Task<T> fail(String code, String message) {
        return Tasks.forException(new FirebaseAuthException(code, message));
    }
}
