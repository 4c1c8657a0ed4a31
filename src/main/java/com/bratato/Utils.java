/*
 * Keeps app-wide state in static fields and offers helpers that read it. init must run first: it
 * stores the Activity, sets EGRET_ROOT under the internal files directory and takes the user name,
 * password and query string from the launching link. Most other methods read ACTIVITY. getAppInfo
 * combines package, version, device id, network type, resolution and link credentials into one
 * JSON object. openUrl and openRule keep the newest Browser in _browser so closeWebview can close
 * it, and each Browser's close is reported to the runtime as "onWebviewClosed".
 */
package com.bratato;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.bradanex.applinks.AppLinks;
import com.bradanex.webview.Browser;
import com.melvolin.Until;
import com.orhanobut.logger.Logger;
import com.bratato.runtime.RuntimeMgr;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.regex.Matcher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工具类
 */
public class Utils {

    /** 当前App的Activity */
    public static Activity ACTIVITY = null;

    /** Egret运行时所在目录地址 */
    public static String EGRET_ROOT;

    /** 链接上提取的用户名和密码 */
    public static String APPLINKS_USER_NAME;
    public static String APPLINKS_PWD;

    public static String URL_RUNTIME_JSON = null;
    /**
     * Holds the Browser last created by openUrl or openRule; closeWebview acts only on this one.
     */
    public static Browser _browser = null;

    /**
     * Only stored and returned here; other code sets and reads it.
     */
    private static JSONObject exitAppJSONObject = null;
    public static void setExitAppJSONObject(JSONObject o) { exitAppJSONObject = o; }
    public static JSONObject getExitAppJSONObject() { return exitAppJSONObject; }

    /** 网络状态-NONE-->无网络. */
    public static final int NETWORN_NONE = 0;

    /** 网络状态-WIFI. */
    public static final int NETWORN_WIFI = 1;

    /** 网络状态-2G. */
    public static final int NETWORN_2G = 2;

    /** 网络状态-3G. */
    public static final int NETWORN_3G = 3;

    /** 网络状态-4G. */
    public static final int NETWORN_4G = 4;

    /** 网络状态-移动网络. */
    public static final int NETWORN_MOBILE = 5;

    /**
     * Must be called before any method that reads ACTIVITY, because init is the only place that
     * sets it.
     */
    public static void init(Activity activity){
        ACTIVITY = activity;
        ACTIVITY.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//隐藏状态栏

        //保持屏幕长亮
        ACTIVITY.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //使用 getFilesDir() 返回的内部目录地址
        //目录内的资源不会收到安卓6的权限限制
        File externalDir = new File(ACTIVITY.getFilesDir(), "egret");
        // For example, a files directory of /data/data/pkg/files gives /data/data/pkg/files/egret;
        // nothing here creates that directory.
        EGRET_ROOT = externalDir.getAbsolutePath();

        // Runs after ACTIVITY is assigned because AppLinks is built from it.
        handleAppLink();
    }

    /**
     * 处理应用内链
     */
    public static void handleAppLink() {
        AppLinks links = new AppLinks(Utils.ACTIVITY);
        String u = links.queryParameter("u");
        String p = links.queryParameter("p");
        // 不在日志中输出密码
        Log.e(Utils.getTag(), u + "    " + (p != null ? "***" : null));

        // The credentials are stored only when both "u" and "p" are present; otherwise the earlier
        // values (null on first launch) remain.
        if (u != null && p != null) {
            Utils.APPLINKS_USER_NAME = links.queryParameter("u");
            Utils.APPLINKS_PWD = links.queryParameter("p");
        }
        // Until.scheme is overwritten only by a non-null query string, so a launch without one
        // keeps the earlier value.
        if (links.queryString != null) {
            Until.scheme = links.queryString;
        }

        Log.e(Utils.getTag(), "====+++++=====");
    }

    /**
     * 获取Tag
     */
    public static String getTag(){
        // A fixed tag shared by the log calls in this class and in VoiceMgr.
        return "statt";
    }

    /**
     * 获取xml中的string值
     */
    public static String getString(int id) {
        return Utils.ACTIVITY.getString(id);
    }
    //把url转String数组
    public static String[] getRuntimeJsonUrls (){
        // The setting lists the addresses, separated by commas.
        String resources = Utils.getString(R.string.runtime_jsons);

        // Example: " a.json, ,b.json" splits into three pieces, and trimming gives "a.json", ""
        // and "b.json", so n is 2. An empty setting yields one empty piece and a result of length
        // 0.
        String[] results = resources.split(",");
        int n = 0;
        for(int i=0;i<results.length;i++){
            String str = results[i];
            if(str != null){
                results[i] = results[i].trim();
                if(!results[i].equals("")){
                    n++;
                }
            }
        }

        // Sized by the first pass so the second pass fills exactly n slots, keeping the original
        // order.
        String[] urls =  new String[n];

        int j=0;
        for(int i=0;i<results.length;i++){

            if(results[i] == null || results[i].equals("")){
                continue;
            }
            else {
                urls[j] = results[i];
                j++;
            }
        }

        Log.e(Utils.getTag(), "results=====>" + urls.toString());
        return urls;
    }

    /**
     * 设备名称
     */
    public static String getDeviceName() {
        return android.os.Build.MODEL;
    }
    /**
     * 设备系统版本
     */
    public static String getOsVersion() {
        return "Android " + android.os.Build.VERSION.RELEASE;
    }
    /**
     * 获取app信息
     */
    public static JSONObject getAppInfo() throws JSONException {
        // netType comes from getNetworkState; deviceId and the link credentials may be null.
        JSONObject appInfo = new JSONObject();
        appInfo.put("packageName", getPackageName());
        appInfo.put("versionName", getAppVersionName());
        appInfo.put("versionCode", getAppVersionCode());
        appInfo.put("deviceId", getDeviceId());
        appInfo.put("sdkDebug", getSdkDebug());
        appInfo.put("device", getDeviceName());
        appInfo.put("netType", getNetworkState(Utils.ACTIVITY));
        appInfo.put("resolution", getResolution());
        appInfo.put("appLinks_u", Utils.APPLINKS_USER_NAME);
        appInfo.put("appLinks_p", Utils.APPLINKS_PWD);
        appInfo.put("osVersion", getOsVersion());
        // 日志中不输出密码
        JSONObject logInfo = new JSONObject(appInfo.toString());
        logInfo.remove("appLinks_p");
        Log.e(getTag(), logInfo.toString());

        return appInfo;
    }

    /**
     * 获取包名
     */
    public static String getPackageName() {
        // Returns null when the package lookup throws NameNotFoundException.
        try {
            PackageManager pm = Utils.ACTIVITY.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(Utils.ACTIVITY.getPackageName(), PackageManager.GET_META_DATA);
            return appInfo.packageName;
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * 获取应用版本名称
     */
    public static String getAppVersionName() {
        // Three outcomes: null when no PackageInfo is available, "" when versionName is null or
        // empty, and otherwise the name itself.
        PackageInfo packageInfo = getPackageInfo();
        if (null != packageInfo) {
            String versionName = packageInfo.versionName;
            if (null != versionName && versionName.length() > 0) {
                return versionName;
            }
        } else {
            return null;
        }
        return "";
    }
    /**
     * 获取应用版本号
     */
    public static int getAppVersionCode() {
        PackageInfo info = getPackageInfo();
        // Gives 0 when package info could not be read.
        return null == info ? 0 : info.versionCode;
    }
    /**
     * 获取应用信息
     */
    public static PackageInfo getPackageInfo() {
        // Any exception is printed and turned into null, which getAppVersionName and
        // getAppVersionCode then handle.
        try {
            PackageManager packageManager = Utils.ACTIVITY.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(Utils.ACTIVITY.getPackageName(), 0);
            return packageInfo;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * 网页关闭后执行
     */
    public static void doBrowserClosed(String URL){
        // Sends {"url": URL} to the runtime as "onWebviewClosed"; exceptions are printed and not
        // rethrown.
        try {
            JSONObject event = new JSONObject();
            event.put("url", URL);
            RuntimeMgr.getInstance().notify("onWebviewClosed", event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 打开url内容
     */
    public static void openUrl(String url, int icon) {
        try {
            // Each call replaces _browser, and the override passes the closed URL to
            // doBrowserClosed.
            _browser = new Browser(Utils.ACTIVITY){
                @Override
                public void onClose(String url) {
                    Utils.doBrowserClosed(url);
                }
            };
            _browser.open(url, icon);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openRule(String url, int icon, JSONObject data) {

        Log.d("ANDROID_DEBUG", "testing open rule start ......");

        AssetManager am = Utils.ACTIVITY.getResources().getAssets();
        try {
            // Reads the asset under "resource/" in a single read, sizing the buffer from
            // available().
            InputStream inputStream = am.open("resource/" + url);
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            // Decodes the bytes with the platform default charset.
            String str =  new String(buffer);
            // Each key is used as a regular expression and each value as literal text. Keys are
            // applied in iteration order, so a later key can match text inserted by an earlier one.
            Iterator it = data.keys();
            // Matcher.quoteReplacement makes $ and \ in a value literal. For example, key "NAME"
            // with value "$5" turns each NAME into the text "$5" and not into a group reference.
            while (it.hasNext()) {
                String key = (String) it.next(); // get key
                String value = data.getString(key);
                if (value instanceof String) {
                    str = str.replaceAll(key,Matcher.quoteReplacement(value));
                }
            }

            // This Browser is given the processed text through openRule, not a URL.
            _browser = new Browser(Utils.ACTIVITY){
                @Override
                public void onClose(String url) {
                    Utils.doBrowserClosed(url);
                }
            };
            _browser.openRule(str, icon);

        } catch (IOException e) {
            // On a read failure the asset name is logged and no Browser is created.
            Log.e("ANDROID_ERROR", url, e);
        }
        catch (JSONException e) {
            Log.e("ANDROID_ERROR", "JSONException ", e);
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing if no Browser was ever opened. _browser is not cleared afterwards, so later
     * calls call close on the same object.
     */
    public static void   closeWebview () {
        try {
            Logger.d("in utils closeWebview 1");
            if (_browser != null) {
                Logger.d("in utils closeWebview 2");
                _browser.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取网络状态
     */
    public static int getNetStatus(Context context) {
        // A coarse classifier: a connected Wi-Fi gives NETWORN_WIFI, a connected mobile network
        // gives NETWORN_2G, any other connected type gives NETWORN_3G, and no connection gives
        // NETWORN_NONE.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = cm.getActiveNetworkInfo(); // 当前没有网络的时候也可能返回networkinfo  这时候activeNetInfo.isAvailable()和connected都为false
        if (activeNetInfo != null && activeNetInfo.isAvailable() && activeNetInfo.isConnected()) {
            switch (activeNetInfo.getType()) {
                case
                        ConnectivityManager.TYPE_WIFI:
                    return NETWORN_WIFI;
                case
                        ConnectivityManager.TYPE_MOBILE:
                    return NETWORN_2G;
                default:
                    break;
            }
            return NETWORN_3G;
        }
        return NETWORN_NONE;
    }
    /**
     * 获取网络状态
     */
    //当前没有网络的时候也可能返回networkinfo  这时候activeNetInfo.isAvailable()和connected都为false 还得额外判断两个网络是否为null
    public static int getNetworkState(Context context) {
        // getAppInfo uses this method. Wi-Fi is checked first, so a connected or connecting Wi-Fi
        // wins over mobile.
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager == null) {
            return NETWORN_NONE;
        }
        NetworkInfo activeNetInfo = connManager.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.isAvailable()) {
            NetworkInfo wifiNetinfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifiNetinfo != null) {
                NetworkInfo.State state = wifiNetinfo.getState();
                if (state != null && (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)) {
                    return NETWORN_WIFI;
                }
            }

            NetworkInfo mobileNetInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mobileNetInfo != null) {
                NetworkInfo.State state = mobileNetInfo.getState();
                String subTypeName = mobileNetInfo.getSubtypeName();
                if (state != null && (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)) {
                    // The subtype is read from the active network info. For example,
                    // NETWORK_TYPE_LTE gives NETWORN_4G.
                    switch (activeNetInfo.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            return NETWORN_4G;
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            return NETWORN_2G;
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            return NETWORN_3G;
                        default:
                            // An unlisted subtype falls back on its name. "WCDMA" gives
                            // NETWORN_3G, and any other name gives NETWORN_MOBILE.
                            if (subTypeName.equalsIgnoreCase("TD-SCDMA") || subTypeName.equalsIgnoreCase("WCDMA") || subTypeName.equalsIgnoreCase("CDMA2000")) {
                                return NETWORN_3G;
                            } else {
                                return NETWORN_MOBILE;
                            }
                    }
                }
            }
        } else {
            return NETWORN_NONE;
        }
        // Reached when the active network is available but neither Wi-Fi nor mobile is connected
        // or connecting.
        return NETWORN_NONE;
    }

    /**
     * 图片缩放
     */
    public static Bitmap zoomImage(Bitmap bitmap, double newWidth, double newHeight) {
        // 获取这个图片的宽和高
        float width = bitmap.getWidth();
        // Example: a 200×100 bitmap scaled to 100×100 gets factors 0.5 and 1.0, so the output is
        // 100×100; the last argument true turns on filtering.
        float height = bitmap.getHeight();
        // 创建操作图片用的matrix对象
        Matrix matrix = new Matrix();
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 设置缩放比例
        matrix.postScale(scaleWidth, scaleHeight);
        // 建立新的bitmap，其内容是对原bitmap的缩放后的图
        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, (int) width, (int) height, matrix, true);
        return newBitmap;
    }
    /**
     * 获取设备id
     */
    public static String getDeviceId() {
        // Returns the telephony id when it can be read. Otherwise it hashes several device values
        // with MD5 into 32 uppercase hex characters. Any exception gives null.
        try{
            Context context = Utils.ACTIVITY;
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String tmDevice = null;
            try {
                tmDevice = tm.getDeviceId();
            } catch (SecurityException e) {
                // No phone-state permission, or an Android version that keeps the id: the id is
                // computed below.
            }
            if(null != tmDevice){
                return tmDevice;
            }
            // "35" followed by 13 digits, each the last digit of a build field's length. For
            // example, a MODEL of "Pixel 7" has 7 characters and gives 7.
            String m_szDevIDShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) + (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) + (Build.USER.length() % 10);
            String m_szAndroidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String m_szWLANMAC = wm.getConnectionInfo().getMacAddress();
            BluetoothAdapter m_BluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // A missing Bluetooth adapter leaves null, which the concatenation below writes as the
            // text "null".
            String m_szBTMAC = m_BluetoothAdapter == null ? null : m_BluetoothAdapter.getAddress();
            // tmDevice is always null at this point, because a non-null value returned earlier.
            String m_szLongID = tmDevice + m_szDevIDShort + m_szAndroidID + m_szWLANMAC + m_szBTMAC;
            MessageDigest m = null;
            try {
                m = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();

                Log.e(Utils.getTag(), e.getMessage());

                return  null;
            }
            m.update(m_szLongID.getBytes(), 0, m_szLongID.length());
            // get md5 bytes
            byte p_md5Data[] = m.digest();

            // create a hex string
            String m_szUniqueID = new String();
            for (int i = 0; i < p_md5Data.length; i++) {
                // Masks each byte to the range 0 to 255 and pads single hex digits. For example,
                // byte 0x0A becomes "0a" and then "0A"; 16 bytes give 32 characters.
                int b = (0xFF & p_md5Data[i]);
                // if it is a single digit, make sure it have 0 in front (proper padding)
                if (b <= 0xF)
                    m_szUniqueID += "0";
                // add number to string
                m_szUniqueID += Integer.toHexString(b);
            }
            // hex string to uppercase
            m_szUniqueID = m_szUniqueID.toUpperCase();
            return m_szUniqueID;
        }catch(Exception e){
            return null;
        }
    }

    /**
     * 获取分辨率
     */
    public static String getResolution() {
        // For example, 1080 by 1920 pixels gives "1080*1920".
        DisplayMetrics metrics = Utils.ACTIVITY.getResources().getDisplayMetrics();
        String resolution = metrics.widthPixels + "*" + metrics.heightPixels;
        return resolution;
    }

    /**
     * 是否是sdkdebug模式
     */
    public static boolean getSdkDebug() {
        // Always false.
        return false;
    }
}
