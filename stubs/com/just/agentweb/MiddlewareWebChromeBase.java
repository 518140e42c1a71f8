// Replacement for the AgentWeb library's MiddlewareWebChromeBase (com.just.agentweb is not served):
// a WebChromeClient that hands alerts and progress on to the next client AgentWeb joins after it.
package com.just.agentweb;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class MiddlewareWebChromeBase extends WebChromeClient {

    private WebChromeClient mNext;

    void setNext(WebChromeClient next) {
        mNext = next;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        if (mNext != null) {
            return mNext.onJsAlert(view, url, message, result);
        }
        return super.onJsAlert(view, url, message, result);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (mNext != null) {
            mNext.onProgressChanged(view, newProgress);
        } else {
            super.onProgressChanged(view, newProgress);
        }
    }
}
