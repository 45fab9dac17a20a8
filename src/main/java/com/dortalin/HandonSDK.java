/*
 * Bridges a Unity game to native Android services through one singleton reached by instance().
 * Unity calls its methods, which forward work to the platform API, Firebase, Google, billing and
 * AdMob module objects. Every reply goes back through callSDKResult, which builds a JSON message
 * of data and state and passes it to UnitySendMessage for a named Unity object and method.
 * setContext must run before initSDK, which creates most module objects and fetches the
 * notification and alarm services that later calls read from shared fields. Errors travel as JSON
 * strings built by getErrorInfo with code, subcode and msg. Local notifications are scheduled
 * through AlarmManager and delivered via AlarmReceiver, and web, popup and support screens open as
 * activities after their static fields are filled.
 */
package com.dortalin;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.dortalin.admob.HandonAdMob;
import com.dortalin.admob.HandonAdMobCallback;
import com.dortalin.billing.HandonBillingCallback;
import com.dortalin.billing.HandonBillingMod;
import com.dortalin.firebase.HandonFirebase;
import com.dortalin.google.HandonGoogle;
import com.dortalin.platform.HandonPlatformApi;
import com.dortalin.util.AlarmReceiver;
import com.dortalin.util.CSActivity;
import com.dortalin.util.PopupViewActivity;
import com.dortalin.util.WebViewActivity;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HandonSDK {
    /**
     * Request codes attached to intents and pending intents so results can be told apart.
     * onActivityResult passes every code to the Google module, and RC_LOCAL_NOTIFICATION is reused
     * for both pending intents made in reserveLocalNotification.
     */
    public static final int RC_FACEBOOK_SIGN_IN = 9011;

    public static final int RC_LOCAL_NOTIFICATION = 998;
    public static final int RC_GOOGLE_PERMISSIONS = 99;
    public static final int RC_GOOGLE_SIGN_IN = 9001;
    public static final int RC_GOOGLE_SUBSCRIPTION_REQUEST = 9005;
    public static final int RC_GOOGLE_ACHIEVEMENTS = 9002;
    public static final int RC_GOOGLE_LEADERBOARDS = 9003;
    public static final int RC_GOOGLE_PURCHASE_REQUEST = 9004;
    public static final int RC_GOOGLE_PLAYSERVICES_SIGN_IN = 9006;

    public static final int RC_ONE_STORE_PURCHASE = 9101;
    public static final int RC_ONE_STORE_LOGIN = 9102;

    public static final int RC_FIREBASE_MESSAGING = 999;

    /**
     * Error codes are negative numbers held as strings so they drop straight into the "code" field
     * built by getErrorInfo. Each area uses its own range, for example Firebase from -1000 to
     * -1005 and Google from -1200 to -1207.
     */
    public static final String ERROR_UNKNOWN = "-999";
    public static final String ERROR_IOEXCEPTION = "-998";
    public static final String ERROR_JSONEXCEPTION = "-997";
    public static final String ERROR_GOOGLEAUTHEXCEPTION = "-995";
    public static final String ERROR_USERRECOVERABLEAUTHEXCEPTION = "-996";

    public static final String ERROR_ADJUST_NOTINITIALIZED = "-1900";

    public static final String ERROR_UNITYADS_NOTINITIALIZED = "-1800";

    public static final String ERROR_FACEBOOK_NOTINITIALIZED = "-1300";
    public static final String ERROR_FACEBOOK_FACEBOOKEXCEPTION = "-1301";
    public static final String ERROR_FACEBOOK_AUTHORIZATIONEXCEPTION = "-1302";
    public static final String ERROR_FACEBOOK_DIALOGEXCEPTION = "-1303";
    public static final String ERROR_FACEBOOK_GRAPHRESPONSEEXCEPTION = "-1304";
    public static final String ERROR_FACEBOOK_OPERATIONCANCELEDEXCEPTION = "-1305";
    public static final String ERROR_FACEBOOK_SDKNOTINITIALIZEDEXCEPTION = "-1306";
    public static final String ERROR_FACEBOOK_SERVICEEXCEPTION = "-1307";
    public static final String ERROR_FACEBOOK_GRAPHAPI = "-1308";
    public static final String ERROR_FACEBOOK_REQUEST = "-1309";
    public static final String ERROR_FACEBOOK_SHARE = "-1310";

    public static final String ERROR_FIREBASE_NOTINITIALIZED = "-1000";
    public static final String ERROR_FIREBASE_SENDPUSHMESSAGE = "-1001";
    /**
     * Checked by the link callbacks: this code together with subcode
     * ERROR_CREDENTIAL_ALREADY_IN_USE makes them report already_in_use instead of fail.
     */
    public static final String ERROR_FIREBASE_LOGIN = "-1002";
    public static final String ERROR_FIREBASE_FCMTOKENNOTREADY = "-1003";
    public static final String ERROR_FIREBASE_GOOGLENOTLINKED = "-1004";
    public static final String ERROR_FIREBASE_FACEBOOKNOTLINKED = "-1005";

    public static final String ERROR_GOOGLE_NOTINITIALIZED = "-1200";
    public static final String ERROR_GOOGLE_LOGIN = "-1201";
    public static final String ERROR_GOOGLE_NOTSIGNEDIN = "-1202";
    public static final String ERROR_GOOGLE_ACHIEVEMENTS = "-1203";
    public static final String ERROR_GOOGLE_LEADERBOARDS = "-1204";
    public static final String ERROR_GOOGLE_LOGOUT = "-1205";
    public static final String ERROR_GOOGLE_SILENTLOGIN = "-1206";
    public static final String ERROR_GOOGLE_PLAYSERVICESLOGIN = "-1207";

    public static final String ERROR_BILLING_NOTINITIALIZED = "-1500";
    public static final String ERROR_BILLING_SETUP = "-1501";
    public static final String ERROR_BILLING_QUARYINVECTORY = "-1502";
    public static final String ERROR_BILLING_CHECKRECEIPT = "-1503";
    public static final String ERROR_BILLING_PURCHASEFINISH = "-1504";
    public static final String ERROR_BILLING_PURCHASE = "-1505";

    public static final String ERROR_ADMOB_NOTINITIALIZED = "-2100";
    public static final String ERROR_ADMOB_START = "-2101";

    public static final String ERROR_ADMOB_INVALIDADUNITID = "-2102";
    public static final String ERROR_ADMOB_NOTLOADEDAD = "-2103";
    public static final String ERROR_ADMOB_FAILLOAD = "-2104";


    public static final String ERROR_TWITTER_NOTINITIALIZED = "-2000";
    public static final String ERROR_TWITTER_LOGIN = "-2001";
    public static final String ERROR_TWITTER_TWEET = "-2002";

    public static final String ERROR_ONESTORE_NOTINITIALIZED = "-2300";


    private static final String LOG_TAG = "HandonSDK";
    // debug 용도
    public static boolean is_debug = false;
    public static boolean IsReceivePushOnForeground = false;

    public static int ProcessId = 0;

    /**
     * Advertising ID text. It is "" until the background task in initAdid stores one, and it keeps
     * its previous value when ad tracking is limited or the lookup throws.
     */
    private static String mAdid = "";


    /**
     * Created on the first instance() call and never replaced; the static getters below read their
     * module fields through it.
     */
    private static HandonSDK m_instance = null;
    /**
     * Null until initFirebase runs, and reset to null by initSDK when no context is set.
     */
    private HandonFirebase m_firebase = null;
    /**
     * Created by initSDK; the platform methods below forward Unity commands to it.
     */
    private HandonPlatformApi m_api = null;

    /**
     * Lazy creation with no locking: the first call makes the object and later calls return the
     * same one.
     */
    public static HandonSDK instance() {
        if (m_instance == null) {
            m_instance = new HandonSDK();
        }
        return m_instance;
    }
    /**
     * Set by setContext, then replaced by UnityPlayer.currentActivity on every onStart.
     * reserveLocalNotification and ShowToast read it directly and need it to be set.
     */
    private Context context;
	/**
	 * Set only by setContext. It is used to start the web, popup and support activities and is
	 * handed to the billing module.
	 */
	private Activity mainActivity;
	/**
	 * Both are fetched by initSDK, and only when mainActivity is set; otherwise they stay null.
	 */
	private NotificationManager notificationManager;
	private AlarmManager alarmManager;

    /**
     * The cast throws ClassCastException unless an Activity is passed. Both fields then hold the
     * same object until onStart replaces context.
     */
    public void setContext(Context unityContext)
    {
        this.context = unityContext;
		mainActivity = (Activity)unityContext;
    }
	
	/**
	 * Returns the context field, which is null before setContext.
	 */
	public Context getContext()
    {
        if (this.context != null) return this.context;
        return null;
    }
	
	/**
	 * Returns the activity from setContext, or null before it. loadWebPage, loadPopup and
	 * loadCSPage call startActivity on it.
	 */
	public Activity getMainActivity()
    {
        if (mainActivity != null) return mainActivity;
        return null;
    }
	
	/**
	 * Written by the background thread started in initAdid, while getAdid is read by callers on
	 * other threads.
	 */
	public static void setAdid(String adid) { mAdid = adid; }

    public static String getAdid()
    {
        return mAdid;
    }
  
 private WebView m_webView;
    /**
     * Set by initGoogle and cleared again when its init fails, so a non-null value means init
     * succeeded.
     */
    private HandonGoogle m_google;
    /**
     * The shared instance from HandonBillingMod.getInstance(), taken once by initBilling.
     */
    private HandonBillingMod m_billing;
    /**
     * Replaced by each initAdMob call. The lifecycle methods and AdMob calls only test it for null
     * and then use static HandonAdMob methods.
     */
    private HandonAdMob m_admob;

    /**
     * Needs setContext to have run: the manager lookups below go through getMainActivity(), and
     * are skipped without it.
     * The debug flag is stored first so the platform API, CSActivity and the modules created below
     * see it. Returns false when no context is set; then only the Firebase and billing references
     * are cleared, and the platform API and AdMob objects stay.
     */
    public boolean initSDK(String secret, boolean is_debug) {
        HandonSDK.is_debug = is_debug;
        HandonLog.d(LOG_TAG, "HandonSDK, 디버그 모드 = " + HandonSDK.is_debug);
        m_api = new HandonPlatformApi();
        m_api.setDebugOption(HandonSDK.is_debug);

        CSActivity.setDebugOption(HandonSDK.is_debug);

        // initFirebase keeps an existing Firebase module, but initAdMob makes a new AdMob object
        // every time initSDK runs.
        initFirebase();
		initAdMob();

        initBilling(secret, HandonSDK.is_debug);
        
        // Reads through the singleton rather than this; both are the same object when initSDK is
        // reached via instance().
        if (m_instance.getMainActivity() != null) {
            notificationManager = (NotificationManager) m_instance.getMainActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            alarmManager = (AlarmManager) m_instance.getMainActivity().getSystemService(Context.ALARM_SERVICE);
        }
		// Missing managers are only logged and initialization goes on. reserveLocalNotification
		// uses alarmManager later and needs it set.
		if (notificationManager == null || alarmManager == null){
        	HandonLog.i(LOG_TAG, "알람 또는 알림 오브젝트가 null");
        }
        
        // The secret is registered as an HmacSHA256 key for the platform API before the context
        // check, so it is set even when initSDK returns false.
        HandonPlatformApi.setPlatformServerSecretKey(secret, "HmacSHA256");

        if (this.context == null) {
            HandonLog.e(LOG_TAG, "HandonSDK 초기화 실패!!");
            this.m_firebase = null;
            this.m_billing = null;

            return false;
        }

        return true;
    }

    /**
     * Looks up the advertising ID on AsyncTask's background executor because getAdvertisingIdInfo
     * blocks and may not run on the main thread. The method returns at once, and the ID reaches
     * getAdid only when the task finishes.
     */
    public void initAdid() {
        HandonLog.d(LOG_TAG, "HandonSDK initAdid 호출");
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HandonLog.d(LOG_TAG, "HandonSDK initAdid try");
                    // Uses the singleton's context, so setContext must have run before the task
                    // starts.
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(HandonSDK.instance().getContext());
                    // With ad tracking limited the ID is not stored at all, so getAdid keeps
                    // returning its earlier value, or "" if none was set.
                    if (!info.isLimitAdTrackingEnabled()){
						//ADID 설정
                        HandonSDK.setAdid(info.getId());
                        HandonLog.d(LOG_TAG, "HandonSDK initAdid success");
						HandonLog.d(LOG_TAG, "HandonSDK initAdid ADID ="+info.getId());
                    }
                } catch (IOException | GooglePlayServicesNotAvailableException |
                        GooglePlayServicesRepairableException e) {
                    // Play services being missing or needing repair, or an I/O failure, only print
                    // a trace and leave mAdid as it was. Other exceptions are not caught here.
                    HandonLog.d(LOG_TAG, "HandonSDK initAdid catch");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Creates and initializes the Firebase module only when none exists, so repeated calls keep
     * the same module. After initSDK clears it, the next call builds a new one.
     */
    public void initFirebase (){
        if (this.m_firebase == null) {
                this.m_firebase = new HandonFirebase();
                m_firebase.init();
        }
    }


    /**
     * Takes the billing singleton only the first time; later calls keep the reference already
     * held.
     */
    public void initBilling (String store_key, boolean is_debug){
        HandonLog.d(LOG_TAG, "initBilling");
        if(this.m_billing==null) this.m_billing = HandonBillingMod.getInstance();
    }
    
    /**
     * Each call replaces the AdMob object with a new one.
     */
    public void initAdMob() {
		this.m_admob = new HandonAdMob();
    }



    ///////////////////////////////////////////////애플리케이션 라이프사이클 콜백////////////////////////////////////////////////

    public void onStart() {
        // From here on, context follows Unity's current activity, while mainActivity keeps the
        // activity given to setContext.
        this.context = UnityPlayer.currentActivity;
        if (this.m_firebase != null) {
            this.m_firebase.onStart();

        }
    }

    /**
     * Forwards stop to Firebase only when initFirebase has run.
     */
    public void onStop() {
        if (this.m_firebase != null) {
            this.m_firebase.onStop();
        }

    }

    /**
     * onResume, onPause and onDestroy forward to static HandonAdMob methods only after initAdMob
     * has created the object.
     */
    public void onResume() {
        if (this.m_admob != null) HandonAdMob.onResume();
    }

    public void onPause() {
        if (this.m_admob != null) HandonAdMob.onPause();
    }

    public void onDestroy() {
        if (this.m_admob != null) HandonAdMob.onDestroy();
    }

    ////////// 모듈 초기화

    /**
	 * 페이스북 모듈 초기화
	 */
    public void initFacebook (String appID){
    }

    /**
     * 구글 모듈 초기화
     */

    public boolean initGoogle(String client_id){
        // A failed init leaves m_google null. googleLogin then reports
        // ERROR_GOOGLE_NOTINITIALIZED, and the other Google calls either do nothing or send empty
        // data.
        this.m_google = new HandonGoogle();
        if (this.m_google.init(client_id)) return true;
        else {
            this.m_google = null;
            return false;
        }
    }

    //////// 멤버 접근 메소드

    public static HandonPlatformApi getPlatform()
    {
        // Each static getter goes through instance(), so it creates the singleton if needed. It
        // returns null until the matching init method has run.
        return instance().m_api;
    }

    public static HandonFirebase getFirebase()
    {
        return instance().m_firebase;
    }

    public static HandonBillingMod getBilling()
    {
        return instance().m_billing;
    }

    public static HandonGoogle getGoogle()
    {
        return instance().m_google;
    }
    
    public static HandonAdMob getAdMob()
    {
        return instance().m_admob;
    }


    ///////////////////////////////////// SDK 메소드 /////////////////////////////////////////

    /**
     * FCM 토큰이 갱신될 때 호출되어 지는 콜백
     * @param pushToken
     */
    public static void onFCMTokenRefresh(String pushToken)
    {
        HandonLog.i(LOG_TAG, "onFCMTokenRefresh - pushToken:" + pushToken);

        // Reports a new push token to the fixed Unity object UnityPlugin. If put throws, data
        // stays empty and Unity still gets SUCCESS with an empty data object.
        JSONObject data = new JSONObject();

        try {
            data.put("pushToken", pushToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // With lib FIREBASE the info string becomes data and state ret_code 0 is added. For token
        // T this gives {"data":{"pushToken":"T"},"state":{"ret_code":0,"message":"SUCCESS"}}.
        callSDKResult("UnityPlugin", "__fromnative_OnFirebaseTokenRefresh", "FIREBASE", "SUCCESS", data.toString());
    }

    private static SDKCallback sTokenRefreshCallback;
    /**
     * One listener shared by onMessageSent and onSendError. Each set call replaces it, and both
     * report nothing while it is null.
     */
    private static SDKCallback sSendPushMessageCallback = null;

    /**
     * When Firebase is absent, the callback is failed at once with ERROR_FIREBASE_NOTINITIALIZED
     * and is not stored, so any earlier listener remains.
     */
    public static void setSendPushMessageCallback(SDKCallback callback)
    {
        if (HandonSDK.getFirebase() == null) {
            callback.onFail(HandonSDK.getErrorInfo(HandonSDK.ERROR_FIREBASE_NOTINITIALIZED,"Firebase is not initialized."));
            return;
        }
        sSendPushMessageCallback = callback;
    }

    /**
     * Passes the message id straight to the listener as its success text.
     */
    public static void onMessageSent(String sendId)
    {
        if (sSendPushMessageCallback != null) {
            sSendPushMessageCallback.onSuccess(sendId);
        }
    }

    /**
     * The error text puts sendId in subcode and the exception's toString in msg, giving
     * {"code":"-1001","subcode":sendId,"msg":exception text}.
     */
    public static void onSendError(String sendId, Exception exception)
    {
        if (sSendPushMessageCallback != null) {
            sSendPushMessageCallback.onFail(HandonSDK.getErrorInfo(ERROR_FIREBASE_SENDPUSHMESSAGE, sendId, exception.toString()));
        }
    }

    /**
     * Returns "" when info is not valid JSON or has no such key, so callers can compare the result
     * with equals without a null check. A non-string value comes back as its text form.
     */
    public static String getItemFromInfo(String info, String item)
    {
        JSONObject object;
        String retValue = "";

        try {
            object = new JSONObject(info);
            retValue = object.getString(item);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    /**
     * Uses "0" as the subcode when none is given.
     */
    public static String getErrorInfo(String errorCode, String errorMsg)
    {
        return getErrorInfo(errorCode, "0", errorMsg);
    }

    /**
     * Builds {"code":…,"subcode":…,"msg":…}. For example, getErrorInfo("-1000", "Firebase is not
     * initialized.") gives code -1000 with subcode 0. The "" return is reached only if a put
     * throws.
     */
    public static String getErrorInfo(String errorCode, String subCode, String errorMsg)
    {
        JSONObject object;

        try {
            object = new JSONObject();
            object.put("code", errorCode);
            object.put("subcode", subCode);
            object.put("msg", errorMsg);

            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Wraps one value under one key, for example stringToJson("info", "show video") gives
     * {"info":"show video"}. The AdMob paths depend on this shape because callSDKResult reads
     * "info" from it.
     */
    public static String stringToJson(String key, String value)
    {
        JSONObject object;

        try {
            object = new JSONObject();
            object.put(key, value);

            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }
    ////////////////////////////////////////////////  결과 리턴 함수 /////////////////////////////////////////////////////
    public static void callSDKResult(String objName, String objMethod, String lib, String result, String info) {
        // Every reply to Unity ends here. objName and objMethod name the Unity GameObject and the
        // method that UnitySendMessage calls with the final string, and lib picks how info is
        // read.
        HandonLog.i(LOG_TAG, "callSDKResult - objName:" + objName + ", objMethod:" + objMethod + ", lib:" + lib + ", result:" + result + ", info:" + info);

        JSONObject jsonObject = new JSONObject();
        String message;

        try {
            // PLATFORM: info is the server reply, and its data (when present) and its state are
            // copied unchanged, so result is not used. Info that is not JSON or has no state
            // throws JSONException, and Unity gets an empty string.
            if (lib.equals("PLATFORM")) {
                JSONObject jo = new JSONObject(info);
                if (jo.has("data")) jsonObject.put("data", jo.get("data"));
                jsonObject.put("state", jo.get("state"));
            } else if (lib.equals("ADMOB")){
                JSONObject jo = new JSONObject(info);
                jsonObject.put("data", new JSONObject().put("result", result).put("message", jo.getString("info")));
                // Only ERROR and FAIL, in any letter case, give ret_code -1; labels such as
                // receive, start, finish and cancel count as success.
                if (result.toUpperCase().equals("ERROR") || result.toUpperCase().equals("FAIL"))
                    jsonObject = addState(-1, jsonObject);
                else jsonObject = addState(0, jsonObject);
            } else {
                // Any other lib: null or empty info sends only a state block with ret_code 0,
                // whatever result says, as happens in logoutFirebase.
                if (info == null || info.isEmpty())
                    jsonObject = addState(0, jsonObject);
                else {
                    // Otherwise info must be JSON object text. Only SUCCESS in any case gives
                    // ret_code 0, so the lowercase success from the link calls counts, while
                    // already_in_use and fail give -1 with the data still attached.
                    jsonObject.put("data", new JSONObject(info));

                    if (result.toUpperCase().equals("SUCCESS")) jsonObject = addState(0, jsonObject);
                    else jsonObject = addState(-1, jsonObject);
                }
            }
            message = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSONException from any branch ends here without rethrowing, leaving an empty
            // message for the send below.
            message = "";
        } catch (Throwable e) {
            // Unity still gets an empty answer before the failure propagates
            UnityPlayer.UnitySendMessage(objName, objMethod, "");
            throw e;
        }
        // Success and JSONException both reach this send, and other throwables send "" in their
        // catch before rethrowing, so each call gives Unity exactly one message.
        UnityPlayer.UnitySendMessage(objName, objMethod, message);
    }

    /**
     * String form used by firebaseLoginInfo: it parses info, adds the state block and returns the
     * text. If info does not parse, the exception's text is returned in place of JSON.
     */
    private static String addState(int state, String info) {
        String returnValue = "";

        try {
            JSONObject jo = new JSONObject(info);
            String message = (state == 0) ? "SUCCESS" : "FAIL";
            // Written without quotes, which org.json's tokenizer accepts as bare names and values.
            // State 0 parses to {"ret_code":0,"message":"SUCCESS"}, and any other state gives
            // message FAIL.
            String stateJson = "{ret_code:" +
                    state +
                    ",message:" +
                    message +
                    "}";
            JSONObject jsonObject = new JSONObject(stateJson);

            jo.put("state", jsonObject);

            returnValue = jo.toString();

        } catch (JSONException e) {
            e.printStackTrace();
            returnValue = e.toString();
        }

        return returnValue;
    }

    /**
     * Object form used by callSDKResult: it adds state to the given object in place and returns
     * that same object. If building the state throws, the object comes back without it.
     */
    private static JSONObject addState(int state, JSONObject jsonObject) {
        try {
            String message = (state == 0) ? "SUCCESS" : "FAIL";
            String stateJson = "{ret_code:" +
                    state +
                    ",message:" +
                    message +
                    "}";
            JSONObject jo = new JSONObject(stateJson);

            jsonObject.put("state", jo);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Platform calls share one pattern: forward the Unity command text to m_api, send the raw
     * reply to Unity under lib PLATFORM, and return it to the caller. They return "" when the call
     * throws IOException or JSONException. Only this one checks m_api, so before initSDK it sends
     * nothing and returns "".
     */
    public String gameLogTrace(String obj, String method, String cmd){
        String logTraceReturnValue = "";

        try {
            if (m_api != null)
            {
                // Runs on the calling thread and waits for the reply before Unity hears anything.
                logTraceReturnValue = m_api.logTrace(cmd);

                callSDKResult(obj, method, "PLATFORM", "SUCCESS", logTraceReturnValue);
            }
        } catch (IOException | JSONException e) {
            // Failures pass the exception's text as info, and under PLATFORM that text is parsed
            // as JSON in callSDKResult.
            callSDKResult(obj, method, "PLATFORM", "FAIL", e.toString());
            e.printStackTrace();
        }

        return logTraceReturnValue;
    }
    
    /**
     * Same pattern as gameLogTrace but with no null check, so initSDK must have created m_api
     * first.
     */
    public String guestLogin(String obj, String method, String cmd){
        String guestLoginReturnValue = "";

        try {
            guestLoginReturnValue = m_api.guestLogin(cmd);
            callSDKResult(obj, method, "PLATFORM", "SUCCESS", guestLoginReturnValue);
        } catch (IOException | JSONException e) {
            callSDKResult(obj, method, "PLATFORM", "FAIL", e.toString());
            e.printStackTrace();
        }

        return guestLoginReturnValue;
    }

    /**
     * Forwards cmd to the platform's linkFirebase call; m_api must exist, as in guestLogin.
     */
    public String linkFirebase(String obj, String method, String cmd){
        String linkFirebaseReturnValue = "";

        try {
            linkFirebaseReturnValue = m_api.linkFirebase(cmd);
            callSDKResult(obj, method, "PLATFORM", "SUCCESS", linkFirebaseReturnValue);
        } catch (IOException | JSONException e) {
            callSDKResult(obj, method, "PLATFORM", "FAIL", e.toString());
            e.printStackTrace();
        }

        return linkFirebaseReturnValue;
    }
    
    /**
     * Same pattern for linkSNS; the reply string is both sent to Unity and returned.
     */
    public String linkSNS(String obj, String method, String cmd){
        String linkSNSReturnValue = "";

        try {
            linkSNSReturnValue = m_api.linkSNS(cmd);
            callSDKResult(obj, method, "PLATFORM", "SUCCESS", linkSNSReturnValue);
        } catch (IOException | JSONException e) {
            callSDKResult(obj, method, "PLATFORM", "FAIL", e.toString());
            e.printStackTrace();
        }

        return linkSNSReturnValue;
    }
    
    /**
     * Looks up a user through userBySns; the returned reply is "" on IOException or JSONException.
     */
    public String getUserBySNS(String obj, String method, String cmd){
        String getUserBySNSReturnValue = "";

        try {
            getUserBySNSReturnValue = m_api.userBySns(cmd);
            callSDKResult(obj, method, "PLATFORM", "SUCCESS", getUserBySNSReturnValue);
        } catch (IOException | JSONException e) {
            callSDKResult(obj, method, "PLATFORM", "FAIL", e.toString());
            e.printStackTrace();
        }

        return getUserBySNSReturnValue;
    }

    /**
     * Looks up a user through userByFuid, following the same pattern.
     */
    public String getUserByFuid(String obj, String method, String cmd){
        String getUserByFuidReturnValue = "";

        try {
            getUserByFuidReturnValue = m_api.userByFuid(cmd);
            callSDKResult(obj, method, "PLATFORM", "SUCCESS", getUserByFuidReturnValue);
        } catch (IOException | JSONException e) {
            callSDKResult(obj, method, "PLATFORM", "FAIL", e.toString());
            e.printStackTrace();
        }

        return getUserByFuidReturnValue;
    }

    /**
     * Sends the command through couponUse and passes the server reply on unchanged, including its
     * own state.
     */
    public String useCoupon(String obj, String method, String cmd){
        String useCouponReturnValue = "";

        try {
            useCouponReturnValue = m_api.couponUse(cmd);
            callSDKResult(obj, method, "PLATFORM", "SUCCESS", useCouponReturnValue);
        } catch (IOException | JSONException e) {
            callSDKResult(obj, method, "PLATFORM", "FAIL", e.toString());
            e.printStackTrace();
        }

        return useCouponReturnValue;
    }

    /**
     * Forwards cmd to concurrentUser and returns the reply as text.
     */
    public String userConcurrent(String obj, String method, String cmd){
        String userConcurrentReturnValue = "";

        try {
            userConcurrentReturnValue = m_api.concurrentUser(cmd);
            callSDKResult(obj, method, "PLATFORM", "SUCCESS", userConcurrentReturnValue);
        } catch (IOException | JSONException e) {
            callSDKResult(obj, method, "PLATFORM", "FAIL", e.toString());
            e.printStackTrace();
        }

        return userConcurrentReturnValue;
    }

    /**
     * Unlike its neighbours, this wraps the call in a second try. A null m_api therefore ends in
     * the outer catch, with "" returned and no message sent to Unity.
     */
    public String receiptValidation(String obj, String method, String cmd){
        String receiptValidationReturnValue = "";

        try {
            try {
                receiptValidationReturnValue = m_api.receipt_validation(cmd);
                callSDKResult(obj, method, "PLATFORM", "SUCCESS", receiptValidationReturnValue);
            } catch (IOException | JSONException e) {
                callSDKResult(obj, method, "PLATFORM", "FAIL", e.toString());
                e.printStackTrace();
            }
        } catch (Throwable ignored) {
            // any other failure is swallowed and the value obtained so far is returned
        }

        return receiptValidationReturnValue;
    }

    /**
     * Forwards cmd to check_validation, with the same pattern and precondition as guestLogin.
     */
    public String checkValidation(String obj, String method, String cmd){
        String checkValidationReturnValue = "";

        try {
            checkValidationReturnValue = m_api.check_validation(cmd);
            callSDKResult(obj, method, "PLATFORM", "SUCCESS", checkValidationReturnValue);
        } catch (IOException | JSONException e) {
            callSDKResult(obj, method, "PLATFORM", "FAIL", e.toString());
            e.printStackTrace();
        }

        return checkValidationReturnValue;
    }

    /**
     * Forwards cmd to updateInfo; the reply's own state, not the SUCCESS label, decides what Unity
     * sees.
     */
    public String updateInfo(String obj, String method, String cmd){
        String updateInfoReturnValue = "";

        try {
            updateInfoReturnValue = m_api.updateInfo(cmd);
            callSDKResult(obj, method, "PLATFORM", "SUCCESS", updateInfoReturnValue);
        } catch (IOException | JSONException e) {
            callSDKResult(obj, method, "PLATFORM", "FAIL", e.toString());
            e.printStackTrace();
        }

        return updateInfoReturnValue;
    }

    /**
     * Forwards cmd to updatePushInfo, following the same pattern.
     */
    public String updatePushInfo(String obj, String method, String cmd){
        String updatePushInfoReturnValue = "";

        try {
            updatePushInfoReturnValue = m_api.updatePushInfo(cmd);
            callSDKResult(obj, method, "PLATFORM", "SUCCESS", updatePushInfoReturnValue);
        } catch (IOException | JSONException e) {
            callSDKResult(obj, method, "PLATFORM", "FAIL", e.toString());
            e.printStackTrace();
        }

        return updatePushInfoReturnValue;
    }

    /**
     * Forwards cmd to getReceipt and returns the reply.
     */
    public String getReceipt(String obj, String method, String cmd){
        String getReceiptReturnValue = "";

        try {
            getReceiptReturnValue = m_api.getReceipt(cmd);
            callSDKResult(obj, method, "PLATFORM", "SUCCESS", getReceiptReturnValue);
        } catch (IOException | JSONException e) {
            callSDKResult(obj, method, "PLATFORM", "FAIL", e.toString());
            e.printStackTrace();
        }

        return getReceiptReturnValue;
    }

    /**
     * Fetches data via getMaintenance. loadPopup uses a different call, getMaintenanceObject, for
     * its popup.
     */
    public String loadMaintenance(String obj, String method, String cmd) {
        String loadMaintenanceReturnValue = "";

        try {
            loadMaintenanceReturnValue = m_api.getMaintenance(cmd);
            callSDKResult(obj, method, "PLATFORM", "SUCCESS", loadMaintenanceReturnValue);
        } catch (IOException | JSONException e) {
            callSDKResult(obj, method, "PLATFORM", "FAIL", e.toString());
            e.printStackTrace();
        }

        return loadMaintenanceReturnValue;
    }
    
    /**
     * Fetches through getNoticeUrl; the caller gets the whole reply JSON that was sent to Unity.
     */
    public String loadNoticeUrl(String obj, String method, String cmd) {
        String loadNoticeUrlReturnValue = "";

        try {
            loadNoticeUrlReturnValue = m_api.getNoticeUrl(cmd);
            callSDKResult(obj, method, "PLATFORM", "SUCCESS", loadNoticeUrlReturnValue);
        } catch (IOException | JSONException e) {
            callSDKResult(obj, method, "PLATFORM", "FAIL", e.toString());
            e.printStackTrace();
        }

        return loadNoticeUrlReturnValue;
    }
    /////////////////////////////////////////// Local Notification  /////////////////////////////////////////////

    public String reserveLocalNotification(String date, String title, String message) {
        // Schedules one local notification and returns the parsed date in Date.toString() form,
        // not in the input pattern, or "" when date does not parse. alarmManager is set only by
        // initSDK, so that must have run first.
        HandonLog.i(LOG_TAG, "date:" + date + ", title:" + title + ",message:" + message);

        // icon, appName 구함
        ApplicationInfo appInfo;
        int pushIcon = 0;
        String appName = "";

        try {
            // context must be set here. A NameNotFoundException from the package lookup only
            // prints a trace.
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            pushIcon = appInfo.icon;
            appName = context.getString(appInfo.labelRes);

            Bundle b = appInfo.metaData;
            if (b != null) {
                // When the app has a metadata bundle, push_icon replaces the app icon, and a
                // bundle without that key yields 0.
                pushIcon = b.getInt("push_icon");
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        String channelID = "default_channel_id";
        // Tapping the notification starts the class of the current context, which is Unity's
        // current activity after onStart. FLAG_ACTIVITY_CLEAR_TOP brings an existing instance
        // forward and closes the activities above it.
        Intent intent = new Intent(context, context.getClass());

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // 다른 Activity가 떠있는 상태를 같은 Activity기준으로 activity가 redraw되는 부분과 activity가 멀티로 생성되는 부분을 제한
        PendingIntent pendingIntent = PendingIntent.getActivity(context, RC_LOCAL_NOTIFICATION, intent,
                PendingIntent.FLAG_ONE_SHOT);
        // PendingIntent는 그대로 켜주는 것이 아니라 반환받은 PendingIntent내의 Intent를 실행시켜주는 것!!!


        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date reserveDate;

        try {
            // Parsed in the device's default time zone by a lenient SimpleDateFormat. Out-of-range
            // fields roll over, so month 13 moves into January of the next year, and text after
            // the seconds is ignored.
            reserveDate = formatter.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            // An unparseable date returns "" before any notification or alarm is built.
            return "";
        }

        Calendar reserveCalendar = Calendar.getInstance();
        reserveCalendar.setTime(reserveDate);

        // The channel id is fixed. On Android 8 and later the notification only appears if a
        // channel with this id exists, and this method does not create one.
        NotificationCompat.Builder builder
                = new NotificationCompat.Builder(getContext(), channelID);

        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setSmallIcon(R.drawable.ic_stat_name);
        builder.setAutoCancel(true);
        builder.setChannelId(channelID);
        builder.setContentIntent(pendingIntent);
        // Shows the scheduled time, not the build time, as the notification's timestamp.
        builder.setWhen(reserveCalendar.getTimeInMillis());

        // The built Notification travels to AlarmReceiver as a Parcelable extra under its
        // CHANNEL_NAME key, with the int 1 under CHANNEL_ID.
        Intent notificationIntent = new Intent(getContext(), AlarmReceiver.class);
        notificationIntent.putExtra(AlarmReceiver.CHANNEL_ID, 1);
        notificationIntent.putExtra(AlarmReceiver.CHANNEL_NAME, builder.build());

        // The same target and request code on each call give the same PendingIntent.
        // FLAG_UPDATE_CURRENT replaces its extras, and AlarmManager.set cancels an alarm already
        // set for it, so two reservations leave only the later one.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(getContext(), RC_LOCAL_NOTIFICATION, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        /////////////////////////////////////////////////////////////////////////////////

        String reserve_notification_date = reserveDate.toString();

        HandonLog.i(LOG_TAG, "reserve date:" + reserveCalendar.toString());

        // RTC uses wall-clock time and does not wake a sleeping device. From API 19, set() lets
        // the system delay delivery, and a time already past fires at once.
        alarmManager.set(AlarmManager.RTC, reserveCalendar.getTimeInMillis(), alarmIntent);

        return reserve_notification_date;
    }    
    
    /**
     * Delegates to AlarmReceiver's static method; this method makes no AlarmManager call of its
     * own.
     */
    public void cancelAllNotification() {
        HandonLog.d(LOG_TAG, "cancelAllNotification");
        AlarmReceiver.cancelAllNotification();
    }

    /**
     * Only logs and returns what AlarmReceiver.getLocalNotificationCount reports.
     */
    public int getLocalNotificationCount() {
        HandonLog.d(LOG_TAG, "getLocalNotificationCount");
        return AlarmReceiver.getLocalNotificationCount();
    }    

    ///////////////////////////////////////////////////// WebView 정보 ///////////////////////////////////////////////////////
    public void loadWebPage(String lang, String gubun) {
        // Parameters reach WebViewActivity through static fields set before the start, because the
        // Intent carries no extras; each call overwrites the previous values. mainActivity must be
        // set, since startActivity goes through it.
        WebViewActivity.lang = lang;
        WebViewActivity.gubun = gubun;

        HandonLog.d(LOG_TAG, "loadWebPage");
        Intent intent = new Intent(HandonSDK.instance().getContext(), WebViewActivity.class);
        HandonSDK.instance().getMainActivity().startActivity(intent);		
	}

    /**
     * Opens the popup only when the maintenance lookup for game_id succeeds and the reply's
     * announces field holds JSON object text. An IOException or JSONException skips the popup with
     * only a printed trace.
     */
    public void loadPopup(String game_id) {
        HandonLog.d(LOG_TAG, "loadPopup");
        JSONObject popupObj = new JSONObject();
        boolean isMaintenance = false;

        try {
            JSONObject jo = m_api.getMaintenanceObject(game_id);
            // announces is read as text and parsed again; its re-serialized form is what
            // PopupViewActivity.message receives.
            popupObj = new JSONObject(jo.getString("announces"));
            isMaintenance = true;
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }

         // isMaintenance is true whenever the lookup and parse succeeded, whatever the reply's
         // content.
         if (isMaintenance) {
            PopupViewActivity.message = popupObj.toString();
             Intent intent = new Intent(HandonSDK.instance().getContext(), PopupViewActivity.class);
             HandonSDK.instance().getMainActivity().startActivity(intent);
        }
    }

      /**
       * All six values reach CSActivity through static fields before the start. market is
       * upper-cased, so "abc" and "ABC" arrive the same, and a null market throws after game_id
       * and player_code are already stored.
       */
      public void loadCSPage(String lang, String gubun, String game_id, String player_code, String market, String ver) {
        CSActivity.game_id = game_id;
        CSActivity.player_code = player_code;
        CSActivity.market = market.toUpperCase();
        CSActivity.ver = ver;

        CSActivity.lang = lang;
        CSActivity.gubun = gubun;

        HandonLog.d(LOG_TAG, "loadCSPage");
        Intent intent = new Intent(HandonSDK.instance().getContext(), CSActivity.class);
        HandonSDK.instance().getMainActivity().startActivity(intent);
    }
  ////////////////////////////////////////////
    public void product_check(String productId) {
    }
///////////////////////////////////////// 페이스북 모듈 ///////////////////////////////////////////////////////////
    public void facebookLogin(String objName, String objMethod){
    }
	public String getFacebookProfileData(String objName, String objMethod){
        return "none";
    }
	public void facebookLogout(String objName, String objMethod){
    }




    //////////////////////////////////          파이어베이스 추가         ////////////////////////////////////////////////////////
    public void loginFirebaseAnonymously(final String objName, final String objMethod) {
        // The Firebase calls below share one shape. With no module, Unity at once gets FAIL with
        // ERROR_FIREBASE_NOTINITIALIZED. Otherwise an SDKCallback passes the module's result text
        // on as SUCCESS or FAIL to the same Unity target, and under lib FIREBASE that text must be
        // JSON object text or empty.
        if (HandonSDK.getFirebase() == null) {
            callSDKResult(objName, objMethod, "FIREBASE", "FAIL",
                    HandonSDK.getErrorInfo(HandonSDK.ERROR_FIREBASE_NOTINITIALIZED,"Firebase is not initialized."));
            return;
        }

        // objName and objMethod are final so the anonymous callback can capture them; Unity hears
        // back whenever the module calls onSuccess or onFail.
        HandonSDK.getFirebase().loginAnonymously(new SDKCallback() {
            @Override
            public void onSuccess(String resultMsg) {
                callSDKResult(objName, objMethod, "FIREBASE", "SUCCESS", resultMsg);
            }

            @Override
            public void onFail(String errorResultMsg) {
                callSDKResult(objName, objMethod, "FIREBASE", "FAIL", errorResultMsg);
            }
        });
    }

    /**
     * Deletes the user through the module, with the same shape as loginFirebaseAnonymously.
     */
    public void firebaseDeleteUser(final String objName, final String objMethod) {

        if (HandonSDK.getFirebase() == null) {
            callSDKResult(objName, objMethod, "FIREBASE", "FAIL",
                    HandonSDK.getErrorInfo(HandonSDK.ERROR_FIREBASE_NOTINITIALIZED,"Firebase is not initialized."));
            return;
        }

        HandonSDK.getFirebase().deleteUser(new SDKCallback() {
            @Override
            public void onSuccess(String resultMsg) {
                callSDKResult(objName, objMethod, "FIREBASE", "SUCCESS", resultMsg);
            }

            @Override
            public void onFail(String errorResultMsg) {
                callSDKResult(objName, objMethod, "FIREBASE", "FAIL", errorResultMsg);
            }
        });
    }

    /**
     * Unlike the other Firebase calls, this also returns a value: the user info text, or the FAIL
     * text from the string addState. getUserInfo is called twice, once for Unity and once for the
     * return.
     */
    public String firebaseLoginInfo(String objName, String objMethod) {
        if (this.m_firebase != null) {
            callSDKResult(objName, objMethod, "FIREBASE", "SUCCESS", this.m_firebase.getUserInfo());
            return this.m_firebase.getUserInfo().toString();
        } else {
            callSDKResult(objName, objMethod, "FIREBASE", "FAIL", "{info:'Firebase is not initialize.'}");
            // org.json accepts the bare key and the single-quoted value, so this returns
            // {"info":"Firebase is not initialize.","state":{"ret_code":-1,"message":"FAIL"}}.
            return addState(-1 ,"{info:'Firebase is not initialize.'}");
        }
    }

    /**
     * Reports SUCCESS with empty info even when Firebase was never set up, and callSDKResult turns
     * that into a bare state block with ret_code 0.
     */
    public void logoutFirebase(final String objName, final String objMethod) {
        if (this.m_firebase != null) this.m_firebase.logout();
        callSDKResult(objName, objMethod, "FIREBASE", "SUCCESS", "");
    }



    /**
     * Labels here are lowercase: success, already_in_use or fail. On success and on already_in_use
     * the text passes through addGoogleLoginInfo before it reaches Unity, while plain failures go
     * unchanged.
     */
    public void linkGoogleOnFirebase(final String objName, final String objMethod, String idToken) {
        if (HandonSDK.getFirebase() == null) {
            callSDKResult(objName, objMethod, "FIREBASE", "FAIL",
                    HandonSDK.getErrorInfo(HandonSDK.ERROR_FIREBASE_NOTINITIALIZED,"Firebase is not initialized."));
            return;
        }

        HandonSDK.getFirebase().linkWithCredential("google.com", HandonFirebase.getGoogleCredential(idToken), new SDKCallback() {
            @Override
            public void onSuccess(String resultMsg) {
                callSDKResult(objName, objMethod, "FIREBASE", "success", HandonFirebase.addGoogleLoginInfo(resultMsg));
            }

            @Override
            public void onFail(String errorResultMsg) {
                // code and subcode come from the error JSON shaped by getErrorInfo. Text that is
                // not JSON gives "" for both, so the plain fail branch runs.
                String code = HandonSDK.getItemFromInfo(errorResultMsg, "code");
                String subCode = HandonSDK.getItemFromInfo(errorResultMsg, "subcode");

                if (code.equals(HandonSDK.ERROR_FIREBASE_LOGIN) &&
                        subCode.equals("ERROR_CREDENTIAL_ALREADY_IN_USE")) {
                    callSDKResult(objName, objMethod, "FIREBASE", "already_in_use", HandonFirebase.addGoogleLoginInfo(errorResultMsg));
                } else {
                    callSDKResult(objName, objMethod, "FIREBASE", "fail", errorResultMsg);
                }
            }
        });
    }

    /**
     * Mirrors linkGoogleOnFirebase for the facebook.com provider, building the credential from
     * token and adding its own login info on success and on already_in_use.
     */
    public void linkFacebookOnFirebase(final String objName, final String objMethod, String token) {
        if (HandonSDK.getFirebase() == null) {
            callSDKResult(objName, objMethod, "FIREBASE", "FAIL",
                    HandonSDK.getErrorInfo(HandonSDK.ERROR_FIREBASE_NOTINITIALIZED,"Firebase is not initialized."));
            return;
        }

        HandonSDK.getFirebase().linkWithCredential("facebook.com", HandonFirebase.getFacebookCredential(token), new SDKCallback() {
            @Override
            public void onSuccess(String resultMsg) {
                callSDKResult(objName, objMethod, "FIREBASE", "success",  HandonFirebase.addFacebookLoginInfo(resultMsg));
            }

            @Override
            public void onFail(String errorResultMsg) {
                String code = HandonSDK.getItemFromInfo(errorResultMsg, "code");
                String subCode = HandonSDK.getItemFromInfo(errorResultMsg, "subcode");
                if (code.equals(ERROR_FIREBASE_LOGIN) &&
                        subCode.equals("ERROR_CREDENTIAL_ALREADY_IN_USE")) {
                    callSDKResult(objName, objMethod, "FIREBASE", "already_in_use", HandonFirebase.addFacebookLoginInfo(errorResultMsg));
                } else {
                    callSDKResult(objName, objMethod, "FIREBASE", "fail", errorResultMsg);
                }
            }
        });
    }

    /**
     * Unlinks the google.com provider through the module. success maps to ret_code 0 and fail to
     * -1 in callSDKResult.
     */
    public void unlinkWithGoogle(final String objName, final String objMethod) {
        if (HandonSDK.getFirebase() == null) {
            callSDKResult(objName, objMethod, "FIREBASE", "FAIL",
                    HandonSDK.getErrorInfo(HandonSDK.ERROR_FIREBASE_NOTINITIALIZED,"Firebase is not initialized."));
            return;
        }

        HandonSDK.getFirebase().unlink("google.com", new SDKCallback() {
            @Override
            public void onSuccess(String resultMsg) {
                callSDKResult(objName, objMethod, "FIREBASE", "success", resultMsg);
            }

            @Override
            public void onFail(String errorResultMsg) {
                callSDKResult(objName, objMethod, "FIREBASE", "fail", errorResultMsg);

            }
        });
    }

    /**
     * Same as unlinkWithGoogle, for the facebook.com provider.
     */
    public void unlinkWithFacebook(final String objName, final String objMethod) {
        if (HandonSDK.getFirebase() == null) {
            callSDKResult(objName, objMethod, "FIREBASE", "FAIL",
                    HandonSDK.getErrorInfo(HandonSDK.ERROR_FIREBASE_NOTINITIALIZED,"Firebase is not initialized."));
            return;
        }

        HandonSDK.getFirebase().unlink("facebook.com", new SDKCallback() {
            @Override
            public void onSuccess(String resultMsg) {
                callSDKResult(objName, objMethod, "FIREBASE", "success", resultMsg);
            }

            @Override
            public void onFail(String errorResultMsg) {
                callSDKResult(objName, objMethod, "FIREBASE", "fail", errorResultMsg);

            }
        });
    }

    /**
     * Asks the module to send a link mail to email; the address is passed on unchecked.
     */
    public void sendEmailForFirebaseLink(final String objName, final String objMethod, String email) {
        HandonLog.i(LOG_TAG, "objName:" + objName + ",objMethod:" + objMethod);
        if (HandonSDK.getFirebase() == null) {
            callSDKResult(objName, objMethod, "FIREBASE", "FAIL",
                    HandonSDK.getErrorInfo(HandonSDK.ERROR_FIREBASE_NOTINITIALIZED,"Firebase is not initialized."));
            return;
        }

        HandonSDK.getFirebase().sendMailForLink(email, new SDKCallback() {
            @Override
            public void onSuccess(String resultMsg) {
                callSDKResult(objName, objMethod, "FIREBASE", "SUCCESS", resultMsg);
            }

            @Override
            public void onFail(String errorResultMsg) {
                callSDKResult(objName, objMethod, "FIREBASE", "FAIL", errorResultMsg);
            }
        });
    }

    /**
     * Calls the module's loginEmailLink; no link or address is passed from here.
     */
    public void signInEmailLink(final String objName, final String objMethod) {
        HandonLog.i(LOG_TAG, "objName:" + objName + ",objMethod:" + objMethod);
        if (HandonSDK.getFirebase() == null) {
            callSDKResult(objName, objMethod, "FIREBASE", "FAIL",
                    HandonSDK.getErrorInfo(HandonSDK.ERROR_FIREBASE_NOTINITIALIZED, "Firebase is not initialized."));
            return;
        }

        HandonSDK.getFirebase().loginEmailLink(new SDKCallback() {
            @Override
            public void onSuccess(String resultMsg) {
                callSDKResult(objName, objMethod, "FIREBASE", "SUCCESS", resultMsg);
            }

            @Override
            public void onFail(String errorResultMsg) {
                callSDKResult(objName, objMethod, "FIREBASE", "FAIL", errorResultMsg);
            }
        });
    }

    /**
     * Creates an account with email and password, both passed on unchecked.
     */
    public void signUpFirebaseWithEmail(final String objName, final String objMethod, String email, String password) {
        HandonLog.i(LOG_TAG, "objName:" + objName + ",objMethod:" + objMethod);
        if (HandonSDK.getFirebase() == null) {
            callSDKResult(objName, objMethod, "FIREBASE", "FAIL",
                    HandonSDK.getErrorInfo(HandonSDK.ERROR_FIREBASE_NOTINITIALIZED, "Firebase is not initialized."));
            return;
        }

        HandonSDK.getFirebase().createUserWithEmail(email, password, new SDKCallback() {
            @Override
            public void onSuccess(String resultMsg) {
                callSDKResult(objName, objMethod, "FIREBASE", "SUCCESS", resultMsg);
            }

            @Override
            public void onFail(String errorResultMsg) {
                callSDKResult(objName, objMethod, "FIREBASE", "FAIL", errorResultMsg);
            }
        });
    }

    /**
     * Signs in with email and password through loginEmail; results reach Unity as SUCCESS or FAIL.
     */
    public void signInFirebaseWithEmail(final String objName, final String objMethod, String email, String password) {
        if (HandonSDK.getFirebase() == null) {
            callSDKResult(objName, objMethod, "FIREBASE", "FAIL",
                    HandonSDK.getErrorInfo(HandonSDK.ERROR_FIREBASE_NOTINITIALIZED, "Firebase is not initialized."));
            return;
        }

        HandonSDK.getFirebase().loginEmail(email, password, new SDKCallback() {
            @Override
            public void onSuccess(String resultMsg) {
                callSDKResult(objName, objMethod, "FIREBASE", "SUCCESS", resultMsg);
            }

            @Override
            public void onFail(String errorResultMsg) {
                callSDKResult(objName, objMethod, "FIREBASE", "FAIL", errorResultMsg);
            }
        });
    }

    /**
     * Sends a reset mail for email; SUCCESS only means the module reported success.
     */
    public void sendPasswordResetEmail(final String objName, final String objMethod, String email) {
        if (HandonSDK.getFirebase() == null) {
            callSDKResult(objName, objMethod, "FIREBASE", "FAIL",
                    HandonSDK.getErrorInfo(HandonSDK.ERROR_FIREBASE_NOTINITIALIZED, "Firebase is not initialized."));
            return;
        }

        HandonSDK.getFirebase().sendPasswordResetEmail(email, new SDKCallback() {
            @Override
            public void onSuccess(String resultMsg) {
                callSDKResult(objName, objMethod, "FIREBASE", "SUCCESS", resultMsg);
            }

            @Override
            public void onFail(String errorResultMsg) {
                callSDKResult(objName, objMethod, "FIREBASE", "FAIL", errorResultMsg);
            }
        });
    }

    /**
     * Calls the module's emailVerification; no address is passed.
     */
    public void emailVerification(final String objName, final String objMethod) {
        if (HandonSDK.getFirebase() == null) {
            callSDKResult(objName, objMethod, "FIREBASE", "FAIL",
                    HandonSDK.getErrorInfo(HandonSDK.ERROR_FIREBASE_NOTINITIALIZED, "Firebase is not initialized."));
            return;
        }

        HandonSDK.getFirebase().emailVerification(new SDKCallback() {
            @Override
            public void onSuccess(String resultMsg) {
                callSDKResult(objName, objMethod, "FIREBASE", "SUCCESS", resultMsg);
            }

            @Override
            public void onFail(String errorResultMsg) {
                callSDKResult(objName, objMethod, "FIREBASE", "FAIL", errorResultMsg);
            }
        });
    }

    /**
     * Re-authenticates with email and password through reauthenticate.
     */
    public void reAuthenticate(final String objName, final String objMethod, String email, String password) {
        if (HandonSDK.getFirebase() == null) {
            callSDKResult(objName, objMethod, "FIREBASE", "FAIL",
                    HandonSDK.getErrorInfo(HandonSDK.ERROR_FIREBASE_NOTINITIALIZED, "Firebase is not initialized."));
            return;
        }

        HandonSDK.getFirebase().reauthenticate(email, password, new SDKCallback() {
            @Override
            public void onSuccess(String resultMsg) {
                callSDKResult(objName, objMethod, "FIREBASE", "SUCCESS", resultMsg);
            }

            @Override
            public void onFail(String errorResultMsg) {
                callSDKResult(objName, objMethod, "FIREBASE", "FAIL", errorResultMsg);
            }
        });
    }

    /**
     * Passes name and photoUrl as given to the module's updateProfile.
     */
    public void updateProfile(final String objName, final String objMethod, String name, String photoUrl) {
        if (HandonSDK.getFirebase() == null) {
            callSDKResult(objName, objMethod, "FIREBASE", "FAIL",
                    HandonSDK.getErrorInfo(HandonSDK.ERROR_FIREBASE_NOTINITIALIZED, "Firebase is not initialized."));
            return;
        }

        HandonSDK.getFirebase().updateProfile(name, photoUrl, new SDKCallback() {
            @Override
            public void onSuccess(String resultMsg) {
                callSDKResult(objName, objMethod, "FIREBASE", "SUCCESS", resultMsg);
            }

            @Override
            public void onFail(String errorResultMsg) {
                callSDKResult(objName, objMethod, "FIREBASE", "FAIL", errorResultMsg);
            }
        });
    }

    /**
     * Hands the new email to updateEmail unchanged.
     */
    public void updateEmail(final String objName, final String objMethod, String userEmail) {
        if (HandonSDK.getFirebase() == null) {
            callSDKResult(objName, objMethod, "FIREBASE", "FAIL",
                    HandonSDK.getErrorInfo(HandonSDK.ERROR_FIREBASE_NOTINITIALIZED, "Firebase is not initialized."));
            return;
        }

        HandonSDK.getFirebase().updateEmail(userEmail, new SDKCallback() {
            @Override
            public void onSuccess(String resultMsg) {
                callSDKResult(objName, objMethod, "FIREBASE", "SUCCESS", resultMsg);
            }

            @Override
            public void onFail(String errorResultMsg) {
                callSDKResult(objName, objMethod, "FIREBASE", "FAIL", errorResultMsg);
            }
        });
    }

    /**
     * Hands the new password to updatePassword unchanged.
     */
    public void updatePassword(final String objName, final String objMethod, String password) {
        if (HandonSDK.getFirebase() == null) {
            callSDKResult(objName, objMethod, "FIREBASE", "FAIL",
                    HandonSDK.getErrorInfo(HandonSDK.ERROR_FIREBASE_NOTINITIALIZED, "Firebase is not initialized."));
            return;
        }

        HandonSDK.getFirebase().updatePassword(password, new SDKCallback() {
            @Override
            public void onSuccess(String resultMsg) {
                callSDKResult(objName, objMethod, "FIREBASE", "SUCCESS", resultMsg);
            }

            @Override
            public void onFail(String errorResultMsg) {
                callSDKResult(objName, objMethod, "FIREBASE", "FAIL", errorResultMsg);
            }
        });
    }

 //////////////////////////////////        google          ///////////////////////////////////////
    public void googleLogin (final String objName, final String objMethod){
        // On success, Unity gets the profile JSON from m_google, not resultMsg, which is only
        // logged.
        HandonLog.d(LOG_TAG, "구글 로그인 시작 started, objName:" + objName + ", objMethod:" + objMethod);
        if (this.m_google != null) {
			
            this.m_google.login(new SDKCallback() {
                @Override
                public void onSuccess(String resultMsg) {
                    JSONObject data = m_google.getProfileData();
                    callSDKResult(objName, objMethod, "GOOGLE", "SUCCESS", data.toString());
                    HandonLog.d(LOG_TAG, "google_login success : " + resultMsg);
                }

                @Override
                public void onFail(String errorResultMsg) {
                    callSDKResult(objName, objMethod, "GOOGLE", "FAIL", errorResultMsg);
                    HandonLog.d(LOG_TAG,"google_login fail : "+errorResultMsg);
                }
             });
        } else {
            callSDKResult(objName, objMethod, "GOOGLE", "FAIL", HandonSDK.getErrorInfo(HandonSDK.ERROR_GOOGLE_NOTINITIALIZED, "Google is not initialized."));
            HandonLog.d(LOG_TAG,"Google is not initialized.");
        } 
    }
	
	 /**
	  * Always reports SUCCESS with "{}", so Unity gets
	  * {"data":{},"state":{"ret_code":0,"message":"SUCCESS"}} whether or not Google was set up.
	  */
	 public void googleLogout (final String objName, final String objMethod){
        if (this.m_google != null) this.m_google.logout();
        JSONObject emptyJson = new JSONObject();
            callSDKResult(objName, objMethod, "GOOGLE", "SUCCESS", emptyJson.toString());
    }
	
	/**
	 * Calls loginPlayServices with a callback that ignores both outcomes, so Unity is never told
	 * the result. It does nothing when Google is not set up.
	 */
	public void startPlayerServices() {
        if (this.m_google != null) {
            this.m_google.loginPlayServices(new SDKCallback() {
                @Override
                public void onSuccess(String resultMsg) {

                }

                @Override
                public void onFail(String errorResultMsg) {

                }
            });
        }
    }
  
    
    /**
     * Sends SUCCESS with {} when Google is not set up.
     */
    public String getGoogleProfile(String objName, String objMethod) {
        JSONObject data = new JSONObject();
        try {
            if (this.m_google != null) {
                data = m_google.getProfileData();
            }
            callSDKResult(objName, objMethod, "GOOGLE", "SUCCESS", data.toString());
        }catch (NullPointerException e) {
            e.printStackTrace();
        }
        // If getProfileData returned null, the toString above threw NullPointerException before
        // Unity was called, so nothing is sent and "" is returned.
        if (data != null)
            return data.toString();
        else
            return "";
    }

    //////////////////////////////////////////////// billing ///////////////



    public void billingStart (final String objName, final String objMethod, String product_id){
        // A blank id such as "  " returns without telling Unity, and a null id throws.
        if(product_id.trim().length() == 0) {
            HandonLog.d(LOG_TAG, "빌링시작 product_id length is 0");
            return;
        }

        // Does nothing, and tells Unity nothing, when billing is not set up.
        if (m_billing != null)
        {
            List<String> list = new ArrayList<>();
            list.add(product_id);

            // Sets up the shared billing module for one product, bound to mainActivity, with
            // callbacks that ignore the check and connection events.
            m_billing.whereToUse(mainActivity).setContentsList(list).setBillingModuleCallback(new HandonBillingCallback() {
                @Override
                public void onCheckProduct(HandonBillingMod billingMod, int billing_status) {

                }

                @Override
                public void onStoreConnection(HandonBillingMod billingMod, int billing_status) {

                }

            });

            // The Unity target is stored before start(), so it is in place when start() runs.
            m_billing.setObjString(objName, objMethod);
            m_billing.start();
        }

    }

    /////////////////////AdMob///////////////////////////////////////////////////

    public static void adMobInitRewardedVideoAd(String objName, String objMethod) {

        // Only installs the rewarded-ad callback for this Unity target and reports SUCCESS; no ad
        // is loaded here.
        if (HandonSDK.getAdMob() == null) {
            callSDKResult(objName, objMethod, "ADMOB", "FAIL",
                    stringToJson("info", "Admob is not loaded."));
            return;
        }

        HandonLog.d(LOG_TAG, "adMobInitRewardedVideoAd");

        // Replaces any earlier callback, so ad events go to the latest objName and objMethod.
        rvAdSetResultCallback(objName, objMethod);


        callSDKResult(objName, objMethod, "ADMOB", "SUCCESS",
                stringToJson("info", "Admob is loaded."));
    }

    /**
     * Unity hears more than once for one request: the SUCCESS from adMobInitRewardedVideoAd now,
     * then load events such as receive or fail through the callback.
     */
    public static void rvAdLoadRequestWithId(String objName, String objMethod, String adUnitId) {
        if (HandonSDK.getAdMob() == null) {
            callSDKResult(objName, objMethod, "ADMOB", "FAIL",
                    stringToJson("info", "Admob is not initialized."));
            return;
        }

        adMobInitRewardedVideoAd(objName, objMethod);

        HandonLog.d(LOG_TAG, "rvAdLoadRequestWithId");

        // Starts the load only after the callback is in place, so events from the load reach
        // Unity.
        HandonAdMob.getHandonRewardedVideoAd().loadRewardedVideoAd(adUnitId);
    }

    /**
     * Each ad event becomes a callSDKResult with lib ADMOB and a lowercase label, with the message
     * wrapped as {"info":msg} for the ADMOB branch. fail and error give ret_code -1, and every
     * other label gives 0.
     */
    public static void rvAdSetResultCallback(final String objName, final String objMethod) {
        HandonAdMob.getHandonRewardedVideoAd().setResultCallBack(new HandonAdMobCallback() {

                @Override
                public void onReceive(String msg) {
                    HandonLog.d(LOG_TAG + "-onReceive", msg);
                    String info = HandonSDK.stringToJson("info", msg);
                    callSDKResult(objName, objMethod, "ADMOB", "receive", info);
                }

                @Override
                public void onFail(String msg) {
                    HandonLog.d(LOG_TAG + "-onFail", msg);
                    String info = HandonSDK.stringToJson("info", msg);
                    callSDKResult(objName, objMethod, "ADMOB", "fail", info);
                }

                @Override
                public void onOpen(String msg) {
                    HandonLog.d(LOG_TAG + "-onOpen", msg);
                    String info = HandonSDK.stringToJson("info", msg);
                    callSDKResult(objName, objMethod, "ADMOB", "open", info);
                }

                @Override
                public void onStart(String msg) {
                    HandonLog.d(LOG_TAG + "-onStart", msg);
                    String info = HandonSDK.stringToJson("info", msg);
                    callSDKResult(objName, objMethod, "ADMOB", "start", info);
                }

                @Override
                public void onFinish(String msg) {
                    HandonLog.d(LOG_TAG + "-onFinish", msg);
                    String info = HandonSDK.stringToJson("info", msg);
                    callSDKResult(objName, objMethod, "ADMOB", "finish", info);
                }

                @Override
                public void onCancel(String msg) {
                    HandonLog.d(LOG_TAG + "-onCancel", msg);
                    String info = HandonSDK.stringToJson("info", msg);
                    callSDKResult(objName, objMethod, "ADMOB", "cancel", info);
                }

                @Override
                public void onError(String msg) {
                    HandonLog.d(LOG_TAG + "-onError", msg);
                    String info = HandonSDK.stringToJson("info", msg);
                    callSDKResult(objName, objMethod, "ADMOB", "error", info);
                }
            });


    }

    /**
     * Reports SUCCESS right after asking to show, before the ad opens. Later events arrive through
     * the callback set by adMobInitRewardedVideoAd, which rvAdLoadRequestWithId also calls.
     */
    public static void rvAdShow(String objName, String objMethod, String adUnitId) {
        if (HandonSDK.getAdMob() == null) {
            callSDKResult(objName, objMethod, "ADMOB", "FAIL",
                    HandonSDK.stringToJson("info", "Admob is not initialized."));
            return;
        }

        HandonAdMob.getHandonRewardedVideoAd().show(adUnitId);

        callSDKResult(objName, objMethod, "ADMOB", "SUCCESS",
                HandonSDK.stringToJson("info", "show video"));
    }

    /////////////////////////////////////////////////UnityPlayerNativeActivity//////////////////////////////////////

    // 외부 모듈 onActivityResult

    public void onActivityResult(final int _request, final int _result, final Intent _data)
    {
        // Only the Google module receives activity results here; codes declared above for other
        // areas are not routed anywhere else.
        HandonLog.v(LOG_TAG, "onActivityResult - request:" + _request + ", result : " + _result);

        if(this.m_google != null) this.m_google.onActivityResult(_request, _result, _data);

    }
	
	/**
	 * Uses context, which must be set. Toast must be shown from a thread with a Looper, normally
	 * the main thread.
	 */
	private void ShowToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
	
	/**
	 * Sends plain device text straight through UnitySendMessage, skipping callSDKResult, so there
	 * is no data or state wrapping, e.g. "Manufacturer:M, Model:X, Version:V".
	 */
	private void AndroidVersionCheck(String obj, String method) {
        String msg = "Manufacturer:" + Build.MANUFACTURER + ", Model:" + Build.MODEL + ", Version:" + Build.VERSION.RELEASE;
		UnityPlayer.UnitySendMessage(obj, method, msg);
        HandonLog.d(LOG_TAG, msg);
    }
}
