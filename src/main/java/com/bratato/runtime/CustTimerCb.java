/*
 * Holds a RuntimeCb for a delayed task; subclasses override run, which does nothing here.
 */
package com.bratato.runtime;

public class CustTimerCb {
    RuntimeCb cb;

    public CustTimerCb(RuntimeCb cb) {
        this.cb = cb;
    }

    public void run(RuntimeCb cb) throws Exception {

    }
}
