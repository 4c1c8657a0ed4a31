/*
 * Static helpers let the Cocos2d-x JavaScript side reach Android. They forward login keys and
 * replay-video requests to VideoMgr, and they store a JavaScript callback name that is later
 * called back on the GL thread. They also switch screen orientation on the UI thread, read
 * manifest meta-data, and return the stored scheme string. All state lives in static fields, so it
 * is shared by every caller in the process.
 */
package com.melvolin;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.bradanex.livevideo.VideoMgr;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class Until {

    private static final String TAG = "Until";
    private static String playvideocall;
    private static String logincall;
    private static String preparedcall;
    private static String stopcall;
    private static String moveActioncall;
    public static String scheme;
    public static void setMoveActioncall(int type, int width, final int height){
    }

    public static void setLogincall(String authKey,String appId){
        VideoMgr.initKey(authKey,appId);
    }

    public static void setReplyVideoCall(String url, String code, String tip, int rotate){
        Log.d(TAG, "setReplyVideoCall: "+code+tip);
        VideoMgr.replyVideo(url, code, tip,rotate);
    }
    public static void replyVieoStop(){
        VideoMgr.replyVideoStop();
    }
    private static String changeRotate;
    public static void setChangeRotate(int angle){
    }
    public static void setPlayvideocall(String url,int rotate,int gametype) {
        Log.i(TAG, "获取到的URL===="+url+",rotate="+rotate+",gametype="+gametype);
    }
    public static void androidLog(String msg){
        Log.i(TAG,msg);
    }

    public static void setStopcall() {
        Log.i(TAG,"停止视频走没走");
    }


    /**
     * Only stores the callback name; notifyPreparedcall uses it, so this must run first, or
     * notifications are silently dropped.
     */
    public static void setPreparedcall(String preparedcall) {
        Until.preparedcall = preparedcall;
    }
    /**
     * Builds a JavaScript call from the stored name with a fixed argument of 2, so a stored name
     * cb becomes "cb(2)". Does nothing while no name has been set.
     */
    public static void notifyPreparedcall() {
       if(preparedcall != null) {
           final String func = preparedcall + "("+ 2 +")";
           Log.i(TAG, "func==" + func);
           // The script is evaluated through Cocos2dxHelper.runOnGLThread rather than on the
           // caller's thread.
           Cocos2dxHelper.runOnGLThread(new Runnable() {
               @Override
               public void run() {
                   Cocos2dxJavascriptJavaBridge.evalString(func);
               }
           });
       }
    }

    public static void setRequestedOrientation(final boolean landscape){
        Log.d("landscapse",landscape+"");
        final Activity activity = Cocos2dxHelper.getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The change is posted to the UI thread.
                activity.setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });
    }
    /**
     * Looks up the app's own manifest meta-data and turns the value into text with String.valueOf,
     * so an integer entry 5 comes back as "5". Returns an empty string when there is no meta-data
     * bundle, no such key, or the package lookup throws NameNotFoundException.
     */
    public static String metaDataByApplication(String metaName){
        try {
            Activity activity = Cocos2dxHelper.getActivity();
            ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(
                    activity.getPackageName(),
                    PackageManager.GET_META_DATA);

            if (appInfo != null && appInfo.metaData != null){
                Object value = appInfo.metaData.get(metaName);
                if(value != null){
                    return String.valueOf(value);
                }

            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return "";
    }

    /**
     * Returns an empty string instead of null while the public scheme field is unset.
     */
    public static String GetParamsByScheme() {
        Log.d("GetParamsByScheme", "GetParamsByScheme");
        if(scheme != null)
        {
            return scheme;
        }
        return "";
    }
}
