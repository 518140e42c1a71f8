// Replacement for the AgentWeb library's AgentWebUIControllerImplBase (com.just.agentweb is not served):
// the web view's messages as toasts and its choices as a list dialog.
package com.just.agentweb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

public class AgentWebUIControllerImplBase {

    protected final String TAG = getClass().getSimpleName();
    private Activity mActivity;

    void bindActivity(Activity activity) {
        mActivity = activity;
    }

    public void onShowMessage(String message, String from) {
        if (mActivity != null && !TextUtils.isEmpty(message)) {
            Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Lets the user pick one of items; the callback gets the index as Message.what, -1 when cancelled.
     */
    public void onSelectItemsPrompt(WebView view, String url, String[] items, final Handler.Callback callback) {
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(mActivity)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        send(callback, which);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        send(callback, -1);
                    }
                })
                .show();
    }

    private static void send(Handler.Callback callback, int what) {
        Message message = Message.obtain();
        message.what = what;
        callback.handleMessage(message);
    }
}
