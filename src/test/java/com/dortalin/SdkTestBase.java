package com.dortalin;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import example.platform.PlatformServer;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the plug-in as Unity does: the game's activity as UnityPlayer.currentActivity,
 * setContext, initSDK(secret, true), onStart. The platform server stand-in runs with the secret.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected static final String SECRET = "test-secret";
    protected static PlatformServer server;
    protected Activity activity;
    protected HandonSDK sdk;

    @Before
    public void startLikeUnity() throws Exception {
        if (server == null) server = PlatformServer.start(SECRET);
        dropSdkInstance();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        sdk = HandonSDK.instance();
        sdk.setContext(activity);
        sdk.initSDK(SECRET, true);
        sdk.onStart();
    }

    /** Forgets HandonSDK's instance, as a new process would. */
    protected static void dropSdkInstance() throws Exception {
        Field instance = HandonSDK.class.getDeclaredField("m_instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void stopLikeUnity() {
        sdk.onStop();
    }

    /** The last message that Unity received on obj.method, or null. */
    protected static String unity(String obj, String method) {
        String prefix = obj + "." + method + ": ";
        String last = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.startsWith(prefix)) last = item.msg.substring(prefix.length());
        }
        return last;
    }

    protected static JSONObject unityJson(String obj, String method) throws JSONException {
        return new JSONObject(unity(obj, method));
    }

    /** ret_code of the last message on obj.method. */
    protected static int retCode(String obj, String method) throws JSONException {
        return unityJson(obj, method).getJSONObject("state").getInt("ret_code");
    }
}
