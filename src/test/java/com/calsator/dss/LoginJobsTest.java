/*
 * Covers the sign-in paths: the splash screen's automatic login from saved preferences, the
 * settings screen that stores ip and port, and the login and home screens opened by a deep link,
 * including percent-encoded user names and passwords. Success is judged by the group id saved
 * under "USER_GROUPID" and by which activity starts next; failure by the toast text and whether
 * the screen finishes. Each test writes the preferences it needs before starting an activity,
 * because the screens read them when they start. Login runs off the main thread, so the tests wait
 * with await before asserting.
 */
package com.calsator.dss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.text.InputType;
import android.widget.EditText;

import com.calsator.dss.activity.HomeActivity;
import com.calsator.dss.activity.LoginActivity;
import com.calsator.dss.activity.LoginConfigActivity;
import com.calsator.dss.activity.SplashActivity;
import com.calsator.dss.group.GroupHelper;
import com.example.dhcommonlib.util.PreferencesHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class LoginJobsTest extends AppTestBase {

    /**
     * Toast the splash shows when the phone-state permission request is denied.
     */
    private static final String PERMISSION_TOAST = "登录需要读取手机信息，请同意权限申请";

    /**
     * Saves the address of the local server's SDK port and valid admin credentials, so the splash
     * has everything it needs to log in by itself.
     */
    private void saveSettings() {
        PreferencesHelper prefs = PreferencesHelper.getInstance(app);
        prefs.set("ip", "127.0.0.1");
        prefs.set("port", String.valueOf(server.getSdkPort()));
        prefs.set("userName", "admin");
        prefs.set("password", "admin123");
    }

    @Test
    public void splashWithSavedSettingsLogsInAndOpensHomeAfterDelay() throws Exception {
        saveSettings();
        start(SplashActivity.class, null);
        // Login and group loading finish asynchronously, so the test polls until the group id is
        // saved and group loading reports complete.
        await(() -> pref("USER_GROUPID") != null && GroupHelper.getInstance().isIsLoadGroupComplete());
        assertEquals("001", pref("USER_GROUPID"));
        // Nothing has started yet even after login: the splash opens the next screen only after
        // its delay.
        assertNull(nextStarted());
        // Advancing the main looper's clock by 1.5 seconds runs the delayed navigation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void splashWithoutPasswordOpensLogin() {
        saveSettings();
        // With no saved password the splash does not log in and opens the login screen after the
        // same delay.
        PreferencesHelper.getInstance(app).set("password", null);
        start(SplashActivity.class, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void splashWithDeniedPermissionToasts() {
        saveSettings();
        // Because the permission is denied, the splash requests it; the test then answers that
        // request with a denial.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        SplashActivity splash = start(SplashActivity.class, null);
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(PERMISSION_TOAST, ShadowToast.getTextOfLatestToast());
        // No login ran, so no group id was saved.
        assertNull(pref("USER_GROUPID"));
    }

    @Test
    public void loginConfigSavesIpAndPort() {
        LoginConfigActivity config = start(LoginConfigActivity.class, null);
        // Saving with both fields empty is refused.
        config.findViewById(R.id.common_title_save).performClick();
        assertEquals("请填写ip和端口", ShadowToast.getTextOfLatestToast());
        ((EditText) config.findViewById(R.id.ip_edit)).setText("127.0.0.1");
        ((EditText) config.findViewById(R.id.port_edit)).setText("90o0");
        config.findViewById(R.id.common_title_save).performClick();
        assertEquals("设置ip失败", ShadowToast.getTextOfLatestToast());
        ((EditText) config.findViewById(R.id.port_edit)).setText("9000");
        config.findViewById(R.id.common_title_save).performClick();
        // A valid pair is stored as strings and the screen closes itself.
        assertEquals("127.0.0.1", pref("ip"));
        assertEquals("9000", pref("port"));
        assertTrue(config.isFinishing());
    }

    @Test
    public void loginFromLinkOpensHome() throws Exception {
        // A linked login with the right password opens home and saves the group id.
        start(LoginActivity.class, link("login", "admin123"));
        Intent started = awaitStarted();
        assertEquals(HomeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("001", pref("USER_GROUPID"));
    }

    @Test
    public void loginFromLinkWithWrongPasswordToastsAndCloses() throws Exception {
        LoginActivity login = start(LoginActivity.class, link("login", "wrong"));
        // A wrong password shows the failure toast and closes the login screen without starting
        // home.
        await(login::isFinishing);
        assertEquals("登陆失败", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }

    @Test
    public void linksWithReservedCharactersInUserAndPasswordLogIn() throws Exception {
        // Standard URL decoding turns %20 into a space and %23 and %26 into '#' and '&', so the
        // user is "ops team" and the password "ops#1&2"; the '&' inside the password must not be
        // taken as a parameter separator for the login to succeed.
        String query = "?ip=127.0.0.1&port=" + server.getSdkPort() + "&username=ops%20team&password=ops%231%262&webPort="
                + server.getWebPort();
        LoginActivity login = start(LoginActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("dss://login" + query)));
        // Waiting for either the group id or the screen finishing ends early on failure instead of
        // waiting out the timeout.
        await(() -> pref("USER_GROUPID") != null || login.isFinishing());
        assertEquals("001", pref("USER_GROUPID"));

        // Clearing the group id lets the same check prove that the home link logged in again.
        PreferencesHelper.getInstance(app).set("USER_GROUPID", null);
        HomeActivity home = start(HomeActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("dss://home" + query)));
        await(() -> pref("USER_GROUPID") != null || home.isFinishing());
        assertEquals("001", pref("USER_GROUPID"));
    }

    @Test
    public void loginButtonWithEmptyUserToastsAndEyeShowsPassword() {
        LoginActivity login = start(LoginActivity.class, link("login", "admin123"));
        ((EditText) login.findViewById(R.id.user_edit)).setText("");
        login.findViewById(R.id.login_btn).performClick();
        assertEquals("请填写用户名和密码", ShadowToast.getTextOfLatestToast());

        EditText password = login.findViewById(R.id.password_edit);
        // The eye icon toggles visibility: the first click adds the visible-password variation,
        // the second restores plain text-password input.
        login.findViewById(R.id.iv_login_codeview).performClick();
        assertTrue((password.getInputType() & InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) != 0);
        login.findViewById(R.id.iv_login_codeview).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
    }
}
