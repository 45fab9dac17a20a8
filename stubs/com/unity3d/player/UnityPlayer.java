// Stand-in for Unity's UnityPlayer, the game's side of the plug-in: the game's activity and the
// message channel back to its GameObjects. Each message is logged under the tag "Unity" as
// "object.method: message", which is what the example prints and the tests read.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String obj, String method, String msg) {
        Log.i("Unity", obj + "." + method + ": " + msg);
    }
}
