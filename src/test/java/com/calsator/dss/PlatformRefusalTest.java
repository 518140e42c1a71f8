package com.calsator.dss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.calsator.dss.activity.LoginActivity;
import com.calsator.dss.activity.SplashActivity;
import com.example.dhcommonlib.util.PreferencesHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The platform SDK's refusals as the app's screens meet them. */
public class PlatformRefusalTest extends AppTestBase {

    @Test
    public void loginFromLinkWhoseSdkLoginIsRefusedToastsAndStays() throws Exception {
        // the web check passes; the SDK's login goes to the web port, where the platform refuses it
        Intent link = link("login", "admin123");
        link.setData(Uri.parse(link.getDataString().replace("port=" + server.getSdkPort() + "&",
                "port=" + server.getWebPort() + "&")));
        LoginActivity login = start(LoginActivity.class, link);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("登陆失败", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertNull(nextStarted());
        assertNull(pref("USER_GROUPID"));
    }

    @Test
    public void splashWhoseSavedPasswordTheSdkRefusesOpensLogin() throws Exception {
        PreferencesHelper prefs = PreferencesHelper.getInstance(app);
        prefs.set("ip", "127.0.0.1");
        prefs.set("port", String.valueOf(server.getSdkPort()));
        prefs.set("userName", "admin");
        prefs.set("password", "admin12");
        SplashActivity splash = start(SplashActivity.class, null);
        // after the refused login the splash still waits its delay, then opens the login screen
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return splash.isFinishing();
        });
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(pref("USER_GROUPID"));
    }
}
