/*
 * Shows a web page, taken from the url_key argument, in an AgentWeb view that is built inside an
 * empty FrameLayout once the fragment's view exists. It passes the fragment's resume, pause and
 * view-destroy events on to AgentWeb and lets the back key step back through the page history.
 */
package com.sybeto.gcyth;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.just.agentweb.AgentWeb;

public class AgentWebFragment extends Fragment implements FragmentKeyDown {

    private static final String URL_KEY = "url_key";
    private AgentWeb mAgentWeb;

    public static AgentWebFragment getInstance(Bundle bundle) {
        AgentWebFragment fragment = new AgentWebFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A bare container; the web view is added to it in onViewCreated.
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // the url is put into the arguments after getInstance, so read it only now
        String url = getArguments() == null ? null : getArguments().getString(URL_KEY);
        // AgentWeb fills the container with MATCH_PARENT params and starts loading url at once.
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent((ViewGroup) view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator()
                .useMiddlewareWebChrome(new MiddlewareChromeClient())
                .setAgentWebUIController(new UIController(getActivity()))
                .createAgentWeb()
                .go(url);
    }

    @Override
    public boolean onFragmentKeyDown(int keyCode, KeyEvent event) {
        // True only for the back key, when a web view exists and it went back a page; other keys,
        // or back with no web view, return false and are left to the caller.
        return keyCode == KeyEvent.KEYCODE_BACK && mAgentWeb != null && mAgentWeb.back();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAgentWeb != null) {
            mAgentWeb.onResume();
        }
    }

    @Override
    public void onPause() {
        // The web view is paused before the fragment's own pause, the reverse of onResume, which
        // resumes it afterwards.
        if (mAgentWeb != null) {
            mAgentWeb.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (mAgentWeb != null) {
            // Cleared after destroy, so the key handler and later lifecycle calls skip the
            // destroyed view until onViewCreated builds a new one.
            mAgentWeb.onDestroy();
            mAgentWeb = null;
        }
        super.onDestroyView();
    }
}
