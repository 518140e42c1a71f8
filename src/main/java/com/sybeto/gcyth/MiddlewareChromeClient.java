/*
 * Logs JavaScript alerts and page progress changes, then passes each to the base class, so the
 * chain's handling is unchanged.
 */
package com.sybeto.gcyth;

import android.util.Log;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.just.agentweb.MiddlewareWebChromeBase;

public class MiddlewareChromeClient extends MiddlewareWebChromeBase {
    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        Log.i("Info","onJsAlert:"+url);
        return super.onJsAlert(view, url, message, result);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // Logs after the base call, and without the progress value.
        Log.i("Info","onProgressChanged:");
    }
}
