/*
 * Lazily builds one shared PlatformBase under the class lock; currPlatform is checked, but both
 * branches create a plain PlatformBase.
 */
package com.bratato.sdk;

public class PlatformAndroid {
    /**
     * Read only on the first sharePlatform call, so changing it later leaves the cached instance
     * as it is.
     */
    public static String currPlatform = PlatformAndroid.PlatformDrgon;//当前平台

    public static final String PlatformDrgon = "dragon";
    public static final String PlatformYJ = "YJ";

    private static PlatformBase platform = null;

    public static synchronized PlatformBase sharePlatform(){
        if(platform != null){
            return platform;
        }

        if(platform == null){
            if(PlatformDrgon.equalsIgnoreCase(currPlatform)){
                platform = new PlatformBase();
            }else{
                platform = new PlatformBase();
            }
        }
        return platform;
    }
}
