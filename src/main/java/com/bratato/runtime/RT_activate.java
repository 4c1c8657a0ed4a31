/*
 * Runtime interface "activate": logs a marker, schedules a second log line one second later
 * through CustTimer, and returns null at once without waiting for the timer.
 */
package com.bratato.runtime;

import android.util.Log;

import com.bratato.Utils;

import org.json.JSONObject;

public class RT_activate extends RuntimeIface {
    public RT_activate() {
        name = "activate";
    }

    @Override
    public JSONObject doIface(JSONObject data) throws Exception {
        Log.e(Utils.getTag(), "++++activate++++");

        RuntimeCb cb = new RuntimeCb();
        CustTimer timer = new CustTimer();
        // The override ignores the RuntimeCb it receives and only logs.
        timer.setTimeout(new CustTimerCb(cb) {
                        @Override
                        public void run(RuntimeCb cb) throws Exception {
                            Log.e(Utils.getTag(), "++++activate111++++");
                        }
                    }, 1000);
        return null;
    }
}
