/* Stand-in for the iFlytek speech SDK (not served): called when a recognizer is set up. */
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
