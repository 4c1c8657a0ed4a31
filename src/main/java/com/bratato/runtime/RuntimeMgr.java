/*
 * Dispatches JSON requests from the game script to registered RuntimeIface objects by name and
 * answers through a script function. callNative moves each request onto the UI thread, and
 * callback parses it and calls the interface either directly or with a RuntimeCb. doRes,
 * _doRes_err and notify then wrap a result, an error or an event in an envelope that toScript
 * evaluates on the GL thread.
 */
package com.bratato.runtime;

import android.util.Log;

import com.bratato.Utils;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

// js runtime iface manager
public class RuntimeMgr {

    // RT Interfaces
    public Map<String, RuntimeIface> map = new HashMap<String, RuntimeIface>();

    private static RuntimeMgr _instance;
    /**
     * Name of the reply function, set by init; null until init runs.
     */
    private String funcName;
    /**
     * Lazily creates the single instance and runs init on it, so funcName is set before any reply
     * is built.
     */
    public static RuntimeMgr getInstance()
    {
        if(_instance == null)
        {
            _instance = new RuntimeMgr();
            _instance.init();
        }
        return _instance;
    }

    public void init()
    {
        funcName = "$rt";  // 作为插件式的接口,wrapper

        Log.d("RTI", "register native function[" + funcName + "]");
    }

    // 注册本地接口
    public void register(RuntimeIface iface)
    {
        // Keyed by the interface's own name, so a later interface with the same name replaces the
        // earlier one.
        map.put(iface.name, iface);
    }

    // The game script's way in, called by reflection. The request is handled on the UI thread,
    // where the interfaces' views and timers live.
    public static void callNative(final String data)
    {
        Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getInstance().callback(data);
            }
        });
    }

    // Hands an envelope to the script as the argument of the function that init names.
    private void toScript(JSONObject json)
    {
        // For example, the envelope {"$key":"k1"} becomes the script text $rt({"$key":"k1"}).
        final String call = funcName + "(" + json.toString() + ")";
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(call);
            }
        });
    }

    //native端实现这个方法,接受从JS传过来的数据
    public void callback( String data)
    {
        Log.d(Utils.getTag(), "RTI callNative--->" + data);
        if(data == null)
        {
            return;
        }

        try {
            // Malformed JSON throws here, and the outer catch answers with an error that carries
            // no $iface or $key.
            JSONObject json = new JSONObject(data);
            if(json == null)
            {
                return;
            }

            // A missing $iface or $key makes getString throw, which also ends in that outer catch.
            String $iface = json.getString("$iface");
            if($iface == null)
            {
                _doRes_err(null, null, "$iface不能为空！");
                return;
            }

            String $key = json.getString("$key");
            if($key == null)
            {
                _doRes_err(null, null, "$key不能为空！");
                return;
            }

            try {
                // From here on, errors, including a missing or non-object $data, are reported
                // under this request's $iface and $key.
                JSONObject $data = json.getJSONObject("$data");
                RuntimeIface iface = map.get($iface);
                if(iface == null)
                {
                    _doRes_err($iface, $key, "未注册【" + $iface + "】RTI接口！");
                }
                else {
                    // In callback mode the interface replies whenever it calls run; the error code
                    // it passes is ignored and only ret is sent.
                    if(iface.isCbMode)
                    {
                        iface.doIface($data, new RuntimeCb() {
                            @Override
                            public void run(String ecode, JSONObject ret) {
                                try {
                                    doRes($iface, $key, ret);
                                }catch (Exception e2) {
                                    Log.e("RTI", "callNative---> e2 " + e2.getMessage());
                                    e2.printStackTrace();
                                    _doRes_err($iface, $key, e2.getMessage());
                                }
                            }
                        });
                    }
                    else{
                        // Direct mode replies at once with whatever was returned, even null.
                        JSONObject ret = iface.doIface($data);
                        doRes($iface, $key, ret);
                    }
                }
            }
            catch (Exception e1) {
                Log.e("RTI", "callNative---> e1 " + e1.getMessage());
                e1.printStackTrace();
                _doRes_err($iface, $key, e1.getMessage());
            }
        }
        catch (Exception e)
        {
            Log.e("RTI", "callNative---> e " + e.getMessage());
            e.printStackTrace();
            _doRes_err(null, null, e.getMessage());
        }
    }

    // 回调通知
    public void doRes(String $iface, String $key, JSONObject $ret) throws Exception
    {
        // Success envelope: $iface and $key are echoed back, with the result as $data.
        JSONObject json = new JSONObject();
        json.put("$iface", $iface);
        json.put("$key", $key);
        json.put("$data", $ret);
        toScript(json);
    }

    /**
     * The error envelope carries $error instead of $data; its own failures are only logged, so it
     * never throws to its callers.
     */
    public void _doRes_err(String $iface, String $key, String err)
    {
        try {
            JSONObject json = new JSONObject();
            json.put("$iface", $iface);
            json.put("$key", $key);
            json.put("$error", err);
            toScript(json);
        } catch (Exception e) {
            Log.e(Utils.getTag(), e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Envelope for events the script did not request: it carries $event and $data, with no $iface
     * or $key.
     */
    public void notify(String event, JSONObject data) {
        try {
            JSONObject json = new JSONObject();
            json.put("$event", event);
            json.put("$data", data);
            toScript(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
