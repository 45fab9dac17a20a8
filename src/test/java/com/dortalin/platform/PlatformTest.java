/*
 * Robolectric tests of the SDK's calls to the platform server and of how it formats answers for
 * Unity. Each call posts JSON to a versioned path on the debug host, and the test server keeps the
 * last URL and echoes the call. Other tests cover the background receipt task, HMAC signing with
 * the shared secret, the live host, and the branches of callSDKResult.
 */
package com.dortalin.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dortalin.HandonSDK;
import com.dortalin.SdkTestBase;

import org.json.JSONObject;
import org.junit.Test;

public class PlatformTest extends SdkTestBase {
    /**
     * Each row pairs an SDK method name with the path it must post to; every method takes three
     * Strings: object, method and JSON.
     */
    private static final String[][] CALLS = {
            {"gameLogTrace", "v1/trace"}, {"guestLogin", "v1/players/guest_login"},
            {"linkFirebase", "v1/players/link_firebase"}, {"linkSNS", "v1/players/link_sns"},
            {"getUserBySNS", "v1/players/user_by_sns"}, {"getUserByFuid", "v1/players/user_by_fuid"},
            {"useCoupon", "v1/coupons/use"}, {"userConcurrent", "v1/concurrent"},
            {"receiptValidation", "v2/purchases/receipt_validation"},
            {"checkValidation", "v1/purchases/check_validation"}, {"updateInfo", "v1/players/update_info"},
            {"updatePushInfo", "v1/players/update_push_info"}, {"getReceipt", "v1/purchases/get_receipt"},
            {"loadMaintenance", "v1/admins/under_maintenance"}, {"loadNoticeUrl", "v1/admins/url_list2"}};

    @Test
    public void eachPlatformCallPostsToItsPathAndUnityGetsTheAnswer() throws Exception {
        for (String[] call : CALLS) {
            // The body names its own call, so data.call in the answer proves that this call's
            // reply came back and not another's.
            String cmd = "{\"call\":\"" + call[0] + "\"}";
            String ret = (String) HandonSDK.class.getMethod(call[0], String.class, String.class, String.class)
                    .invoke(sdk, "Obj", call[0], cmd);
            // lastUrl holds host and path without a scheme, so the debug host shows as
            // dev.platform.example:8002.
            assertEquals(call[0], "dev.platform.example:8002/" + call[1], server.lastUrl);
            JSONObject answer = new JSONObject(ret);
            if (call[0].startsWith("link")) {
                // linkFirebase and linkSNS return the state alone
                assertEquals(call[0], 0, answer.getInt("ret_code"));
            } else {
                assertEquals(call[0], call[0], answer.getJSONObject("data").getString("call"));
                // The same data reaches both the return value and the Unity answer for object Obj
                // and that method.
                assertEquals(call[0], call[0], unityJson("Obj", call[0]).getJSONObject("data").getString("call"));
                assertEquals(call[0], 0, retCode("Obj", call[0]));
            }
        }
    }

    @Test
    public void receiptValidationTaskKeepsTheAnswer() throws Exception {
        // Clears any stored response so the loop below waits for this task's own answer.
        HandonPlatformApi.setHttpResponse(null);
        HandonSDK.getPlatform().receipt_validation(new JSONObject("{\"receipt\":\"r\"}"));
        // Polls up to 100 times at 50 ms, about 5 seconds, idling the main looper each time so
        // that results posted to it are delivered.
        for (int i = 0; i < 100 && HandonPlatformApi.getHttpResponse() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The task posts without REQ_DATA, so a server that holds the secret refuses it.
        assertEquals(-1, new JSONObject(HandonPlatformApi.getHttpResponse()).getJSONObject("state").getInt("ret_code"));
    }

    @Test
    public void requestsAreSignedWithTheSecretAndCheckedByTheServer() throws Exception {
        // getHmacEncrypt must give the lowercase hex HMAC-SHA256 of a fixed message under a fixed
        // key.
        assertEquals("f7bc83f430538424b13298e6aa6fb143ef4d59a14946175997479dbc2d1a3cd8",
                HandonPlatformApi.getHmacEncrypt("key", "HmacSHA256", "The quick brown fox jumps over the lazy dog"));
        sdk.guestLogin("Obj", "bad", "not json");
        // A body that is not JSON is refused with ret_code -1.
        assertEquals(-1, retCode("Obj", "bad"));
        HandonPlatformApi.setPlatformServerSecretKey("other-secret", "HmacSHA256");
        // Signing with a secret that the server does not hold gets the request refused.
        sdk.guestLogin("Obj", "wrongKey", "{}");
        assertEquals(-1, retCode("Obj", "wrongKey"));
    }

    @Test
    public void liveServerIsUsedOutsideDebug() throws Exception {
        // The live host's stand-in speaks HTTPS alone
        sdk.initSDK(SECRET, false);
        sdk.getUserByFuid("Obj", "live", "{}");
        // With debug off, the same path goes to platform.example:8002, without the dev. prefix.
        assertEquals("platform.example:8002/v1/players/user_by_fuid", server.lastUrl);
        assertEquals(0, retCode("Obj", "live"));
    }

    @Test
    public void callSDKResultBranchesAndErrorInfo() throws Exception {
        HandonSDK.callSDKResult("O", "p", "PLATFORM", "SUCCESS", "{\"data\":{\"a\":1},\"state\":{\"ret_code\":5},\"x\":2}");
        // A PLATFORM success keeps only data and state; the extra key x is dropped.
        assertEquals("{\"data\":{\"a\":1},\"state\":{\"ret_code\":5}}", unity("O", "p"));
        HandonSDK.callSDKResult("O", "p", "PLATFORM", "SUCCESS", "{\"ret_code\":0}");
        // JSON with neither data nor state gives Unity an empty string.
        assertEquals("", unity("O", "p"));
        HandonSDK.callSDKResult("O", "a", "ADMOB", "error", "{\"info\":\"no ad\"}");
        assertEquals("no ad", unityJson("O", "a").getJSONObject("data").getString("message"));
        // An ADMOB error carries info as data.message with ret_code -1, while cancel answers
        // ret_code 0.
        assertEquals(-1, retCode("O", "a"));
        HandonSDK.callSDKResult("O", "a", "ADMOB", "cancel", "{\"info\":\"closed\"}");
        assertEquals(0, retCode("O", "a"));
        HandonSDK.callSDKResult("O", "a", "ADMOB", "open", "{\"info\":\"player's ad\"}");
        // The apostrophe in info passes through intact.
        assertEquals("player's ad", unityJson("O", "a").getJSONObject("data").getString("message"));
        HandonSDK.callSDKResult("O", "g", "GOOGLE", "FAIL", "");
        assertEquals("{\"state\":{\"ret_code\":0,\"message\":\"SUCCESS\"}}", unity("O", "g"));
        HandonSDK.callSDKResult("O", "g", "GOOGLE", "success", "{\"b\":2}");
        assertEquals(2, unityJson("O", "g").getJSONObject("data").getInt("b"));
        // The GOOGLE status match ignores case, so success with a JSON body answers data and
        // ret_code 0.
        assertEquals(0, retCode("O", "g"));
        HandonSDK.callSDKResult("O", "g", "GOOGLE", "already_in_use", "{}");
        // already_in_use answers ret_code -1.
        assertEquals(-1, retCode("O", "g"));
        HandonSDK.callSDKResult("O", "g", "GOOGLE", "SUCCESS", "not json");
        // A SUCCESS whose body is not JSON gives Unity an empty string.
        assertEquals("", unity("O", "g"));
        JSONObject error = new JSONObject(HandonSDK.getErrorInfo("-1200", "m"));
        assertEquals("-1200", error.getString("code"));
        // getErrorInfo fills in subcode 0 when it is given only a code and a message.
        assertEquals("0", error.getString("subcode"));
        assertEquals("m", error.getString("msg"));
        // A source that is not JSON yields an empty item rather than an exception.
        assertTrue(HandonSDK.getItemFromInfo("oops", "code").isEmpty());
    }
}
