/*
 * Robolectric tests of Google sign-in through the SDK. googleLogin starts GoogleLoginActivity,
 * which itself starts a sign-in screen for a result. The signIn helper builds that activity from
 * the started intent and answers the screen with a fake account or a cancellation. The answer then
 * reaches the Unity object "G". Further tests cover the profile, logout, player-services sign-in,
 * results forwarded through onActivityResult, an empty client id, and linking the Google token on
 * Firebase.
 */
package com.dortalin.google;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.dortalin.HandonSDK;
import com.dortalin.SdkTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class GoogleTest extends SdkTestBase {
    private static final String CLIENT = "client-1.apps.example";

    /** The sign-in screen's answer: its intent plus the account of name, or none (cancelled). */
    private static Intent account(Intent signIn, String name) {
        return name == null ? null : new Intent(signIn).putExtra("id", name + "-id")
                .putExtra("email", name + "@example.com").putExtra("name", name);
    }

    /** Runs the GoogleLoginActivity that the last login started; returns its request code. */
    private int signIn(String name) {
        // getNextStartedActivity takes the intent off the queue, so each signIn call needs one
        // fresh start by the SDK.
        Intent start = shadowOf(activity).getNextStartedActivity();
        Activity login = Robolectric.buildActivity(GoogleLoginActivity.class, start).setup().get();
        ShadowActivity.IntentForResult req = shadowOf(login).getNextStartedActivityForResult();
        // A null name answers RESULT_CANCELED with no data, which is how the tests model a
        // cancelled sign-in.
        shadowOf(login).receiveResult(req.intent, name == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                account(req.intent, name));
        // The login activity must close itself once it has passed the result on.
        assertTrue(login.isFinishing());
        return req.requestCode;
    }

    private JSONObject login(String name) throws Exception {
        assertTrue(sdk.initGoogle(CLIENT));
        sdk.googleLogin("G", "Login");
        // The request code tells an ordinary login apart from the player-services sign-in.
        assertEquals(HandonSDK.RC_GOOGLE_SIGN_IN, signIn(name));
        return unityJson("G", "Login");
    }

    @Test
    public void googleLoginAnswersTheProfile() throws Exception {
        JSONObject ans = login("ann");
        assertEquals(0, ans.getJSONObject("state").getInt("ret_code"));
        JSONObject data = ans.getJSONObject("data");
        assertEquals("ann-id", data.getString("id"));
        assertEquals("ann@example.com", data.getString("email"));
        assertEquals("ann", data.getString("name"));
        // The idToken has dot-separated parts; the second, decoded as URL-safe Base64, is JSON
        // whose aud must equal the client id given to initGoogle.
        String payload = new String(Base64.decode(data.getString("idToken").split("\\.")[1], Base64.URL_SAFE));
        assertEquals(CLIENT, new JSONObject(payload).getString("aud"));
    }

    @Test
    public void googleLoginCancelledFails() throws Exception {
        JSONObject ans = login(null);
        assertEquals(-1, ans.getJSONObject("state").getInt("ret_code"));
        assertEquals(HandonSDK.ERROR_GOOGLE_LOGIN, ans.getJSONObject("data").getString("code"));
        // A cancellation answers subcode 12501 and stores no profile.
        assertEquals("12501", ans.getJSONObject("data").getString("subcode"));
        assertEquals("", sdk.getGoogleProfile("G", "Profile"));
    }

    @Test
    public void signInThatCannotStartFailsAndCloses() throws Exception {
        assertTrue(sdk.initGoogle(CLIENT));
        sdk.googleLogin("G", "Login");
        // Dropping the module after googleLogin but before the activity is built leaves it with no
        // sign-in client, so it must fail and finish at once.
        assertFalse(sdk.initGoogle("")); // the module, and with it the sign-in client, is gone
        Intent start = shadowOf(activity).getNextStartedActivity();
        Activity login = Robolectric.buildActivity(GoogleLoginActivity.class, start).setup().get();
        assertTrue(login.isFinishing());
        assertEquals(HandonSDK.ERROR_GOOGLE_LOGIN, unityJson("G", "Login").getJSONObject("data").getString("code"));
    }

    @Test
    public void getGoogleProfileGivesTheAccount() throws Exception {
        login("ann");
        String profile = sdk.getGoogleProfile("G", "Profile");
        assertEquals("ann-id", new JSONObject(profile).getString("id"));
        // getGoogleProfile both returns the profile and sends the same JSON to Unity as data.
        assertEquals(profile, unityJson("G", "Profile").getJSONObject("data").toString());
    }

    @Test
    public void googleLogoutForgetsTheAccount() throws Exception {
        login("ann");
        sdk.googleLogout("G", "Logout");
        assertEquals(0, retCode("G", "Logout"));
        assertEquals("", sdk.getGoogleProfile("G", "Profile"));
    }

    @Test
    public void startPlayerServicesSignsInWithTheGamesClient() throws Exception {
        sdk.initGoogle(CLIENT);
        sdk.startPlayerServices();
        assertEquals(HandonSDK.RC_GOOGLE_PLAYSERVICES_SIGN_IN, signIn("bo"));
        JSONObject profile = new JSONObject(sdk.getGoogleProfile("G", "Profile"));
        assertEquals("bo-id", profile.getString("id"));
        // A sign-in through the games client stores a profile without an idToken.
        assertFalse(profile.has("idToken"));
    }

    @Test
    public void onActivityResultTakesAForwardedSignIn() throws Exception {
        sdk.initGoogle(CLIENT);
        sdk.googleLogin("G", "Login");
        Intent signIn = HandonSDK.getGoogle().getGoogleSignInClient().getSignInIntent();
        sdk.onActivityResult(HandonSDK.RC_GOOGLE_ACHIEVEMENTS, Activity.RESULT_OK, account(signIn, "cy"));
        // A result under another request code is ignored and produces no answer.
        assertNull(unity("G", "Login"));
        sdk.onActivityResult(HandonSDK.RC_GOOGLE_SIGN_IN, Activity.RESULT_OK, account(signIn, "cy"));
        // A RC_GOOGLE_SIGN_IN result forwarded by the host activity completes the pending login
        // without GoogleLoginActivity.
        assertEquals("cy-id", unityJson("G", "Login").getJSONObject("data").getString("id"));
    }

    @Test
    public void emptyClientIdDropsTheModule() throws Exception {
        assertFalse(sdk.initGoogle(""));
        sdk.googleLogin("G", "Login");
        // After an empty client id, a login answers not-initialised rather than starting any
        // screen.
        assertEquals(HandonSDK.ERROR_GOOGLE_NOTINITIALIZED, unityJson("G", "Login").getJSONObject("data").getString("code"));
    }

    @Test
    public void linkGoogleOnFirebaseAddsTheGoogleProfile() throws Exception {
        sdk.loginFirebaseAnonymously("F", "Anon");
        assertEquals(0, retCode("F", "Anon"));
        String idToken = login("dee").getJSONObject("data").getString("idToken");
        sdk.linkGoogleOnFirebase("F", "Link", idToken);
        assertEquals(0, retCode("F", "Link"));
        // The link answer carries the Google account under data.google, next to the Firebase user.
        assertEquals("dee-id", unityJson("F", "Link").getJSONObject("data").getJSONObject("google").getString("id"));
    }
}
