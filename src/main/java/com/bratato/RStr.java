/*
 * Holds int fields named after string resources, one per resource name.
 */
package com.bratato;

public class RStr {
    public int app_name;
    public int loading_txt;
    public int runtime_jsons;
    public int sdk_debug;
    public int key_voice;
    public int proj_name;
    public int infoUrl;
}
