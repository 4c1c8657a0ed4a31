/* Stand-in for the iFlytek SDK's usage statistics (not served): logs each event it is given. */
package com.iflytek.sunflower;

import android.content.Context;
import android.util.Log;

public class FlowerCollector {
    public static void onEvent(Context context, String eventId) {
        Log.d("FlowerCollector", "onEvent: " + eventId);
    }
}
