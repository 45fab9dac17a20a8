package com.dortalin.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dortalin.HandonLog;
import com.dortalin.HandonSDK;

public class GoogleLoginActivity extends Activity {
    /**
     * Read in onCreate to pick the client: RC_GOOGLE_SIGN_IN uses the regular sign-in client,
     * RC_GOOGLE_PLAYSERVICES_SIGN_IN the temporary one, and any other value starts no sign-in.
     */
    public  static int requestCode          = HandonSDK.RC_GOOGLE_SIGN_IN;//Activity에서 받을 requestCode
    public  static final String LOG_TAG     = "HandonOn_GoogleLoginResult";
    public  static HandonGoogle.loginComplete loginCallback = null;

    String caption;

    /**
     * Reports to the callback once, then clears it so a later finish cannot report again.
     */
    void myFinish(int reqc, int resultCode, Intent data) {
        if (loginCallback != null) {
            loginCallback.onLoginComplete(reqc, resultCode, data);
        }
        loginCallback = null;
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity waits for the sign-in already started
        if (savedInstanceState != null) return;

        final Intent intent = getIntent();

        // RequestCode는 Intent가 아닌 클래스의 시작점에 갖고옴

        if (intent == null) {
            // With no intent, the callback gets 1 as both request code and result code.
            myFinish(1, 1, intent);
            return;
        }

        try {
            if (requestCode == HandonSDK.RC_GOOGLE_SIGN_IN) {
                startActivityForResult(HandonSDK.getGoogle().getGoogleSignInClient().getSignInIntent(), requestCode);
            } else if (requestCode == HandonSDK.RC_GOOGLE_PLAYSERVICES_SIGN_IN) {
                startActivityForResult(HandonSDK.getGoogle().getPlayServicesTemporarySignInClient().getSignInIntent(), requestCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            HandonLog.d(LOG_TAG, "error: " + e.getLocalizedMessage());
            myFinish(requestCode, RESULT_CANCELED, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        myFinish(requestCode, resultCode, data);
    }
}
