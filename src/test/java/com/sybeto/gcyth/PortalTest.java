/*
 * Robolectric tests that start CommonActivity or MainActivity against a PortalServer on port
 * 18080, or against no server at all, and check what the app does. They cover the portal page in
 * the web view, a page alert shown as a toast, the back key, the update dialog and its download, a
 * failed update check, the download broadcasts and a deep link. The server field is the only
 * shared state; tearDown stops it. Posted work runs only when a test calls idle(), so each test
 * idles before it asserts.
 */
package com.sybeto.gcyth;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.eldanor.update.DownloaderInfo;
import com.eldanor.update.SimpleUpdateListener;
import com.eldanor.update.UpdateManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import standin.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class PortalTest {

    /**
     * The port here must match the one passed to PortalServer.start in the tests, or the
     * loaded-URL assertion fails.
     */
    private static final String PORTAL = "http://app.example:18080/gcjg_web/gcjg_page/home/loginForAndroid.jsp";
    /**
     * Only the tests that start a server set this field; it stays null in the others.
     */
    private PortalServer server;

    @Before
    public void setUp() {
        // the update check's AsyncTask runs at once; its result arrives with the next idle()
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }

    @After
    public void tearDown() {
        // Three tests never start a server, so without this check tearDown would throw on them.
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Runs every task queued on the main looper, such as dialogs, callbacks and broadcast
     * deliveries. Until this is called, nothing posted from the activity has happened yet.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search in child order that returns the first WebView it meets, or null when the
     * tree has none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        // The instanceof test sits in the loop condition, so a leaf that is not a ViewGroup skips
        // the loop and returns null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = findWebView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void portalPageWithChromeClientControllerAndBackKey() throws Exception {
        server = PortalServer.start(18080);
        // The assertNull below relies on this version name not raising the update dialog, while
        // "2.0" in the next test does raise it.
        server.setVersionName("1.0");
        try (ActivityController<CommonActivity> controller = Robolectric.buildActivity(CommonActivity.class).setup()) {
            // Lets the page load and the update-check result arrive before the assertions run.
            idle();
            WebView webView = findWebView(controller.get().findViewById(R.id.container_framelayout));
            assertEquals(PORTAL, shadowOf(webView).getLastLoadedUrl());
            assertNull(ShadowAlertDialog.getLatestAlertDialog());

            // an alert of the page goes through MiddlewareChromeClient to UIController's toast
            assertTrue(shadowOf(webView).getWebChromeClient() instanceof MiddlewareChromeClient);
            // The receiver does nothing; the test only reads getResult() afterwards to see whether
            // the client confirmed the alert.
            JsResult result = new JsResult(r -> { });
            assertTrue(shadowOf(webView).getWebChromeClient().onJsAlert(webView, PORTAL, "hello", result));
            assertEquals("hello", ShadowToast.getTextOfLatestToast());
            // Index 0 assumes this message is the first UIController log; any earlier log under
            // that tag breaks this assertion.
            assertEquals("message:hello", ShadowLog.getLogsForTag("UIController").get(0).msg);
            assertTrue(result.getResult());

            // With two entries the current page is "?page=2", so the first back press can go back
            // to PORTAL.
            shadowOf(webView).pushEntryToHistory(PORTAL);
            shadowOf(webView).pushEntryToHistory(PORTAL + "?page=2");
            KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
            assertTrue(controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, back));
            assertEquals(PORTAL, webView.getUrl());
            // After the first press the history is at its first entry, so this press must not call
            // goBack; the count staying at 1 proves that.
            controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, back);
            assertEquals(1, shadowOf(webView).getGoBackInvocations());
        }
    }

    @Test
    public void anotherVersionOffersDialogAndDownload() throws Exception {
        server = PortalServer.start(18080);
        server.setVersionName("2.0");
        try (ActivityController<CommonActivity> controller = Robolectric.buildActivity(CommonActivity.class).setup()) {
            idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("1. 视频预览更流畅\n2. 修复已知问题", shadowOf(dialog).getMessage().toString());
            // The click queues the download work, and the idle() after it runs that work before
            // the DownloadManager is inspected.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();

            Context app = RuntimeEnvironment.getApplication();
            ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
            // Exactly one request is expected, so a second click or a second check would fail
            // here.
            assertEquals(1, downloads.getRequestCount());
            ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
            assertEquals("http://app.example:18080/gcjg_web/updateApp/app-release.apk", request.getUri().toString());
            // The title and description are compared with the defaults of a new DownloaderInfo,
            // not with fixed strings.
            assertEquals(new DownloaderInfo().title, request.getTitle().toString());
            assertEquals(new DownloaderInfo().description, request.getDescription().toString());
            // This is the same file path that the install intent in
            // downloadBroadcastsInstallAndOpenDownloads must point to.
            assertTrue(request.getDestination().getPath().endsWith("/download/temp.apk"));
        }
    }

    @Test
    public void unreachableServerReachesCheckFailure() {
        // A one-element array, so the anonymous listener can write to it; it stays 0 if
        // onCheckFailure never runs.
        final int[] failure = {0};
        // No PortalServer is started in this test, so the check URL below cannot be reached.
        try (ActivityController<CommonActivity> controller = Robolectric.buildActivity(CommonActivity.class).setup()) {
            new UpdateManager.Builder(controller.get())
                    .setUpdateListener(new SimpleUpdateListener() {
                        @Override
                        public void onCheckFailure(int code) {
                            failure[0] = code;
                        }
                    })
                    .build()
                    .check("http://app.example:18080/gcjg_web/updateApp/update.html");
            idle();
            assertEquals(UpdateManager.CODE_NETWORK_ERROR, failure[0]);
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
    }

    @Test
    public void downloadBroadcastsInstallAndOpenDownloads() {
        Application app = RuntimeEnvironment.getApplication();
        // The broadcast carries no extras; the test expects the install intent anyway.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        idle();
        // getNextStartedActivity removes the intent it returns, so the call at the end sees only
        // the intent started by the second broadcast.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith("/download/temp.apk"));

        app.sendBroadcast(new Intent(DownloadManager.ACTION_NOTIFICATION_CLICKED));
        idle();
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void mainActivityReadsLink() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("gcyth://portal/open?userName=admin"));
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, link).setup()) {
            // The only check is that setup with this link does not leave the activity finishing.
            assertFalse(controller.get().isFinishing());
        }
    }
}
