/*
 * Runs a CustTimerCb once after a delay on a Handler tied to the calling thread's Looper, passing
 * it its own stored RuntimeCb and logging any exception it throws.
 */
package com.bratato.runtime;

import android.os.Handler;
import android.util.Log;

import com.bratato.Utils;

// 自定义的timer
public class CustTimer {

    /**
     * Read only when the timer fires, so a later setTimeout on the same instance replaces the
     * callback for runs still pending.
     */
    public CustTimerCb cb;


    public void setTimeout(CustTimerCb cb, int ms) {
        this.cb = cb;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    _doCb();
                } catch (Exception e) {
                    Log.e(Utils.getTag(), e.getMessage());
                }
            }
        }, ms);
    }

    private void _doCb() throws Exception {
        cb.run(cb.cb);
    }
}
