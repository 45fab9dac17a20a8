/*
 * Drives the rewarded-video ad through HandonSDK's static calls and checks, in order, what Unity's
 * object "Ad" receives on each method. events reduces every message to "result:ret_code", and
 * errorCode reads code and subcode from the error info inside the last "On" message. These checks
 * cover loading, showing, a close before the reward, showing with nothing loaded or another unit
 * loaded, moving the callback, and the lifecycle.
 */
package com.dortalin.admob;

import static org.junit.Assert.assertEquals;

import com.dortalin.HandonSDK;
import com.dortalin.SdkTestBase;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class AdMobTest extends SdkTestBase {
    /** Every message on Ad.method as "result:ret_code", in order. */
    private static List<String> events(String method) throws Exception {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (!item.msg.startsWith("Ad." + method + ": ")) continue;
            // The offset skips "Ad.", the method and ": ". For "On" that is 3 + 2 + 2 = 7
            // characters, matching the prefix "Ad.On: ".
            JSONObject jo = new JSONObject(item.msg.substring(method.length() + 5));
            out.add(jo.getJSONObject("data").getString("result") + ":" + jo.getJSONObject("state").getInt("ret_code"));
        }
        return out;
    }

    private static String errorCode() throws Exception {
        // The message field is itself the JSON from getErrorInfo, so it is parsed a second time.
        String msg = unityJson("Ad", "On").getJSONObject("data").getString("message");
        JSONObject error = new JSONObject(msg);
        return error.getString("code") + "/" + error.getString("subcode");
    }

    @Test
    public void initRewardedVideoAd() throws Exception {
        HandonSDK.adMobInitRewardedVideoAd("Ad", "On");
        assertEquals(Arrays.asList("SUCCESS:0"), events("On"));
    }

    @Test
    public void loadRequestWithId() throws Exception {
        HandonSDK.rvAdLoadRequestWithId("Ad", "On", "unit-1");
        // The call answers SUCCESS itself, and then the ad's load event follows as receive on the
        // same method.
        assertEquals(Arrays.asList("SUCCESS:0", "receive:0"), events("On"));
        HandonSDK.rvAdLoadRequestWithId("Ad", "On", "");
        assertEquals(Arrays.asList("SUCCESS:0", "receive:0", "SUCCESS:0", "fail:-1"), events("On"));
        // The empty unit's load fails with AdRequest.ERROR_CODE_INVALID_REQUEST, which selects
        // INVALIDADUNITID and arrives as subcode 1.
        assertEquals(HandonSDK.ERROR_ADMOB_INVALIDADUNITID + "/1", errorCode());
    }

    @Test
    public void showAfterLoad() throws Exception {
        HandonSDK.rvAdLoadRequestWithId("Ad", "On", "unit-1");
        HandonSDK.rvAdShow("Ad", "Show", "unit-1");
        // Show events go to "On", the callback set by the load call, while "Show" only gets the
        // call's own SUCCESS.
        assertEquals(Arrays.asList("SUCCESS:0", "receive:0", "open:0", "start:0", "finish:0"), events("On"));
        assertEquals(Arrays.asList("SUCCESS:0"), events("Show"));
    }

    @Test
    public void closedBeforeRewardIsCancel() throws Exception {
        HandonSDK.rvAdLoadRequestWithId("Ad", "On", "unit-1");
        // The ad closes before rewarding, so mRewarded is still false and the close is reported as
        // cancel.
        RewardedVideoAd.setTestClosedBeforeReward();
        HandonSDK.rvAdShow("Ad", "Show", "unit-1");
        assertEquals(Arrays.asList("SUCCESS:0", "receive:0", "open:0", "start:0", "cancel:0"), events("On"));
        HandonSDK.rvAdLoadRequestWithId("Ad", "On", "unit-1");
        HandonSDK.rvAdShow("Ad", "Show", "unit-1");
        List<String> next = events("On");
        // The first round's five events are skipped. show resets mRewarded, so the second round
        // ends in finish.
        assertEquals(Arrays.asList("SUCCESS:0", "receive:0", "open:0", "start:0", "finish:0"), next.subList(5, next.size()));
    }

    @Test
    public void showWithNothingLoaded() throws Exception {
        HandonSDK.rvAdShow("Ad", "Show", "unit-1");
        // No callback is set yet, so the error has nobody to reach and "Show" holds only SUCCESS.
        assertEquals(Arrays.asList("SUCCESS:0"), events("Show"));
        HandonSDK.adMobInitRewardedVideoAd("Ad", "On");
        HandonSDK.rvAdShow("Ad", "Show", "unit-1");
        assertEquals(Arrays.asList("SUCCESS:0", "error:-1"), events("On"));
        // This error info carries subcode 0.
        assertEquals(HandonSDK.ERROR_ADMOB_NOTLOADEDAD + "/0", errorCode());
        // Loaded for another ad unit.
        HandonSDK.rvAdLoadRequestWithId("Ad", "On", "unit-2");
        HandonSDK.rvAdShow("Ad", "Show", "unit-1");
        // The fifth event after SUCCESS, error, SUCCESS and receive: the loaded unit differs from
        // the shown one, so show reports an error.
        assertEquals("error:-1", events("On").get(4));
    }

    @Test
    public void setResultCallback() throws Exception {
        HandonSDK.rvAdLoadRequestWithId("Ad", "On", "unit-1");
        HandonSDK.rvAdSetResultCallback("Ad", "Cb");
        HandonSDK.rvAdShow("Ad", "Show", "unit-1");
        // Once the callback is moved to "Cb", the show events go there, and "On" keeps only the
        // load's two events.
        assertEquals(Arrays.asList("open:0", "start:0", "finish:0"), events("Cb"));
        assertEquals(2, events("On").size());
    }

    @Test
    public void lifecycle() throws Exception {
        HandonSDK.rvAdLoadRequestWithId("Ad", "On", "unit-1");
        sdk.onPause();
        sdk.onResume();
        HandonSDK.rvAdShow("Ad", "Show", "unit-1");
        // Pause and resume keep the ad loaded, so the show still finishes as the fifth event.
        assertEquals("finish:0", events("On").get(4));
        HandonSDK.rvAdLoadRequestWithId("Ad", "On", "unit-1");
        sdk.onDestroy();
        HandonSDK.rvAdShow("Ad", "Show", "unit-1");
        // After onDestroy the loaded ad is not shown, and show reports error as the eighth event.
        assertEquals(Arrays.asList("SUCCESS:0", "receive:0", "error:-1"), events("On").subList(5, 8));
    }
}
