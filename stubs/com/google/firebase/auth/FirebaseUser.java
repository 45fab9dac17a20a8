// Stand-in for Firebase Auth's FirebaseUser: a user of the stand-in FirebaseAuth, with its uid,
// display name, anonymous flag, address and password, and linked providers (in linking order).
// The photo of a profile change is accepted and not kept, as nothing reads it.
package com.google.firebase.auth;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseUser {
    private final FirebaseAuth auth;
    private final String uid;
    private boolean anonymous;
    private String displayName;
    private String email;
    String password;
    /** Linked provider ids, each with its account key in FirebaseAuth. */
    private final Map<String, String> providers = new LinkedHashMap<>();

    FirebaseUser(FirebaseAuth auth, String uid, boolean anonymous) {
        this.auth = auth;
        this.uid = uid;
        this.anonymous = anonymous;
        auth.users.put(uid, this);
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    /** The user's own provider id, which is Firebase's. */
    public String getProviderId() {
        return "firebase";
    }

    public List<UserInfo> getProviderData() {
        List<UserInfo> data = new ArrayList<>();
        for (String provider : providers.keySet()) data.add(() -> provider);
        return data;
    }

    void link(AuthCredential credential) {
        providers.put(credential.provider, credential.key());
        auth.accounts.put(credential.key(), this);
        anonymous = false;
        if (credential.provider.equals(EmailAuthProvider.PROVIDER_ID)) {
            email = credential.id;
            password = credential.secret;
        }
    }

    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        FirebaseUser owner = auth.accounts.get(credential.key());
        if (owner != null && owner != this)
            return FirebaseAuth.fail("ERROR_CREDENTIAL_ALREADY_IN_USE", "This credential is already associated with a different user account.");
        if (providers.containsKey(credential.provider))
            return FirebaseAuth.fail("ERROR_PROVIDER_ALREADY_LINKED", "User has already been linked to the given provider.");
        link(credential);
        return Tasks.forResult(new AuthResult());
    }

    public Task<AuthResult> unlink(String provider) {
        String key = providers.remove(provider);
        if (key == null)
            return FirebaseAuth.fail("ERROR_NO_SUCH_PROVIDER", "User was not linked to an account with the given provider.");
        auth.accounts.remove(key);
        return Tasks.forResult(new AuthResult());
    }

    public Task<Void> reauthenticate(AuthCredential credential) {
        try {
            if (auth.owner(credential) != this)
                return FirebaseAuth.fail("ERROR_USER_MISMATCH", "The credential does not belong to this user.");
        } catch (FirebaseAuthException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        if (request.displayName != null) displayName = request.displayName;
        return Tasks.forResult(null);
    }

    public Task<Void> updateEmail(String newEmail) {
        AuthCredential credential = EmailAuthProvider.getCredential(newEmail, password);
        FirebaseUser owner = auth.accounts.get(credential.key());
        if (owner != null && owner != this)
            return FirebaseAuth.fail("ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account.");
        String oldKey = providers.get(credential.provider);
        if (oldKey != null) {
            auth.accounts.remove(oldKey);
            link(credential);
        }
        email = newEmail;
        return Tasks.forResult(null);
    }

    public Task<Void> updatePassword(String newPassword) {
        if (newPassword.length() < 6)
            return FirebaseAuth.fail("ERROR_WEAK_PASSWORD", "The password must be at least 6 characters long.");
        password = newPassword;
        return Tasks.forResult(null);
    }

    public Task<Void> sendEmailVerification(ActionCodeSettings settings) {
        if (email == null)
            return FirebaseAuth.fail("ERROR_INVALID_RECIPIENT_EMAIL", "The user has no email address.");
        // Only logs the address and link, where Firebase sends the verification mail to the user.
        Log.i("FirebaseAuth", "verification mail to " + email + ": " + settings.url);
        return Tasks.forResult(null);
    }

    /** Removes the user and its accounts, and signs out when it is the signed-in user. */
    public Task<Void> delete() {
        for (String key : providers.values()) auth.accounts.remove(key);
        auth.users.remove(uid);
        if (auth.getCurrentUser() == this) auth.signOut();
        return Tasks.forResult(null);
    }
}
