// Stand-in for Google Sign-In's GoogleSignIn, a sign-in service: makes clients and reads the
// result of a sign-in intent. The result data is the sign-in intent plus the chosen account's
// extras "id", "email", "name"; data without "id" (or none) is a cancelled sign-in (12501). The
// e-mail is kept only when asked for; the ID token, when asked for, is an unsigned JWT naming the
// client id (aud), the account id (sub) and its e-mail.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleSignIn {
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra("id") == null)
            return Tasks.forException(new ApiException(12501, "Sign in action cancelled"));
        String id = data.getStringExtra("id");
        String email = data.getBooleanExtra("requestEmail", false) ? data.getStringExtra("email") : null;
        String clientId = data.getStringExtra("serverClientId");
        String idToken = null;
        if (clientId != null) {
            try {
                idToken = base64("{\"alg\":\"none\"}") + "." + base64(new JSONObject()
                        .put("aud", clientId).put("sub", id).put("email", email).toString()) + ".";
            } catch (JSONException e) {
                return Tasks.forException(e);
            }
        }
        return Tasks.forResult(new GoogleSignInAccount(id, email, data.getStringExtra("name"), idToken));
    }

    private static String base64(String s) {
        return Base64.encodeToString(s.getBytes(), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
