/*
 * Robolectric tests that drive the SDK's Firebase features through its facade. They cover sign-in
 * and account changes, Google and Facebook linking, custom-token and email-link sign-in, analytics
 * and topics, the messaging service, device groups, answers before init, and the mapping of
 * exceptions to error JSON. Most calls name the Unity object "F" and a method name, and the test
 * then reads the answer kept for that pair: ret_code, the data profile, or an error's code and
 * subcode. Within a test, accounts and the signed-in user carry over from call to call, so each
 * test's order of steps is part of what it checks.
 */
package com.dortalin.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dortalin.HandonSDK;
import com.dortalin.SDKCallback;
import com.dortalin.SdkTestBase;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuthException;
import com.google.firebase.messaging.RemoteMessage;

import example.push.DeviceGroupServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class FirebaseTest extends SdkTestBase {
    /**
     * Started by deviceGroupAddAndRemove only when still null; it is static, so a later run in the
     * same JVM reuses the running server instead of starting a second one.
     */
    private static DeviceGroupServer pushServer;

    /**
     * Holds only the latest success or failure text; each field stays null until its method is
     * called, so a test can tell which branch ran.
     */
    static class Cb implements SDKCallback {
        String ok, fail;
        public void onSuccess(String s) { ok = s; }
        public void onFail(String s) { fail = s; }
    }

    /** "data" of the last answer on F.method. */
    private static JSONObject data(String method) throws Exception {
        // Both outcomes keep their payload under data: the user's profile on success, and code,
        // subcode and msg on failure. getJSONObject throws JSONException where the answer has no
        // data, such as the signed-out login info.
        return unityJson("F", method).getJSONObject("data");
    }

    private static String lastLog(String tag) {
        // Gives the newest entry for the tag; with nothing logged under it, get(-1) throws
        // IndexOutOfBoundsException.
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag(tag);
        return items.get(items.size() - 1).msg;
    }

    @Test
    public void anonymousLoginAutoLoginInfoAndLogout() throws Exception {
        sdk.loginFirebaseAnonymously("F", "anon");
        assertEquals(0, retCode("F", "anon"));
        JSONObject d = data("anon");
        assertEquals("Guest", d.getString("name"));
        assertEquals("firebase", d.getString("providerId"));
        assertEquals(0, d.getJSONArray("providerData").length());
        assertEquals(HandonSDK.getFirebase().getPushToken(), d.getString("pushToken"));
        // The pushToken in the answer must match both getPushToken() and the push_token field, so
        // all three refer to one token.
        assertEquals(d.getString("pushToken"), HandonSDK.getFirebase().push_token);

        sdk.firebaseLoginInfo("F", "info");
        assertEquals(d.getString("fuid"), data("info").getString("fuid"));
        Cb cb = new Cb();
        // With a user signed in, autoLogin succeeds through onSuccess with that same user's fuid.
        HandonSDK.getFirebase().autoLogin(cb);
        assertEquals(d.getString("fuid"), new JSONObject(cb.ok).getString("fuid"));

        sdk.logoutFirebase("F", "out");
        assertEquals(0, retCode("F", "out"));
        cb = new Cb();
        HandonSDK.getFirebase().autoLogin(cb);
        // Once signed out, autoLogin fails with an empty string rather than with error JSON.
        assertEquals("", cb.fail);
        sdk.firebaseLoginInfo("F", "info");
        assertFalse(unityJson("F", "info").has("data"));
    }

    @Test
    public void emailSignUpAndSignInCheckAddressAndPassword() throws Exception {
        sdk.signUpFirebaseWithEmail("F", "up", "su@x.com", "secret1");
        assertEquals(0, retCode("F", "up"));
        String fuid = data("up").getString("fuid");
        assertEquals("password", data("up").getString("providerId"));
        // A second sign-up with the same address fails with ret_code -1 and Firebase error code
        // -1002, and the subcode names the cause.
        sdk.signUpFirebaseWithEmail("F", "up", "su@x.com", "secret2");
        assertEquals(-1, retCode("F", "up"));
        assertEquals("-1002", data("up").getString("code"));
        assertEquals("ERROR_EMAIL_ALREADY_IN_USE", data("up").getString("subcode"));
        // The five-character 12345 is refused as weak, while the seven-character secret1 was
        // accepted.
        sdk.signUpFirebaseWithEmail("F", "up", "su2@x.com", "12345");
        assertEquals("ERROR_WEAK_PASSWORD", data("up").getString("subcode"));

        // The sign-up left its user signed in, so signing out first makes the sign-ins below start
        // from no user.
        sdk.logoutFirebase("F", "out");
        sdk.signInFirebaseWithEmail("F", "in", "su@x.com", "wrong1");
        assertEquals("ERROR_WRONG_PASSWORD", data("in").getString("subcode"));
        sdk.signInFirebaseWithEmail("F", "in", "nobody@x.com", "secret1");
        assertEquals("ERROR_USER_NOT_FOUND", data("in").getString("subcode"));
        sdk.signInFirebaseWithEmail("F", "in", "su@x.com", "secret1");
        assertEquals(0, retCode("F", "in"));
        // A correct sign-in returns the fuid that the sign-up created, not a new user.
        assertEquals(fuid, data("in").getString("fuid"));
    }

    @Test
    public void accountJobsChangeTheSignedInUser() throws Exception {
        sdk.signUpFirebaseWithEmail("F", "up", "acct@x.com", "secret1");
        // Acts on the user the sign-up just signed in, with no separate sign-in step.
        sdk.updateProfile("F", "prof", "Kim", "https://x/p.png");
        assertEquals(0, retCode("F", "prof"));
        sdk.firebaseLoginInfo("F", "info");
        assertEquals("Kim", data("info").getString("name"));

        sdk.reAuthenticate("F", "re", "acct@x.com", "wrong1");
        assertEquals("ERROR_WRONG_PASSWORD", data("re").getString("subcode"));
        sdk.updatePassword("F", "pw", "abc");
        assertEquals("ERROR_WEAK_PASSWORD", data("pw").getString("subcode"));
        sdk.updatePassword("F", "pw", "secret2");
        assertEquals(0, retCode("F", "pw"));
        // Re-authenticating with secret2 succeeds only because updatePassword above changed the
        // password.
        sdk.reAuthenticate("F", "re", "acct@x.com", "secret2");
        assertEquals(0, retCode("F", "re"));

        sdk.updateEmail("F", "mail", "acct2@x.com");
        assertEquals("", unity("F", "mail")); // success text is not JSON
        sdk.emailVerification("F", "verify");
        assertEquals("", unity("F", "verify"));
        // The verification mail goes to acct2, which shows that updateEmail changed the address.
        assertTrue(lastLog("FirebaseAuth").startsWith("verification mail to acct2@x.com"));
        sdk.sendPasswordResetEmail("F", "reset", "acct@x.com");
        // The old address no longer belongs to any user after the change, so the reset is refused.
        assertEquals("ERROR_USER_NOT_FOUND", data("reset").getString("subcode"));
        sdk.sendPasswordResetEmail("F", "reset", "acct2@x.com");
        assertEquals(0, retCode("F", "reset"));

        sdk.firebaseDeleteUser("F", "del");
        assertEquals(0, retCode("F", "del"));
        sdk.firebaseLoginInfo("F", "info");
        assertFalse(unityJson("F", "info").has("data"));
        sdk.signInFirebaseWithEmail("F", "in", "acct2@x.com", "secret2");
        // Deleting the user removes both the session and the account, so its address can no longer
        // sign in.
        assertEquals("ERROR_USER_NOT_FOUND", data("in").getString("subcode"));
    }

    @Test
    public void googleLinkUnlinkAndAlreadyInUse() throws Exception {
        // Google linking needs the Google module to be initialised first, unlike the Facebook test
        // below.
        sdk.initGoogle("client-id");
        sdk.signUpFirebaseWithEmail("F", "up", "gl@x.com", "secret1");
        sdk.linkGoogleOnFirebase("F", "lg", "g-token-1");
        assertEquals(0, retCode("F", "lg"));
        assertEquals("google.com", data("lg").getString("providerId"));
        sdk.firebaseLoginInfo("F", "info"); // last provider of [password, google.com]
        assertEquals("google.com", data("info").getString("providerId"));
        String info = data("info").toString();
        assertTrue(HandonFirebase.isLinkedSpecificProvider(info, "google.com"));
        assertTrue(HandonFirebase.isLinkedSpecificProvider(info, "password"));
        assertFalse(HandonFirebase.isLinkedSpecificProvider(info, "facebook.com"));
        // An empty info string gives false rather than throwing.
        assertFalse(HandonFirebase.isLinkedSpecificProvider("", "google.com"));

        sdk.loginFirebaseAnonymously("F", "anon");
        sdk.linkGoogleOnFirebase("F", "lg", "g-token-1");
        assertEquals(-1, retCode("F", "lg"));
        assertEquals("ERROR_CREDENTIAL_ALREADY_IN_USE", data("lg").getString("subcode"));

        sdk.signInFirebaseWithEmail("F", "in", "gl@x.com", "secret1");
        sdk.unlinkWithGoogle("F", "ug");
        assertEquals(0, retCode("F", "ug"));
        // After unlinking, the reported provider falls back to the remaining one, password; a
        // second unlink finds no Google provider.
        assertEquals("password", data("ug").getString("providerId"));
        sdk.unlinkWithGoogle("F", "ug");
        assertEquals("ERROR_NO_SUCH_PROVIDER", data("ug").getString("subcode"));
    }

    @Test
    public void facebookLinkRunsWithoutTheGoogleModule() throws Exception {
        sdk.loginFirebaseAnonymously("F", "anon");
        sdk.linkFacebookOnFirebase("F", "lf", "fb-token-1");
        assertEquals(0, retCode("F", "lf"));
        assertEquals("facebook.com", data("lf").getString("providerId"));

        sdk.loginFirebaseAnonymously("F", "anon");
        // The first anonymous user already holds fb-token-1, so a second anonymous user cannot
        // link it; that user then has no Facebook provider to unlink.
        sdk.linkFacebookOnFirebase("F", "lf", "fb-token-1");
        assertEquals(-1, retCode("F", "lf"));
        assertEquals("ERROR_CREDENTIAL_ALREADY_IN_USE", data("lf").getString("subcode"));
        sdk.unlinkWithFacebook("F", "uf");
        assertEquals("ERROR_NO_SUCH_PROVIDER", data("uf").getString("subcode"));
    }

    @Test
    public void customTokenAndCredentialSignIn() throws Exception {
        HandonFirebase fb = HandonSDK.getFirebase();
        Cb cb = new Cb();
        fb.signInWithCustomToken("server-uid-1", cb);
        JSONObject d = new JSONObject(cb.ok);
        assertEquals("server-uid-1", d.getString("fuid"));
        // Here the callback reports providerId customToken while getUserInfo reports firebase for
        // the same user.
        assertEquals("customToken", d.getString("providerId"));
        assertEquals("firebase", new JSONObject(fb.getUserInfo()).getString("providerId"));
        // cb is reused, so ok still holds the earlier success and only fail tells what this
        // empty-token call did.
        fb.signInWithCustomToken("", cb);
        assertEquals("ERROR_INVALID_CUSTOM_TOKEN", new JSONObject(cb.fail).getString("subcode"));

        cb = new Cb();
        fb.signInWithCredential("google.com", HandonFirebase.getGoogleCredential("g-token-9"), cb);
        d = new JSONObject(cb.ok);
        assertEquals("google.com", d.getString("providerId"));
        assertTrue(HandonFirebase.isLinkedSpecificProvider(cb.ok, "google.com"));
        fb.signInWithCredential("google.com", HandonFirebase.getGoogleCredential("g-token-9"), cb);
        // Signing in again with the same Google token gives the same fuid, so the credential
        // resolves to one user rather than creating a new one.
        assertEquals(d.getString("fuid"), new JSONObject(cb.ok).getString("fuid"));
    }

    @Test
    public void emailLinkFromTheMainActivityIntentSignsIn() throws Exception {
        // Signs out first so the email link signs in from no user.
        sdk.logoutFirebase("F", "out");
        sdk.sendEmailForFirebaseLink("F", "send", "link@x.com");
        assertEquals("", unity("F", "send")); // success text is not JSON
        activity.setIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://app-links.example/download?mode=signIn&email=link@x.com")));
        // signInEmailLink reads the intent of the main activity, so the link is placed there
        // before the call.
        sdk.signInEmailLink("F", "link");
        assertEquals("", unity("F", "link"));
        // A link without mode=signIn and an email cannot complete sign-in and answers
        // ERROR_FIREBASE_LOGIN.
        activity.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app-links.example/event")));
        sdk.signInEmailLink("F", "other");
        assertEquals(HandonSDK.ERROR_FIREBASE_LOGIN, data("other").getString("code"));
        sdk.firebaseLoginInfo("F", "info");
        // A user signed in by email link shows the password provider.
        assertTrue(HandonFirebase.isLinkedSpecificProvider(data("info").toString(), "password"));
    }

    @Test
    public void analyticsAndTopics() {
        HandonFirebase fb = HandonSDK.getFirebase();
        // The JSON parameters reach the log as a Bundle: {"stage":"3"} becomes Bundle[{stage=3}].
        fb.logEvent("stage_clear", "{\"stage\":\"3\"}");
        assertEquals("event stage_clear Bundle[{stage=3}]", lastLog("FirebaseAnalytics"));
        fb.setUserProperty("tier", "gold");
        assertEquals("user property tier=gold", lastLog("FirebaseAnalytics"));
        fb.subscribeToTopic("news");
        // Each change logs the whole topic set, so after the unsubscribe the set is empty.
        assertEquals("topics [news]", lastLog("FirebaseMessaging"));
        fb.unsubscribeFromTopic("news");
        assertEquals("topics []", lastLog("FirebaseMessaging"));
    }

    @Test
    public void pushThroughTheMessagingService() throws Exception {
        HandonFirebaseMessagingService service =
                Robolectric.buildService(HandonFirebaseMessagingService.class).create().get();
        service.onNewToken("tok-1");
        // A refreshed token goes to the Unity object UnityPlugin under a fixed method name, with
        // the token in data.pushToken.
        assertEquals("tok-1", unityJson("UnityPlugin", "__fromnative_OnFirebaseTokenRefresh")
                .getJSONObject("data").getString("pushToken"));

        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        service.onMessageReceived(new RemoteMessage("sender", "Hi", "Body"));
        // Every shown push uses notification id 0, so each new one replaces the last.
        Notification n = shadowOf(nm).getNotification(0);
        assertEquals("Hi", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Body", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        service.onMessageReceived(new RemoteMessage("sender", null, "Body2"));
        n = shadowOf(nm).getNotification(0);
        // A message with a null title is shown under the title Handon.
        assertEquals("Handon", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        service.onMessageReceived(new RemoteMessage("sender")); // data only: nothing to show
        // A data-only message shows nothing, so id 0 still holds the Body2 notification.
        assertEquals(n, shadowOf(nm).getNotification(0));

        Cb cb = new Cb();
        // The callback set here is the one that onMessageSent and onSendError answer.
        HandonSDK.setSendPushMessageCallback(cb);
        service.onMessageSent("m1");
        assertEquals("m1", cb.ok);
        service.onSendError("m2", new Exception("down"));
        JSONObject err = new JSONObject(cb.fail);
        // A send error answers code -1001, with the failed message id as its subcode.
        assertEquals("-1001", err.getString("code"));
        assertEquals("m2", err.getString("subcode"));
    }

    @Test
    public void deviceGroupAddAndRemove() throws Exception {
        if (pushServer == null) pushServer = DeviceGroupServer.start();
        HandonFirebase firebase = HandonSDK.getFirebase();
        String key = firebase.addNotificationKey("project-1", "player-1", "device-a", "id-token");
        // Adding a second device for the same player returns the same notification key, and
        // removing a device returns it as well.
        assertEquals(key, firebase.addNotificationKey("project-1", "player-1", "device-b", "id-token"));
        assertEquals(key, firebase.removeNotificationKey("project-1", "player-1", "device-a", "id-token"));
        // Removing from a group that was never made throws IOException rather than returning a
        // key.
        assertThrows(IOException.class, () -> firebase.removeNotificationKey("project-1", "never-made", "device-a", "id-token"));
    }

    @Test
    public void callsBeforeInitAnswerNotInitialized() throws Exception {
        Field f = HandonSDK.class.getDeclaredField("m_instance");
        f.setAccessible(true);
        // Clearing the static m_instance through reflection makes instance() return an SDK that
        // has not been initialised.
        f.set(null, null);
        HandonSDK.instance().loginFirebaseAnonymously("F", "ni");
        assertEquals("-1000", data("ni").getString("code"));
        Cb cb = new Cb();
        HandonSDK.setSendPushMessageCallback(cb);
        // Setting the callback on an SDK that is not initialised fails at once with code -1000.
        assertEquals("-1000", new JSONObject(cb.fail).getString("code"));
    }

    @Test
    public void firebaseExceptionCodes() throws Exception {
        // The mapper is private and static, so it is reached through reflection and invoked with a
        // null receiver.
        Method m = HandonFirebase.class.getDeclaredMethod("getErrorInfoFromFirebaseException", Exception.class);
        m.setAccessible(true);
        JSONObject auth = new JSONObject((String) m.invoke(null, new FirebaseAuthException("ERROR_X", "bad")));
        assertEquals("-1002", auth.getString("code"));
        // A FirebaseAuthException maps to code -1002, with its error code as the subcode and its
        // message as msg.
        assertEquals("ERROR_X", auth.getString("subcode"));
        assertEquals("bad", auth.getString("msg"));
        JSONObject base = new JSONObject((String) m.invoke(null, new FirebaseException("net")));
        assertEquals("-1002", base.getString("code"));
        // A plain FirebaseException also maps to -1002, but with subcode 0; any other exception
        // maps to -999.
        assertEquals("0", base.getString("subcode"));
        assertEquals("-999", new JSONObject((String) m.invoke(null, new IllegalStateException("x"))).getString("code"));
    }
}
