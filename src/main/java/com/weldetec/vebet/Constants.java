package com.weldetec.vebet;

import android.content.Context;

public class Constants {
    /** Set by the script's Until.setLogincall, through livevideo.VideoMgr.initKey. */
    public static String AUTH_KEY;
    /** The WeChat app id, used by the login request and by WXEntryActivity. */
    public static String APP_ID;
    /** The game's application context, set when AppActivity is created. */
    public static Context mAppContext;
}
