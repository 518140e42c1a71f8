// Replacement for the AgentWeb library (com.just.agentweb is not served): a small wrapper over
// android.webkit.WebView with only the builder calls this app makes. The page loads in a real
// WebView; links to other schemes open the app that takes them (a list when several do).
package com.just.agentweb;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.List;

public class AgentWeb {

    private final Activity mActivity;
    private final WebView mWebView;
    private final ProgressBar mIndicator;
    private final AgentWebUIControllerImplBase mUIController;

    private AgentWeb(AgentBuilder builder) {
        mActivity = builder.mActivity;
        mUIController = builder.mUIController != null ? builder.mUIController : new AgentWebUIControllerImplBase();
        mUIController.bindActivity(mActivity);

        FrameLayout frame = new FrameLayout(mActivity);
        mWebView = new WebView(mActivity);
        frame.addView(mWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (builder.mDefaultIndicator) {
            mIndicator = new ProgressBar(mActivity, null, android.R.attr.progressBarStyleHorizontal);
            int height = (int) (3 * mActivity.getResources().getDisplayMetrics().density);
            frame.addView(mIndicator, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.TOP));
        } else {
            mIndicator = null;
        }
        builder.mParent.addView(frame, builder.mLayoutParams);

        WebSettings settings = mWebView.getSettings();
        // Only JavaScript and DOM storage are switched on here. The library's default settings
        // also configure caching, zoom and file access.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        mWebView.setWebViewClient(new DefaultWebViewClient());
        WebChromeClient chromeClient = new DefaultChromeClient();
        if (builder.mMiddlewareChrome != null) {
            builder.mMiddlewareChrome.setNext(chromeClient);
            chromeClient = builder.mMiddlewareChrome;
        }
        mWebView.setWebChromeClient(chromeClient);
    }

    public static AgentBuilder with(Fragment fragment) {
        return new AgentBuilder(fragment.getActivity());
    }

    public AgentWeb go(String url) {
        mWebView.loadUrl(url);
        return this;
    }

    /**
     * Goes back in the page history; false when there is nothing to go back to.
     */
    public boolean back() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    public void onPause() {
        mWebView.onPause();
    }

    public void onResume() {
        mWebView.onResume();
    }

    public void onDestroy() {
        ViewGroup parent = (ViewGroup) mWebView.getParent();
        if (parent != null) {
            parent.removeView(mWebView);
        }
        mWebView.stopLoading();
        mWebView.destroy();
    }

    private boolean openOutside(final Uri uri) {
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return false;
        }
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        PackageManager pm = mActivity.getPackageManager();
        final List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
        if (infos.isEmpty()) {
            mUIController.onShowMessage("No application can open " + uri, "shouldOverrideUrlLoading");
        } else if (infos.size() == 1) {
            mActivity.startActivity(intent);
        } else {
            String[] labels = new String[infos.size()];
            for (int i = 0; i < labels.length; i++) {
                labels[i] = infos.get(i).loadLabel(pm).toString();
            }
            mUIController.onSelectItemsPrompt(mWebView, uri.toString(), labels, new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if (msg.what >= 0 && msg.what < infos.size()) {
                        ResolveInfo info = infos.get(msg.what);
                        intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                        mActivity.startActivity(intent);
                    }
                    return true;
                }
            });
        }
        return true;
    }

    private class DefaultWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return openOutside(request.getUrl());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return openOutside(Uri.parse(url));
        }
    }

    private class DefaultChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (mIndicator != null) {
                mIndicator.setProgress(newProgress);
                mIndicator.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            mUIController.onShowMessage(message, "onJsAlert");
            result.confirm();
            return true;
        }
    }

    public static class AgentBuilder {
        private final Activity mActivity;
        private ViewGroup mParent;
        private ViewGroup.LayoutParams mLayoutParams;
        private boolean mDefaultIndicator;
        private MiddlewareWebChromeBase mMiddlewareChrome;
        private AgentWebUIControllerImplBase mUIController;

        private AgentBuilder(Activity activity) {
            mActivity = activity;
        }

        public AgentBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            mParent = parent;
            mLayoutParams = layoutParams;
            return this;
        }

        public AgentBuilder useDefaultIndicator() {
            mDefaultIndicator = true;
            return this;
        }

        public AgentBuilder useMiddlewareWebChrome(MiddlewareWebChromeBase middleware) {
            mMiddlewareChrome = middleware;
            return this;
        }

        public AgentBuilder setAgentWebUIController(AgentWebUIControllerImplBase controller) {
            mUIController = controller;
            return this;
        }

        public AgentWeb createAgentWeb() {
            return new AgentWeb(this);
        }
    }
}
