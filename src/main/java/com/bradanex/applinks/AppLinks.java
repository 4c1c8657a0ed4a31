/*
 * Reads the deep-link data of the Intent that started the given Activity once, at construction,
 * and exposes its parts as public fields; queryParameter looks up single values from the same
 * stored Uri.
 */
package com.bradanex.applinks;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class AppLinks
{
    private Activity _appActivity;

    private Uri uri;
    public String host;
    public String path;
    public String queryString;

    public String dataString;
    public String encodedPath;

    public AppLinks(Activity activity)
    {
        Intent intentApplink = activity.getIntent();
        intentApplink.getScheme();
        intentApplink.getAction();

        uri = intentApplink.getData();
        // With no data Uri every field stays null and queryParameter returns null.
        if(uri != null)
        {
            host = uri.getHost();
            path = uri.getPath();

            dataString = intentApplink.getDataString();
            encodedPath = uri.getEncodedPath();
            queryString = uri.getQuery();
        }
    }

   public String queryParameter(String param)
   {
        if(uri == null)
        {
            return null;
        }

        return uri.getQueryParameter(param);
   }
}
