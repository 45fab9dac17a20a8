/*
 * Checks startup: initSDK creates all four modules, lifecycle calls run in any order without
 * throwing, initSDK fails without setContext, and the advertising id is filled in by a background
 * lookup.
 */
package com.dortalin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends SdkTestBase {
    @Test
    public void initSdkCreatesTheModulesAndLifecycleRuns() {
        assertTrue(sdk.initSDK(SECRET, true));
        assertNotNull(HandonSDK.getPlatform());
        assertNotNull(HandonSDK.getFirebase());
        assertNotNull(HandonSDK.getAdMob());
        assertNotNull(HandonSDK.getBilling());
        sdk.onResume();
        sdk.onPause();
        sdk.onStop();
        sdk.onStart();
        sdk.onDestroy();
    }

    @Test
    public void initSdkBeforeSetContextFails() throws Exception {
        // The fresh instance has had no setContext call.
        dropSdkInstance();
        assertFalse(HandonSDK.instance().initSDK(SECRET, true));
    }

    @Test
    public void adidIsFoundInTheBackground() throws Exception {
        HandonSDK.setAdid("");
        sdk.initAdid();
        // Polls for up to 100 × 20 ms, about 2 seconds, for the background lookup.
        for (int i = 0; i < 100 && HandonSDK.getAdid().isEmpty(); i++) Thread.sleep(20);
        assertFalse(HandonSDK.getAdid().isEmpty());
    }
}
