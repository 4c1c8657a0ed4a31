package com.bradanex.voice;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the speech service's JSON results.
 */
public class JsonParser {

    /**
     * Joins the words of one dictation result piece: the first candidate ("cw") of each word ("ws").
     * Text that is not a result gives what was read before the fault.
     */
    public static String parseIatResult(String json) {
        StringBuilder ret = new StringBuilder();
        try {
            JSONArray words = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                ret.append(items.getJSONObject(0).getString("w"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret.toString();
    }

    /**
     * Reads "src" (the words heard) or "dst" (their translation) of a translation result; "" when
     * absent.
     */
    public static String parseTransResult(String json, String key) {
        try {
            return new JSONObject(json).getJSONObject("trans_result").getString(key);
        } catch (JSONException e) {
            return "";
        }
    }
}
