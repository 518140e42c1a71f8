package com.calsator.dss;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calsator.dss.activity.HomeActivity;
import com.calsator.dss.activity.SplashActivity;
import com.sybeto.gcyth.CommonActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.PlatformServer;
import standin.PortalServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host does, under Robolectric, with the platform and portal stand-ins of
 * stubs/ running, and prints what each screen shows. Run it with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The link reads its ports back from the platform server; the portal listens on the fixed
        // port 18080.
        PlatformServer platform = PlatformServer.start(0, 0);
        PortalServer portal = PortalServer.start(18080);
        try {
            Application app = RuntimeEnvironment.getApplication();
            show(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
            show(CommonActivity.class, new Intent(Intent.ACTION_MAIN));
            // Granted before the home screen opens, not before the first two screens.
            shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
            Uri link = Uri.parse("dss://home?ip=127.0.0.1&port=" + platform.getSdkPort()
                    + "&username=admin&password=admin123&webPort=" + platform.getWebPort());
            show(HomeActivity.class, new Intent(Intent.ACTION_VIEW, link));
        } finally {
            platform.stop();
            portal.stop();
        }
    }

    private void show(Class<? extends Activity> type, Intent intent) throws InterruptedException {
        intent.setClass(RuntimeEnvironment.getApplication(), type);
        // setup() takes the activity through create, start, post-create and resume until it is
        // visible.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        // lets background work, its callbacks and delayed posts (the splash waits 1.5 s) run
        for (int i = 0; i < 30; i++) {
            // Thirty rounds of 100 ms real sleep plus 100 ms of looper time give background
            // threads and queued posts about 3 s each.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        Activity activity = controller.get();
        System.out.println("== " + type.getSimpleName() + (activity.isFinishing() ? " (closed)" : ""));
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.print(texts);
        // The latest toast of the whole run is printed, so a toast from an earlier screen can
        // appear again here.
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  dialog: " + shadowOf(dialog).getMessage());
        }
        // Only an intent with an explicit component is printed, by its short class name.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            System.out.println("  opens: " + next.getComponent().getShortClassName());
        }
        // The activity is torn down before the next show, so screens do not overlap.
        controller.pause().stop().destroy();
    }

    private void collect(View view, StringBuilder out) {
        // A hidden view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // WebView and ListView are view groups too, so they are tested before the ViewGroup
        // branch; a WebView prints its last loaded URL instead of its children.
        if (view instanceof WebView) {
            out.append("  page: ").append(shadowOf((WebView) view).getLastLoadedUrl()).append('\n');
        } else if (view instanceof ListView) {
            ListView list = (ListView) view;
            // Rows are built from the adapter with no recycled view, so every row prints, not only
            // those laid out on screen.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                out.append("  row:");
                collect(list.getAdapter().getView(i, null, list), out);
            }
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty EditText shows its hint; any other TextView, buttons included, shows its
            // text, and empty text prints nothing.
            CharSequence shown = text.getText().length() > 0 || !(view instanceof EditText) ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                out.append("  ").append(shown).append('\n');
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
