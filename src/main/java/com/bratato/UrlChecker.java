/*
 * Tries a list of URLs one after another with OkHttp and reports the first that gives any HTTP
 * response, or null when none does. The constructor starts the work at once, so results arrive
 * only through an overridden onConnected, called once on an OkHttp thread, or synchronously for an
 * empty list. After reporting, references are cleared.
 */
package com.bratato;

import android.util.Log;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class UrlChecker {
    /**
     * In seconds, applied only to the connect phase; read and write keep OkHttp's defaults.
     */
    static int CONNECT_TIMEOUT = 2;
    private String[] _webList;
    private int _listIndex = 0;
    private OkHttpClient client;

    public UrlChecker(String[] webList) {
        _webList = webList;
        client = new OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .build();

        checkWebLists();
    }

    private void checkWebLists() {
        // An empty list or every URL failing ends here with a null result.
        if (_listIndex >= _webList.length) {
            onConnected(null);
            release();
        }
        else
            checkUrl(_webList[_listIndex]);
    }

    private void checkUrl(String url) {
        Log.e(Utils.getTag(), "111111--->" + url);
        Request request = new Request.Builder()
                .url(url)
                .build();

        client.newCall(request).enqueue(new Callback() {
            public void onFailure(Call call, IOException e) {
                // A failure moves to the next index and re-enters checkWebLists, so URLs are tried
                // strictly in list order.
                _listIndex ++;
                Log.e(Utils.getTag(), "222222");
                checkWebLists();
            }

            public void onResponse(Call call, Response response) throws IOException {
                // Any response counts as connected, even a non-2xx code; isSuccessful is only
                // logged.
                final String web = _webList[_listIndex];
                Log.e(Utils.getTag(), "333333---->"+response.isSuccessful());
                response.close();
                onConnected(web);
                release();
            }
        });
    }

    private void release() {
        _webList = null;
        _listIndex = 0;
        client = null;
    }

    public void onConnected(String connectedUrl) {

    }
}
