/*
 * Base for tests that drive the app's activities against a PlatformServer started fresh for each
 * test. Background AsyncTasks wait on a paused executor and run only inside await(), which also
 * drains the main looper, so each test decides when loads finish. Activities started through
 * start() are recorded and closed after the test, and the GroupHelper singleton is reset so the
 * next test loads its groups again.
 */
package com.calsator.dss;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.calsator.dss.group.GroupHelper;
import com.example.dhcommonlib.util.PreferencesHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.PlatformServer;

/** Runs the app's activities against the platform server stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected PlatformServer server;
    protected Application app;
    private PausedExecutorService executor;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = PlatformServer.start(0, 0);
        app = RuntimeEnvironment.getApplication();
        executor = new PausedExecutorService();
        // From here on every AsyncTask waits in executor until runAll is called.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // GroupHelper is a singleton that outlives the test, so it is pointed at this test's
        // application.
        GroupHelper.getInstance().setContext(app);
    }

    @After
    public void stopAll() {
        for (ActivityController<?> controller : controllers) {
            controller.close();
        }
        // These flags stay in the singleton between tests; restoring them makes the next test load
        // its groups from the start.
        GroupHelper.getInstance().setIsFirstLoadGroup(true);
        GroupHelper.getInstance().setIsLoadGroupComplete(false);
        executor.shutdownNow();
        server.stop();
    }

    protected <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent);
        controllers.add(controller);
        // The controller is recorded before setup, so it is still closed if setup throws.
        return controller.setup().get();
    }

    protected ActivityController<?> controllerOf(Activity activity) {
        for (ActivityController<?> controller : controllers) {
            if (controller.get() == activity) {
                return controller;
            }
        }
        // Null for an activity not started through start().
        return null;
    }

    protected Intent link(String host, String password) {
        // host picks the screen; the address and ports come from this test's server.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("dss://" + host + "?ip=127.0.0.1&port=" + server.getSdkPort()
                + "&username=admin&password=" + password + "&webPort=" + server.getWebPort()));
    }

    protected String pref(String key) {
        return PreferencesHelper.getInstance(app).getString(key);
    }

    /** Runs background tasks and main-thread messages until the condition holds (10 s at most). */
    protected void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // A timeout returns quietly, so callers assert afterwards to get a failure message; each
        // round runs the queued tasks, then the main-thread messages they posted.
        while (!condition.call() && System.currentTimeMillis() < end) {
            executor.runAll();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    protected Intent nextStarted() {
        // Removes the intent it returns, so the next call gives the one after it, or null.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Waits for the next started activity. */
    protected Intent awaitStarted() throws Exception {
        // Only peeks, so the intent is still there for nextStarted to take.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        return nextStarted();
    }

    /** The texts of the rows the list shows. */
    protected static List<String> rows(ListView listView) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; listView.getAdapter() != null && i < listView.getAdapter().getCount(); i++) {
            // Relies on each row having a device_area_text view.
            rows.add(rowText(listView, i).getText().toString());
        }
        return rows;
    }

    protected static TextView rowText(ListView listView, int position) {
        // Builds a new row view on each call rather than reading one that is on screen.
        return listView.getAdapter().getView(position, null, listView).findViewById(R.id.device_area_text);
    }

    protected static void click(ListView listView, int position) {
        // The position is also passed as the item id.
        listView.performItemClick(listView.getAdapter().getView(position, null, listView), position, position);
    }
}
