package com.dortalin.google;

import android.app.Activity;
import android.content.Intent;

import com.dortalin.HandonLog;
import com.dortalin.HandonSDK;
import com.dortalin.SDKCallback;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google sign-in for HandonSDK. Sign-in runs in GoogleLoginActivity, started from the main
 * activity; its result comes back through GoogleLoginActivity.loginCallback, or through
 * onActivityResult when the game's activity forwards it. The signed-in account is kept until
 * logout.
 */
public class HandonGoogle {
    private static final String LOG_TAG = "HandonSDK Google";
    private GoogleSignInClient mGoogleSignInClient;
    private GoogleSignInClient mPlayServicesSignInClient;
    private GoogleSignInAccount mAccount;
    /** The callback of the sign-in under way; a result reaches it once. */
    private SDKCallback mLoginCallback;

    public interface loginComplete {
        void onLoginComplete(int requestCode, int resultCode, Intent data);
    }

    /**
     * Asks for an ID token for clientId and the e-mail address. An empty clientId is refused by
     * the options builder, and then false is returned.
     */
    public boolean init(String clientId) {
        try {
            Activity activity = HandonSDK.instance().getMainActivity();
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(clientId)
                    .requestEmail()
                    .build();
            mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
            mPlayServicesSignInClient = GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
            HandonLog.d(LOG_TAG, "init success, clientId:" + clientId);
            return true;
        } catch (Exception e) {
            HandonLog.e(LOG_TAG, "init fail: " + e);
            return false;
        }
    }

    public void login(SDKCallback callback) {
        startLogin(HandonSDK.RC_GOOGLE_SIGN_IN, callback);
    }

    public void loginPlayServices(SDKCallback callback) {
        startLogin(HandonSDK.RC_GOOGLE_PLAYSERVICES_SIGN_IN, callback);
    }

    private void startLogin(int requestCode, SDKCallback callback) {
        HandonLog.d(LOG_TAG, "login start, requestCode:" + requestCode);
        mLoginCallback = callback;
        GoogleLoginActivity.requestCode = requestCode;
        GoogleLoginActivity.loginCallback = new loginComplete() {
            @Override
            public void onLoginComplete(int requestCode, int resultCode, Intent data) {
                onActivityResult(requestCode, resultCode, data);
            }
        };
        Activity activity = HandonSDK.instance().getMainActivity();
        activity.startActivity(new Intent(activity, GoogleLoginActivity.class));
    }

    /**
     * Reads the account from a sign-in result; other request codes are ignored. Success keeps the
     * account, failure reports the status code and message of the ApiException.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != HandonSDK.RC_GOOGLE_SIGN_IN && requestCode != HandonSDK.RC_GOOGLE_PLAYSERVICES_SIGN_IN)
            return;
        SDKCallback callback = mLoginCallback;
        mLoginCallback = null;
        try {
            mAccount = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
            HandonLog.d(LOG_TAG, "login success, id:" + mAccount.getId());
            if (callback != null) callback.onSuccess(getProfileData().toString());
        } catch (ApiException e) {
            String code = requestCode == HandonSDK.RC_GOOGLE_SIGN_IN ?
                    HandonSDK.ERROR_GOOGLE_LOGIN : HandonSDK.ERROR_GOOGLE_PLAYSERVICESLOGIN;
            HandonLog.e(LOG_TAG, "login fail: " + e.getMessage());
            if (callback != null)
                callback.onFail(HandonSDK.getErrorInfo(code, String.valueOf(e.getStatusCode()), e.getMessage()));
        }
    }

    public void logout() {
        HandonLog.d(LOG_TAG, "logout");
        mGoogleSignInClient.signOut();
        mAccount = null;
    }

    /**
     * {"id","email","name","idToken"} of the kept account, or null when none is kept. A null
     * value leaves its key out.
     */
    public JSONObject getProfileData() {
        if (mAccount == null) return null;
        try {
            JSONObject profile = new JSONObject();
            profile.put("id", mAccount.getId());
            profile.put("email", mAccount.getEmail());
            profile.put("name", mAccount.getDisplayName());
            profile.put("idToken", mAccount.getIdToken());
            return profile;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public GoogleSignInClient getGoogleSignInClient() {
        return mGoogleSignInClient;
    }

    public GoogleSignInClient getPlayServicesTemporarySignInClient() {
        return mPlayServicesSignInClient;
    }
}
