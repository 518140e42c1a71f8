/*
 * Reads the data URI the activity was launched with and logs its parts: scheme, host, port, path,
 * query and the userName query parameter. Nothing read from the URI is stored, and no layout is
 * set.
 */
package com.sybeto.gcyth;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.LinearLayout;

import com.just.agentweb.AgentWeb;

import java.util.List;

public class MainActivity extends AppCompatActivity
{
    private static final String TAG = MainActivity.class.getSimpleName();
    private LinearLayout agentWebLayout;
    private AgentWeb mAgentWeb;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        // A launch without data, such as from the launcher, skips all parsing.
        if(uri != null) {
            String uriString = uri.toString();
            Log.e(TAG, "scheme: " + uri);
            String scheme = uri.getScheme();
            Log.e(TAG, "scheme: " + scheme);
            String host = uri.getHost();
            Log.e(TAG, "scheme: " + host);
            // getPort gives -1 when the URI names no explicit port.
            int port = uri.getPort();
            Log.e(TAG, "scheme: " + port);
            String path = uri.getPath();
            Log.e(TAG, "scheme: " + path);
            List<String> pathSegments = uri.getPathSegments();
            String query = uri.getQuery();
            Log.e(TAG, "scheme: " + query);
            // Gives null when userName is absent; for an opaque URI such as mailto:x, this call
            // throws UnsupportedOperationException.
            String queryParameter = uri.getQueryParameter("userName");
            Log.e(TAG, "scheme: " + queryParameter);
        }
    }
}
