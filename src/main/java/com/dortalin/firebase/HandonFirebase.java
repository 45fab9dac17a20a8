/*
 * Wraps Firebase Analytics, Auth and Cloud Messaging in callback-style calls tied to the SDK's
 * main activity. init must run first: it builds the auth-state listener, gets the analytics and
 * auth instances and sets mIsInit, which most auth methods check before doing anything. onStart
 * and onStop attach and detach that listener, and the listener keeps mSignedIn in step with the
 * current user for autoLogin. Each sign-in style method starts an asynchronous Firebase task and,
 * when it completes, reports either a JSON login-info string built by getLoginInfo or an error
 * string from getErrorInfoFromFirebaseException through SDKCallback. Static helpers build provider
 * credentials and read or extend that login-info JSON, and two blocking methods manage
 * device-group notification keys over HTTP.
 */
package com.dortalin.firebase;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseException;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.ActionCodeSettings;
import com.google.firebase.auth.AdditionalUserInfo;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.TwitterAuthProvider;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.dortalin.HandonLog;
import com.dortalin.HandonSDK;
import com.dortalin.SDKCallback;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the Firebase handles and the sign-in flags. The instance methods depend on init having
 * run; the static helpers read no instance state.
 */
public class HandonFirebase {
    private static final String LOG_TAG = "HandonSDK Firebase";
    /**
     * Set only in init. logEvent and setUserProperty use it without checking mIsInit, so calling
     * them before init throws NullPointerException.
     */
    private FirebaseAnalytics mFirebaseAnalytics;
    private FirebaseAuth mAuth;
    /**
     * Built once in init. onStart and onStop pass this same instance, so the removal in onStop
     * matches the registration in onStart.
     */
    private FirebaseAuth.AuthStateListener mAuthListener;
    /**
     * Set to true at the end of init and never reset in this class. Most public auth methods fail
     * fast on it instead of touching a null mAuth.
     */
    private boolean mIsInit;
    /**
     * Written only by the auth-state listener. It stays false until onStart has registered the
     * listener after init and Firebase has reported a signed-in user, so an autoLogin call made
     * before then reports "not signed in".
     */
    private boolean mSignedIn;
    /**
     * Filled by sendMailForLink and read by loginEmailLink. It lives only in memory, so if the
     * process restarts between sending the mail and opening the link, it is back to "".
     */
    private String userMail = "";
    /**
     * Filled asynchronously by the token fetch in getPushToken once that task succeeds; it stays
     * null until then.
     */
    public String push_token;

    public void init(){
        HandonLog.d(LOG_TAG, "파이어 베이스틑 초기화 합니다.");
        // The listener only records state and logs. It has no effect until onStart registers it
        // with mAuth.
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user != null) {
                    // User is signed in
                    mSignedIn = true ;
                    // getLoginInfo with a null providerId derives the provider from the user's own
                    // provider list. It also calls getPushToken, so each state change starts a new
                    // token fetch.
                    HandonLog.d(LOG_TAG, "파피어베이스 인증 onAuthStateChanged(signed in) - user:" + getLoginInfo(null, user));
                } else {
                    // User is signed out
                    mSignedIn = false;
                    HandonLog.d(LOG_TAG, "파이어베이스 인증 onAuthStateChanged(signed out)");
                }
            }
        };

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(HandonSDK.instance().getMainActivity());
        // The default FirebaseApp has to exist before FirebaseAuth.getInstance below, which binds
        // to that default app.
        FirebaseApp.initializeApp(HandonSDK.instance().getMainActivity());
        mAuth = FirebaseAuth.getInstance();
        HandonLog.d(LOG_TAG, "파이어베이스 mAuth:" + mAuth.toString());
        // Set last, so a guarded method only sees true once mAuth and the listener are both
        // assigned.
        mIsInit = true;

    }

    public void onStart(){
        HandonLog.d(LOG_TAG, "파이어베이스 onStart");
        // Without init, mAuth and the listener are still null. The guard turns an early onStart
        // into a log line instead of a NullPointerException.
        if (mIsInit) {
            HandonLog.d(LOG_TAG, "파이어베이스 리스너 추가 addAuthStateListener Firebase.");
            // Firebase calls the listener soon after registration with the current state, which is
            // how mSignedIn gets its first value.
            mAuth.addAuthStateListener(mAuthListener);
        }
    }

    public void onStop(){
        HandonLog.d(LOG_TAG, "파이어베이스 onStop");
        // Same guard as onStart, because removing a listener needs mAuth.
        if (mIsInit){
            HandonLog.d(LOG_TAG, "파이어베이스 인증리스너 삭제 removeAuthStateListener Firebase.");
            mAuth.removeAuthStateListener(mAuthListener);
        }
    }

    /**
     * params is "" for no parameters, or a JSON object whose values are all strings: {"stage":"3"}
     * becomes a bundle with stage="3". Only JSONException is caught. A numeric or boolean value
     * fails the String cast with ClassCastException, and a null params throws. Malformed JSON still
     * logs the event, with an empty bundle.
     */
    public void logEvent(String eventName,String params){
        Bundle b = new Bundle();
        if(!params.isEmpty()) {
            try
            {
                JSONObject json = new JSONObject(params);
                Iterator<String> iterator = json.keys();

                // Each key of the object becomes one string entry. For example
                // {"stage":"3","mode":"hard"} gives a bundle with two entries.
                while(iterator.hasNext()) {
                    String key = iterator.next();
                    String value = (String) json.get(key);
                    b.putString(key, value);
                }

            } catch (JSONException e)
                {
                    e.printStackTrace();
                }
        }
        HandonLog.d(LOG_TAG, "파이어베이스 로그이벤트 logEvent eventName : " + eventName + ", params : " + params);
        // The bundle holds whatever entries were added before any parse error, and the event is
        // sent either way.
        mFirebaseAnalytics.logEvent(eventName,b);
    }

    /**
     * Passes straight through to Analytics with no mIsInit check, so it needs init to have run
     * first.
     */
    public void setUserProperty(String name,String value){
        HandonLog.d(LOG_TAG, "파이어베이스 setUserProperty Firebase. name : " + name + ", value : " + value);
        mFirebaseAnalytics.setUserProperty(name,value);
    }

    /**
     * Answers from mSignedIn and the current user, with no network call. Before init the failure
     * carries ERROR_FIREBASE_NOTINITIALIZED; every other failure passes "".
     */
    public void autoLogin(final SDKCallback callback) {
        if (!mIsInit) {
            HandonLog.e(LOG_TAG, "파이어베이스 autoLogin, Firebase is not initialized.");
            callback.onFail(HandonSDK.getErrorInfo(HandonSDK.ERROR_FIREBASE_NOTINITIALIZED, "Firebase is not initialized."));
            return;
        }

        HandonLog.d(LOG_TAG, "파이어베이스 autoLogin Firebase. mSignedIn : " + mSignedIn);
        // mSignedIn reflects only the last listener call. The current user is read again here, and
        // that user can already be null.
        if (mSignedIn) {
            FirebaseUser user = mAuth.getCurrentUser();
            String loginInfo = getLoginInfo(null, user);
            HandonLog.d(LOG_TAG, "파이어베이스 autoLogin success - info:" + loginInfo);
            // getLoginInfo returns "" when the user is null or building the JSON fails. Both cases
            // are reported as a failure with an empty message.
            if(loginInfo.isEmpty()){
                HandonLog.d(LOG_TAG, "파이어베이스 autoLogin callback onFail- info:" + loginInfo);
                callback.onFail("");
            } else{
                HandonLog.d(LOG_TAG, "파이어베이스 autoLogin callback onSuccess- info:" + loginInfo);
                callback.onSuccess(loginInfo);
            }

        } else {
            HandonLog.d(LOG_TAG, "파이어베이스 autoLogin fail");
            callback.onFail(""); // 사인인 되어 있지 않음. 에러처리로
        }
    }

    /**
     * Starts an anonymous sign-in and reports the login-info JSON. getDisplayName gives such a
     * user the name "Guest".
     */
    public void loginAnonymously(final SDKCallback callback) {

        HandonLog.d(LOG_TAG, "파이어베이스 loginAnonymously mIsInit="+ mIsInit);

        if (!mIsInit) {
            HandonLog.e(LOG_TAG, "파이어베이스 초기화 안됨 Firebase is not initialized.");
            callback.onFail(HandonSDK.getErrorInfo(HandonSDK.ERROR_FIREBASE_NOTINITIALIZED, "Firebase is not initialized."));
            return;
        }

        HandonLog.d(LOG_TAG, "파이어베이스 loginAnonymously="+ mIsInit);
        // Because the listener is bound to the main activity, Firebase removes it when that
        // activity stops, so the callback may never fire if the activity stops before the task
        // completes.
        mAuth.signInAnonymously()
                .addOnCompleteListener(HandonSDK.instance().getMainActivity(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (!task.isSuccessful()) {
                            String errInfo = getErrorInfoFromFirebaseException(task.getException());
                            HandonLog.e(LOG_TAG, "파이어베이스 익명 loginAnonymously fail - info:" + errInfo);
                            callback.onFail(errInfo);

                        }
                        else {
                            // Reads the user from mAuth rather than from the task result. With a
                            // null providerId, the provider is derived from that user.
                            FirebaseUser user = mAuth.getCurrentUser();
                            String loginInfo = getLoginInfo(null, user);
                            HandonLog.d(LOG_TAG, "파이어베이스 익명 loginAnonymously success - info:" + loginInfo);
                            callback.onSuccess(loginInfo);
                        }
                    }
                });
    }

    /**
     * Signs in with an existing email and password account and reports the login-info JSON.
     * Failures go through getErrorInfoFromFirebaseException, so Firebase's auth error code reaches
     * the caller.
     */
    public void loginEmail(final String email, final String password, final SDKCallback callback) {

        HandonLog.d(LOG_TAG, "파이어베이스 loginEmail mIsInit="+ mIsInit);

        if (!mIsInit) {
            HandonLog.e(LOG_TAG, "파이어베이스 Firebase is not initialized.");
            callback.onFail(HandonSDK.getErrorInfo(HandonSDK.ERROR_FIREBASE_NOTINITIALIZED, "Firebase is not initialized."));
            return;
        }

        HandonLog.e(LOG_TAG, "파이어베이스 signInWithEmailAndPassword!!");
        mAuth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(HandonSDK.instance().getMainActivity(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (!task.isSuccessful()) {
                            String errInfo = getErrorInfoFromFirebaseException(task.getException());
                            HandonLog.e(LOG_TAG, "파이어베이스 loginEmail fail - info:" + errInfo);
                            callback.onFail(errInfo);

                        }
                        else {
                            FirebaseUser user = mAuth.getCurrentUser();
                            // Passing "password" fixes providerId in the JSON, whatever other
                            // providers the account has linked.
                            String loginInfo = getLoginInfo("password", user);
                            HandonLog.d(LOG_TAG, "파이어베이스 loginEmail success - info:" + loginInfo);
                            callback.onSuccess(loginInfo);
                        }
                    }
                });
    }


    /**
     * Signs in with a token minted elsewhere. The token string is handed to Firebase unchanged.
     */
    public void signInWithCustomToken(String token, final SDKCallback callback) {

        HandonLog.d(LOG_TAG, "파이어베이스 signInWithCustomToken mIsInit="+ mIsInit);

        if (!mIsInit) {
            HandonLog.e(LOG_TAG, "파이어베이스  is not initialized.");
            callback.onFail(HandonSDK.getErrorInfo(HandonSDK.ERROR_FIREBASE_NOTINITIALIZED, "Firebase is not initialized."));
            return;
        }

        HandonLog.d(LOG_TAG, "파이어베이스  signInWithCustomToken !!");
        mAuth.signInWithCustomToken(token)
                .addOnCompleteListener(HandonSDK.instance().getMainActivity(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (!task.isSuccessful()) {
                            String errInfo = getErrorInfoFromFirebaseException(task.getException());
                            HandonLog.e(LOG_TAG, "파이어베이스  signInWithCustomToken fail - info:" + errInfo);
                            callback.onFail(errInfo);

                        }
                        else {
                            FirebaseUser user = mAuth.getCurrentUser();
                            // "customToken" is a label chosen here. It becomes the providerId
                            // field of the login-info JSON.
                            String loginInfo = getLoginInfo("customToken", user);
                            HandonLog.d(LOG_TAG, "파이어베이스  signInWithCustomToken success - info:" + loginInfo);
                            callback.onSuccess(loginInfo);
                        }
                    }
                });
    }

    /**
     * Gives no callback and, before init, returns silently. When the listener is registered, the
     * sign-out reaches it and sets mSignedIn to false.
     */
    public void logout() {
        HandonLog.d(LOG_TAG, "파이어베이스  logout mIsInit="+ mIsInit);
        if (!mIsInit)
            return;
        mAuth.signOut();
    }

    /**
     * Precondition: a user must be signed in. Otherwise getCurrentUser returns null and the delete
     * call throws NullPointerException before any callback.
     */
    public void deleteUser(final SDKCallback callback) {
        HandonLog.d(LOG_TAG, "파이어베이스  deleteUser mIsInit="+ mIsInit);
        if (!mIsInit) {
            HandonLog.e(LOG_TAG, "파이어베이스  is not initialized.");
            callback.onFail(HandonSDK.getErrorInfo(HandonSDK.ERROR_FIREBASE_NOTINITIALIZED, "Firebase is not initialized."));
            return;
        }

        HandonLog.d(LOG_TAG, "deleteUser!!");
        FirebaseUser user = mAuth.getCurrentUser();
        user.delete()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            HandonLog.d(LOG_TAG, "파이어베이스  deleteUser success");
                            callback.onSuccess("");
                        }
                        else {
                            String errInfo = getErrorInfoFromFirebaseException(task.getException());
                            HandonLog.e(LOG_TAG, "파이어베이스  deleteUser fail - info:" + errInfo);
                            callback.onFail(errInfo);

                        }
                    }
                });
    }

    //이메일 로그인 전송하기
    public void sendMailForLink(String email, final SDKCallback callback){

        // Sends a passwordless sign-in link. It has no mIsInit check and goes to
        // FirebaseAuth.getInstance directly.
        HandonLog.d(LOG_TAG, "sendMailForLink email="+ email);
        // Stored before the send, so it is kept even if sending fails. loginEmailLink later needs
        // the same address to complete the sign-in.
        userMail = email;
        //sendLinkToEmail
        ActionCodeSettings actionCodeSettings =
                ActionCodeSettings.newBuilder()
                        .setUrl("https://app-links.example/download")
                        .setHandleCodeInApp(true)
                        .setAndroidPackageName(
                                "com.dortalin.derby.gl.aos",
                                true /* installIfNotAvailable */, "23")

                        .build();

        HandonLog.d(LOG_TAG, "파이어베이스 sendMailForLink");
        FirebaseAuth.getInstance().sendSignInLinkToEmail(email, actionCodeSettings)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            HandonLog.d(LOG_TAG, "파이어베이스 Email sent.");
                            // The success payload is the task's toString, not login-info JSON.
                            callback.onSuccess(task.toString());
                        } else {
                            HandonLog.d(LOG_TAG, "파이어베이스 Email sent fail.");
                            HandonLog.i(LOG_TAG,task.getException().toString());
                            // The failure payload is the raw exception text, not the getErrorInfo
                            // format used by the other methods, so callers must handle both
                            // shapes.
                            callback.onFail(task.getException().toString());
                        }
                    }
                });
    }

    // 이메일 로그인
    public void loginEmailLink(final SDKCallback callback){
        // Completes an email-link sign-in from the link that launched the main activity. Call it
        // after the activity was opened by such a link and after sendMailForLink in the same
        // process.
        HandonLog.d(LOG_TAG, "파이어베이스 loginEmailLink.");

        String emailLink ;

        // getIntent returns the intent that started the activity. A link that arrives later must
        // already be set on the activity for this to see it.
        Intent intent = HandonSDK.instance().getMainActivity().getIntent();
        try{
            Uri data = intent.getData();
            // A launch without data makes getData null, and toString throws. Before init, mAuth is
            // null and the next call throws too. Both land in the NullPointerException catch
            // below.
            emailLink = data.toString();
            HandonLog.i(LOG_TAG,"파이어베이스 emailLink" + emailLink);

            // Confirm the link is a sign-in with email link.
            if (mAuth.isSignInWithEmailLink(emailLink)) {
                // The address stored by sendMailForLink
                String email = userMail;

                // The client SDK will parse the code from the link for you.
                mAuth.signInWithEmailLink(email, emailLink)
                        .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(Task<AuthResult> task) {
                                if (task.isSuccessful()) {
                                    HandonLog.d(LOG_TAG, "파이어베이스 Successfully signed in with email link!");
                                    AuthResult result = task.getResult();
                                    // The success payload is AuthResult's toString, not the
                                    // login-info JSON that the other sign-in methods return.
                                    callback.onSuccess(result.toString());
                                } else {
                                    HandonLog.e(LOG_TAG, "파이어베이스 Error signing in with email link" + task.getException());
                                    callback.onFail(task.getException().toString());
                                }
                            }
                        });
            } else {
                // A URI that Firebase does not recognise as a sign-in link, for example a plain
                // deep link, is reported as ERROR_FIREBASE_LOGIN without calling Firebase.
                callback.onFail(HandonSDK.getErrorInfo(HandonSDK.ERROR_FIREBASE_LOGIN, "Not an email sign-in link."));
            }
        }catch (NullPointerException e){
            // The payload is whatever message the exception carries, not a getErrorInfo string.
            callback.onFail(e.getMessage());
        }
    }

    /**
     * Creates an email and password account. Firebase signs the new user in on success, which is
     * why getCurrentUser below returns the new account.
     */
    public void createUserWithEmail(final String email, final String password, final SDKCallback callback)
    {
        if (!mIsInit) {
            HandonLog.e(LOG_TAG, "파이어베이스 is not initialized.");
            callback.onFail(HandonSDK.getErrorInfo(HandonSDK.ERROR_FIREBASE_NOTINITIALIZED, "Firebase is not initialized."));
            return;
        }


        mAuth.createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener(HandonSDK.instance().getMainActivity(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (!task.isSuccessful()) {
                            String errInfo = getErrorInfoFromFirebaseException(task.getException());
                            callback.onFail(errInfo);

                        }
                        else {
                            FirebaseUser user = mAuth.getCurrentUser();
                            // As in loginEmail, "password" is forced as the providerId in the
                            // JSON.
                            String loginInfo = getLoginInfo("password", user);
                            callback.onSuccess(loginInfo);
                        }
                    }
                });
    }

    /**
     * Needs no signed-in user, only an address. Success reports "" because there is no login state
     * to return.
     */
    public void sendPasswordResetEmail(String email, final SDKCallback callback) {
        HandonLog.d(LOG_TAG, "sendPasswordResetEmail mIsInit="+ mIsInit);

        if (!mIsInit) {
            HandonLog.e(LOG_TAG, "Firebase is not initialized.");
            callback.onFail(HandonSDK.getErrorInfo(HandonSDK.ERROR_FIREBASE_NOTINITIALIZED, "Firebase is not initialized."));
            return;
        }

        mAuth.sendPasswordResetEmail(email)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            HandonLog.d(LOG_TAG, "Firebase sendPasswordResetEmail success");
                            callback.onSuccess("");
                        }
                        else {
                            String errInfo = getErrorInfoFromFirebaseException(task.getException());
                            HandonLog.e(LOG_TAG, "Firebase sendPasswordResetEmail fail - info:" + errInfo);
                            callback.onFail(errInfo);

                        }
                    }
                });
    }

    /**
     * providerId is supplied by the caller and written into the JSON as is. credential usually
     * comes from one of the static getXxxCredential helpers below.
     */
    public void signInWithCredential(final String providerId, AuthCredential credential, final SDKCallback callback) {
        HandonLog.d(LOG_TAG, "signInWithCredential mIsInit="+ mIsInit);

        if (!mIsInit) {
            HandonLog.e(LOG_TAG, "Firebase is not initialized.");
            callback.onFail(HandonSDK.getErrorInfo(HandonSDK.ERROR_FIREBASE_NOTINITIALIZED, "Firebase is not initialized."));
            return;
        }

        HandonLog.d(LOG_TAG, "signInWithCredential !!");
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(HandonSDK.instance().getMainActivity(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (!task.isSuccessful()) {
                            String errInfo = getErrorInfoFromFirebaseException(task.getException());
                            HandonLog.e(LOG_TAG, "Firebase signInWithCredential fail - info:" + errInfo);
                            callback.onFail(errInfo);

                        }
                        else {
                            // This uses the AdditionalUserInfo overload of getLoginInfo, which may
                            // rename the user's display name from the provider profile.
                            AdditionalUserInfo userInfo = task.getResult().getAdditionalUserInfo();
                            String loginInfo = getLoginInfo(providerId, userInfo);
                            HandonLog.d(LOG_TAG, "Firebase signInWithCredential success - info:" + loginInfo);
                            callback.onSuccess(loginInfo);
                        }
                    }
                });
    }

    /**
     * Adds a provider credential to the account that is already signed in. With no current user,
     * getCurrentUser is null and the call throws before any callback.
     */
    public void linkWithCredential(final String providerId, AuthCredential credential, final SDKCallback callback) {
        HandonLog.d(LOG_TAG, "linkWithCredential mIsInit="+ mIsInit);

        if (!mIsInit) {
            HandonLog.e(LOG_TAG, "Firebase is not initialized.");
            callback.onFail(HandonSDK.getErrorInfo(HandonSDK.ERROR_FIREBASE_NOTINITIALIZED, "Firebase is not initialized."));
            return;
        }

        HandonLog.d(LOG_TAG, "linkWithCredential !!");
        mAuth.getCurrentUser().linkWithCredential(credential)
                .addOnCompleteListener(HandonSDK.instance().getMainActivity(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (!task.isSuccessful()) {
                            String errInfo = getErrorInfoFromFirebaseException(task.getException());
                            HandonLog.e(LOG_TAG, "Firebase linkWithCredential fail - info:" + errInfo);
                            callback.onFail(errInfo);

                        }
                        else {
                            // The AdditionalUserInfo comes from the link result, so the display
                            // name can be replaced from the newly linked provider's profile.
                            AdditionalUserInfo userInfo = task.getResult().getAdditionalUserInfo();
                            String loginInfo = getLoginInfo(providerId, userInfo);
                            HandonLog.d(LOG_TAG, "Firebase linkWithCredential success - info:" + loginInfo);
                            callback.onSuccess(loginInfo);
                        }
                    }
                });
    }
    /**
     * Removes the provider named by providerId from the signed-in account. It reports the
     * login-info JSON of what remains.
     */
    public void unlink(final String providerId, final SDKCallback callback)
    {
        HandonLog.d(LOG_TAG, "unlink mIsInit="+ mIsInit);

        if (!mIsInit) {
            HandonLog.e(LOG_TAG, "Firebase is not initialized.");
            callback.onFail(HandonSDK.getErrorInfo(HandonSDK.ERROR_FIREBASE_NOTINITIALIZED, "Firebase is not initialized."));
            return;
        }

        HandonLog.d(LOG_TAG, "unlink !!");
        mAuth.getCurrentUser().unlink(providerId)
                .addOnCompleteListener(HandonSDK.instance().getMainActivity(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (!task.isSuccessful()) {
                            String errInfo = getErrorInfoFromFirebaseException(task.getException());
                            HandonLog.e(LOG_TAG, "Firebase unlink fail - info:" + errInfo);
                            callback.onFail(errInfo);

                        }
                        else {
                            FirebaseUser user = mAuth.getCurrentUser();
                            // A null providerId makes getProviderId fall back to the user's
                            // remaining providers. For example, after unlinking one of two
                            // providers, the other becomes providerId.
                            String loginInfo = getLoginInfo(null, user);
                            HandonLog.d(LOG_TAG, "Firebase unlink success - info:" + loginInfo);
                            callback.onSuccess(loginInfo);
                        }
                    }
                });
    }

    /**
     * Refreshes the sign-in of the current user with email and password, so it only fits accounts
     * that use the password provider.
     */
    public void reauthenticate(String email, String password, final SDKCallback callback)
    {
        HandonLog.d(LOG_TAG, "파이어베이스 reauthenticate mIsInit="+ mIsInit);

        if (!mIsInit) {
            HandonLog.e(LOG_TAG, "Firebase is not initialized.");
            callback.onFail(HandonSDK.getErrorInfo(HandonSDK.ERROR_FIREBASE_NOTINITIALIZED, "Firebase is not initialized."));
            return;
        }

        HandonLog.d(LOG_TAG, "파이어베이스 reauthenticate!!");
        AuthCredential credential = EmailAuthProvider.getCredential(email, password);
        // Needs a signed-in user. Success reports "" because the user's login state does not
        // change.
        mAuth.getCurrentUser().reauthenticate(credential)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            HandonLog.d(LOG_TAG, "파이어베이스 Firebase reauthenticate success");
                            callback.onSuccess("");
                        }
                        else {
                            String errInfo = getErrorInfoFromFirebaseException(task.getException());
                            HandonLog.e(LOG_TAG, "파이어베이스 Firebase reauthenticate fail - info:" + errInfo);
                            callback.onFail(errInfo);

                        }
                    }
                });
    }

    /**
     * Sets the display name and photo together in one request. Both must be given on each call
     * because the builder receives both values.
     */
    public void updateProfile(String displayName, String photoUrl, final SDKCallback callback)
    {
        HandonLog.d(LOG_TAG, "updateProfile mIsInit="+ mIsInit);

        if (!mIsInit) {
            HandonLog.e(LOG_TAG, "Firebase is not initialized.");
            callback.onFail(HandonSDK.getErrorInfo(HandonSDK.ERROR_FIREBASE_NOTINITIALIZED, "Firebase is not initialized."));
            return;
        }

        HandonLog.d(LOG_TAG, "파이어베이스 updateProfile !!");
        // Uri.parse only parses the string. A malformed URL is sent to Firebase as is, and any
        // rejection comes back through the failure branch.
        UserProfileChangeRequest profileChangeRequest = new UserProfileChangeRequest.Builder()
                .setDisplayName(displayName)
                .setPhotoUri(Uri.parse(photoUrl))
                .build();
        mAuth.getCurrentUser().updateProfile(profileChangeRequest)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            HandonLog.d(LOG_TAG, "Firebase updateProfile success");
                            callback.onSuccess("");
                        }
                        else {
                            String errInfo = getErrorInfoFromFirebaseException(task.getException());
                            HandonLog.e(LOG_TAG, "Firebase updateProfile fail - info:" + errInfo);
                            callback.onFail(errInfo);

                        }
                    }
                });
    }

    /**
     * Sends a verification mail to the current user. It has no mIsInit check and needs a signed-in
     * user, or sendEmailVerification is called on null.
     */
    public void emailVerification(final SDKCallback callback)
    {
        HandonLog.d(LOG_TAG, "emailVerification !!");

        FirebaseAuth auth = FirebaseAuth.getInstance();
        FirebaseUser user = auth.getCurrentUser();
        // Unlike sendMailForLink, the package settings here do not ask for installation and give
        // no minimum version, and the link is not marked for in-app handling.
        ActionCodeSettings actionCodeSettings = ActionCodeSettings.newBuilder()
                .setUrl("https://app-links.example/download")
                .setAndroidPackageName("com.dortalin.derby.gl.aos",
                        false /* installIfNotAvailable */,
                        null /* minimumVersion */)
                .build();
        user.sendEmailVerification(actionCodeSettings)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            HandonLog.d(LOG_TAG, "Email sent.");
                            callback.onSuccess("Email sent.");
                        }

                        else
                        {
                            String errInfo = getErrorInfoFromFirebaseException(task.getException());
                            HandonLog.e(LOG_TAG,"verification mail sending was failed - info:" + errInfo);
                            callback.onFail(errInfo);
                        }
                    }
                });
    }
    /**
     * Changes the signed-in user's address. Firebase may refuse if the last sign-in is not recent,
     * and that refusal arrives as ERROR_FIREBASE_LOGIN; reauthenticate is this class's way to
     * refresh it.
     */
    public void updateEmail(final String email, final SDKCallback callback)
    {
        HandonLog.d(LOG_TAG, "updateEmail mIsInit = "+ mIsInit);

        if (!mIsInit) {
            HandonLog.e(LOG_TAG, "Firebase is not initialized.");
            callback.onFail(HandonSDK.getErrorInfo(HandonSDK.ERROR_FIREBASE_NOTINITIALIZED, "Firebase is not initialized."));
            return;
        }

        HandonLog.d(LOG_TAG, "updateEmail !!");

        mAuth.getCurrentUser().updateEmail(email)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            HandonLog.d(LOG_TAG, "Firebase updateEmail success");
                            callback.onSuccess("Firebase updateEmail success");
                        }
                        else {
                            String errInfo = getErrorInfoFromFirebaseException(task.getException());
                            HandonLog.e(LOG_TAG, "Firebase updateEmail fail - info:" + errInfo);
                            callback.onFail(errInfo);

                        }
                    }
                });
    }
    /**
     * Same preconditions as updateEmail: a current user is required, and a refusal for an old
     * sign-in comes back through the failure branch.
     */
    public void updatePassword(final String password, final SDKCallback callback)
    {
        HandonLog.d(LOG_TAG, "updatePassword mIsInit = "+ mIsInit);

        if (!mIsInit) {
            HandonLog.e(LOG_TAG, "Firebase is not initialized.");
            callback.onFail(HandonSDK.getErrorInfo(HandonSDK.ERROR_FIREBASE_NOTINITIALIZED, "Firebase is not initialized."));
            return;
        }

        HandonLog.d(LOG_TAG, "updatePassword !!");

        mAuth.getCurrentUser().updatePassword(password)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            HandonLog.d(LOG_TAG, "Firebase updatePassword success");
                            callback.onSuccess("");
                        }
                        else {
                            String errInfo = getErrorInfoFromFirebaseException(task.getException());
                            HandonLog.e(LOG_TAG, "Firebase updatePassword fail - info:" + errInfo);
                            callback.onFail(errInfo);

                        }
                    }
                });
    }


    /**
     * Builds the credential from the ID token alone; the access token argument is null.
     */
    public static AuthCredential getGoogleCredential(String idToken) {
        return GoogleAuthProvider.getCredential(idToken, null);
    }

    /**
     * Wraps a single access token. Pass the result with a matching providerId to
     * signInWithCredential or linkWithCredential.
     */
    public static AuthCredential getFacebookCredential(String token) {
        return FacebookAuthProvider.getCredential(token);
    }
    /**
     * Needs both the token and its secret, in that order.
     */
    public static AuthCredential getTwitterCredential(String token, String secret) {
        return TwitterAuthProvider.getCredential(token, secret);
    }

    /**
     * The same credential type that reauthenticate builds internally. It can be handed to
     * linkWithCredential to add a password to an account.
     */
    public static AuthCredential getEmailCredential(String email, String password) {
        return EmailAuthProvider.getCredential(email, password);
    }

    /**
     * The returned task is not observed, so success or failure of the subscription is never
     * reported to the caller.
     */
    public void subscribeToTopic(String topic)
    {
        HandonLog.d(LOG_TAG, "Firebase, Subscribe to news topic: " + topic);
        FirebaseMessaging.getInstance().subscribeToTopic(topic);
    }

    /**
     * Fire-and-forget like subscribeToTopic; no callback and no mIsInit check.
     */
    public void unsubscribeFromTopic(String topic)
    {
        HandonLog.d(LOG_TAG, "Firebase, Unsubscribe to news topic: " + topic);
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
    }

    /**
     * Synchronous snapshot of the current user as login-info JSON. "" stands for not initialised,
     * nobody signed in, or a JSON failure alike.
     */
    public String getUserInfo() {
        if (!mIsInit) { // 초기화 하지 않은 상태에서 Firebase 로그인 정보를 알아낼수 없음.
            HandonLog.d(LOG_TAG, "파이어베이스가 초기화 되지 않음 Firebase not login");
            return "";
        }
        FirebaseUser user = mAuth.getCurrentUser();
        String loginInfo = getLoginInfo(null, user);
        HandonLog.d(LOG_TAG, "파이어베이스 login info:" + loginInfo);
        return loginInfo;
    }

    /**
     * Builds {"fuid","name","providerId","providerData","pushToken"} from a FirebaseUser. For
     * example, an anonymous user gives name "Guest", and a null push token leaves the pushToken
     * key out, because putting a null value into an org.json object removes the key.
     */
    private String getLoginInfo(String providerId, FirebaseUser user) {
        HandonLog.d(LOG_TAG, "파이어베이스 getLoginInfo FirebaseUser providerId:" + providerId);
        if (user == null)
            return "";
        try {
            JSONObject profile = new JSONObject();
            profile.put("fuid", user.getUid());
            profile.put("name", getDisplayName(user));
            profile.put("providerId", getProviderId(providerId, user));
            profile.put("providerData", getProviderData(user));
            profile.put("pushToken", getPushToken());


            // The JSON text is what the callbacks pass on and what isLinkedSpecificProvider and
            // addGoogleLoginInfo parse later.
            return profile.toString();
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return "";

    }

    /**
     * Reads the user from mAuth, not from userInfo. userInfo only supplies a name, which is copied
     * to the account when it differs from the stored display name.
     */
    private String getLoginInfo(String providerId, AdditionalUserInfo userInfo) {
        HandonLog.d(LOG_TAG, "파이어베이스 getLoginInfo AdditionalUserInfo providerId:" + providerId);
        FirebaseUser user = mAuth.getCurrentUser();
        if (user == null) {
            HandonLog.d(LOG_TAG, "파이어베이스 getLoginInfo AdditionalUserInfo user == null");
            return "";
        }
        HandonLog.d(LOG_TAG, "getLoginInfo AdditionalUserInfo !!");
        String displayName = getDisplayName(user);
        if (userInfo != null) {
            String profileName = "";
            // Profile keys depend on the provider. A missing key leaves the corresponding value ""
            // instead of failing.
            Object nameObj = userInfo.getProfile().get("name");

            if (nameObj != null)
                profileName = nameObj.toString();

            String profileMail = "";
            Object mailObj = userInfo.getProfile().get("email");

            if (mailObj != null)
                profileMail = mailObj.toString();

            // The e-mail address takes precedence over the profile name
            if(!profileMail.isEmpty())
                profileName = profileMail;


            // Example: the display name is N and the profile has name N and email E, so
            // profileName becomes E, the two differ, and the account is renamed to E. If the
            // profile has neither key, profileName is "" and a non-empty display name is cleared.
            if (!displayName.equals(profileName)) {
                // The update runs in the background without a listener. The JSON below already
                // uses the new name even if the update later fails.
                user.updateProfile(new UserProfileChangeRequest.Builder().setDisplayName(profileName).build());
                displayName = profileName;
            }

        }
        try {
            JSONObject profile = new JSONObject();
            profile.put("fuid", user.getUid());
            profile.put("name", displayName);
            profile.put("providerId", getProviderId(providerId, user));
            profile.put("providerData", getProviderData(user));
            profile.put("pushToken", getPushToken());

            return profile.toString();
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * An anonymous user is always "Guest", even if a display name was set. A missing display name
     * becomes "".
     */
    private static String getDisplayName(FirebaseUser user) {
        if (user == null)
            return "";
        if (user.isAnonymous())
            return "Guest"; // guest
        else
            return user.getDisplayName() != null ? user.getDisplayName() : "";
    }

    /**
     * An explicit providerId wins. Otherwise, with provider entries [p1, p2], the last one, p2, is
     * returned, and an anonymous user or an empty list falls back to the user's own provider id.
     */
    private static String getProviderId(String providerId, FirebaseUser user) {
        if (providerId != null) // if called from login action, use it.
            return providerId;
        if (user == null)
            return "";
        if (user.isAnonymous() || user.getProviderData().size() <= 0)
            return user.getProviderId();
        return user.getProviderData().get(user.getProviderData().size()-1).getProviderId();
    }

    /**
     * Each array entry carries only the provider id, for example [{"providerId":"password"}]. A
     * null user gives an empty array.
     */
    private static JSONArray getProviderData(FirebaseUser user) {
        JSONArray providers = new JSONArray();
        if (user != null) {
            try {
                for (UserInfo userInfo : user.getProviderData()) {
                    JSONObject profile = new JSONObject();
                    profile.put("providerId", userInfo.getProviderId());
                    providers.put(profile);
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        return providers;
    }

    /**
     * Checks a login-info string for a provider. It returns true at the first providerData entry
     * whose providerId equals checkProvider. A string that is not JSON or has no providerData key
     * throws JSONException, which is caught, and the method returns false.
     */
    public static boolean isLinkedSpecificProvider(String loginInfo, String checkProvider){
        try {
            JSONObject profile = new JSONObject(loginInfo);
            JSONArray providers = (JSONArray) profile.get("providerData");
            if(providers != null){
                for(int i = 0 ; i < providers.length(); i++){
                    JSONObject providerData = (JSONObject) providers.get(i);
                    if(providerData != null &&
                            checkProvider.equals(providerData.getString("providerId")))
                        return true;
                }
            }
        }catch (JSONException ex){
            ex.printStackTrace();
        }

        return false;
    }

    /**
     * Replaces the "google" key of a login-info string with the profile data from
     * HandonSDK.getGoogle(). If loginInfo cannot be parsed, it comes back unchanged.
     */
    public static String addGoogleLoginInfo(String loginInfo)
    {
        try{
            JSONObject profile = new JSONObject(loginInfo);
            if(profile.has("google")){
                profile.remove("google");
            }
            // If getProfileData returns null, put leaves the key absent, because of the earlier
            // remove.
            profile.put("google",HandonSDK.getGoogle().getProfileData());
            return profile.toString();
        }catch (JSONException ex){
            ex.printStackTrace();
        }

        return loginInfo;
    }

    public static String addFacebookLoginInfo(String loginInfo)
    {

        return loginInfo;
    }

    /**
     * Starts an asynchronous token fetch that fills push_token later. The return value comes
     * synchronously from FirebaseInstanceId instead, and that can be null before a token exists.
     * Every getLoginInfo call runs this.
     */
    public String getPushToken(){
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            return;
                        }

                        // Get new FCM registration token
                        push_token = task.getResult();
                    }
                });
        return FirebaseInstanceId.getInstance().getToken();
    }

    /**
     * Blocking network I/O, so on Android this must run off the main thread. projectId is sent
     * as the project_id header, and registrationId becomes the only registration id. A
     * non-2xx status makes getInputStream throw IOException. A body without "notification_key"
     * throws JSONException.
     */
    public String addNotificationKey(String projectId, String alias, String registrationId, String clientToken) throws IOException, JSONException {
        // Device-group request: all headers must be set before connect, because a connected
        // HttpURLConnection rejects new request properties with IllegalStateException.
        URL url = new URL("https://android.googleapis.com/gcm/googlenotification");
        HttpURLConnection con = (HttpURLConnection) url.openConnection();

        // Required so that getOutputStream below may be used for the POST body.
        con.setDoOutput(true);
        con.setRequestProperty("project_id", projectId);
        con.setRequestProperty("Content-Type", "application/json");
        con.setRequestProperty("Accept", "application/json");
        con.setRequestMethod("POST");
        con.connect();

        JSONObject data = new JSONObject();
        data.put("operation", "add");
        data.put("notification_key_name", alias);
        // Wraps the single id in a one-element array, giving a body like
        // {"operation":"add","notification_key_name":alias,"registration_ids":[id],"id_token":token}.
        data.put("registration_ids", new JSONArray(Arrays.asList(registrationId)));
        data.put("id_token", clientToken);

        OutputStream os = con.getOutputStream();
        os.write(data.toString().getBytes("UTF-8"));
        os.close();

        InputStream is = con.getInputStream();
        // The "\\A" delimiter matches only at the start of input, so next() returns the whole body
        // as one token. An empty body throws NoSuchElementException.
        String responseString = new Scanner(is, "UTF-8").useDelimiter("\\A").next();
        is.close();

        JSONObject response = new JSONObject(responseString);
        return response.getString("notification_key");
    }
    /**
     * Mirrors addNotificationKey with operation "remove". It has the same blocking I/O and error
     * behaviour, and returns the notification_key from the response.
     */
    public String removeNotificationKey(String projectId, String alias, String registrationId, String clientToken) throws IOException, JSONException {
        URL url = new URL("https://android.googleapis.com/gcm/googlenotification");
        HttpURLConnection con = (HttpURLConnection) url.openConnection();

        con.setDoOutput(true);
        con.setRequestProperty("project_id", projectId);
        con.setRequestProperty("Content-Type", "application/json");
        con.setRequestProperty("Accept", "application/json");
        con.setRequestMethod("POST");
        con.connect();

        JSONObject data = new JSONObject();
        data.put("operation", "remove");
        data.put("notification_key_name", alias);
        data.put("registration_ids", new JSONArray(Arrays.asList(registrationId)));
        data.put("id_token", clientToken);

        OutputStream os = con.getOutputStream();
        os.write(data.toString().getBytes("UTF-8"));
        os.close();

        InputStream is = con.getInputStream();
        String responseString = new Scanner(is, "UTF-8").useDelimiter("\\A").next();
        is.close();

        JSONObject response = new JSONObject(responseString);
        return response.getString("notification_key");
    }





    /**
     * Rethrowing lets the catch clauses sort the exception by type. FirebaseAuthException extends
     * FirebaseException, so its clause must stay first; if the two were swapped, auth failures
     * would go to the generic branch and lose their error code. Both Firebase branches report
     * ERROR_FIREBASE_LOGIN, anything else ERROR_UNKNOWN; ERROR_FIREBASE_NOTINITIALIZED is used
     * elsewhere for calls made before init.
     */
    private static String getErrorInfoFromFirebaseException(Exception ex)
    {
        try{
            throw ex;
        }
        catch(FirebaseAuthException authEx) // This is a subclass, so it should be checked first.
        {
            // The three-argument overload adds Firebase's auth error code, so a caller can tell a
            // wrong password from, for example, an unknown account.
            return HandonSDK.getErrorInfo(HandonSDK.ERROR_FIREBASE_LOGIN, authEx.getErrorCode(), authEx.getMessage());
        }
        catch(FirebaseException e)
        {
            return HandonSDK.getErrorInfo(HandonSDK.ERROR_FIREBASE_LOGIN, e.getMessage());
        }
        catch(Exception e)
        {
            // Uses toString, class name plus message, so an unknown exception still carries its
            // type.
            return HandonSDK.getErrorInfo(HandonSDK.ERROR_UNKNOWN, ex.toString());
        }
    }
}
