/* Stand-in for the iFlytek speech SDK (not served): takes the app's settings ("appid=..."). */
package com.iflytek.cloud;

import android.content.Context;
import android.util.Log;

public class SpeechUtility {
    public static SpeechUtility createUtility(Context context, String params) {
        Log.d("SpeechUtility", "createUtility: " + params);
        return new SpeechUtility();
    }
}
