/*
 * Wraps the support-library fingerprint manager. initFingerAuthent must be called with an Activity
 * before checkSuport or execute; while the manager is unset, checkSuport returns false and execute
 * only logs. The manager is static and so shared by every instance, while the callback given at
 * init belongs to each instance and receives execute's results.
 */
package com.weldetec.vebet.finger;

import android.app.Activity;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.util.Log;

/**
 * 指纹识别
 */
public class FingerAuthenticate
{
    private static final String TAG = "FingerAuthenticate";

    private static FingerprintManagerCompat manager;

    private FingerprintManagerCompat.AuthenticationCallback callback = null;

    public FingerAuthenticate() {}

    public boolean initFingerAuthent(Activity activity,
    FingerprintManagerCompat.AuthenticationCallback callback)
    {
        if(activity == null)
        {
            Log.e(TAG,"init FingerAuthenticate fail! because Activity is null");
            return false;
        }
        else
        {
            manager = FingerprintManagerCompat.from(activity);
            this.callback = callback;
            return true;
        }
    }

    public boolean checkSuport() {
        if(manager == null)
        {
            return false;
        }
        // True only when fingerprint hardware exists and at least one fingerprint is enrolled.
        return  manager.isHardwareDetected()&&manager.hasEnrolledFingerprints();
    }

    public void execute() {
        if(manager == null)
        {
            Log.e(TAG,"not init FingerAuthenticate!!");
        }
        else
        {
            // No crypto object, flags 0 and no cancellation signal, so the scan cannot be
            // cancelled from here.
            manager.authenticate(null, 0, null, callback, null);
        }
    }

    /**
     * Each outcome is only logged; nothing is passed back to the caller.
     */
    class FingerAuthenticateCallback extends FingerprintManagerCompat.AuthenticationCallback
    {
        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
            //不可恢复的错误
            Log.e(TAG, "onAuthenticationError: " + errString);
        }

        @Override
        public void onAuthenticationFailed() {
            //验证失败后进入
            Log.d(TAG, "onAuthenticationFailed: 验证失败");
        }

        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
            //验证错误后进入,会告诉你错误原因
            Log.e(TAG, "onAuthenticationHelp: " + helpString);
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
            //验证成功后进入
            Log.e(TAG, "onAuthenticationSucceeded: 验证成功");
        }
    }
}
