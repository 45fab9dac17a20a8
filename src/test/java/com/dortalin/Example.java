/*
 * Runs the plug-in end to end in one pass. A local platform server is started with the same secret
 * that initSDK is given. The messages meant for Unity are then read from the log tag "Unity", and
 * the terms page that loadWebPage started is opened so its loaded URL can be printed.
 */
package com.dortalin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.dortalin.util.WebViewActivity;
import com.unity3d.player.UnityPlayer;

import example.platform.PlatformServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The game's part, under Robolectric: Unity's activity, setContext, initSDK, onStart, then a few
 * calls; prints what Unity receives. Run it with the README's example command.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws Exception {
        // The server's secret must equal the one passed to initSDK below.
        PlatformServer server = PlatformServer.start("example-secret");
        try {
            Activity unityActivity = Robolectric.buildActivity(Activity.class).setup().get();
            // Set before setContext, in the order Unity uses.
            UnityPlayer.currentActivity = unityActivity;
            HandonSDK sdk = HandonSDK.instance();
            sdk.setContext(unityActivity);
            sdk.initSDK("example-secret", true);
            sdk.onStart();

            sdk.guestLogin("GameManager", "OnGuestLogin", "{\"device_id\":\"example-device\",\"lang\":\"EN\"}");
            sdk.loginFirebaseAnonymously("GameManager", "OnFirebaseLogin");
            sdk.loadWebPage("EN", "TERMS");

            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
                System.out.println("Unity received " + item.msg);
            }
            // loadWebPage started an activity, and its intent is taken here so the page can be
            // built and inspected.
            Intent page = shadowOf(unityActivity).getNextStartedActivity();
            WebViewActivity terms = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
            System.out.println("Terms page shows "
                    + shadowOf((WebView) terms.findViewById(R.id.webView)).getLastLoadedUrl());
            sdk.onStop();
        } finally {
            server.stop();
        }
    }
}
