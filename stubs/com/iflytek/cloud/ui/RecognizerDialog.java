/* Stand-in for the iFlytek speech SDK (not served): the dictation dialog, which the app declares only. */
package com.iflytek.cloud.ui;

public class RecognizerDialog {
}
