package com.zendalin.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.Flags;
import com.zendalin.improve.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.concurrent.Callable;

import stub.backend.StubServer;

/** The host the start runs on: the stub back end, an SD card with room, and the login screen driven as a user would. */
public final class StartTesting {

    /**
     * Starts the stub back end and gives the device an SD card with 400 MB free. The guide's pages are
     * activities started by a LocalActivityManager, which Robolectric runs once the SDK-sandbox check
     * of activity launches (a flag of Android 15) is off.
     */
    public static StubServer host() throws Exception {
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", Proxy.newProxyInstance(
                StartTesting.class.getClassLoader(), new Class<?>[] { FeatureFlags.class }, (p, m, a) -> false));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        return StubServer.start();
    }

    /** Types user and password on the login screen and presses login; runs the main looper until the answer. */
    public static void typeAndLogin(LoginActivity login, String user, String password) throws Exception {
        ((EditText) login.findViewById(R.id.login_username)).setText(user);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        await(() -> shadowOf(login).peekNextStartedActivity() != null
                || login.findViewById(R.id.login_input_layout).getVisibility() == View.VISIBLE);
    }

    /** Logs the account in from the login screen with the stub's password; returns the screen the login starts. */
    public static Activity loginAs(String user) throws Exception {
        host();
        LoginActivity login = loginScreen();
        typeAndLogin(login, user, StubServer.PASSWORD);
        return started(login);
    }

    /** The login screen, past the first run's guide. */
    public static LoginActivity loginScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        if (shadowOf(login).getNextStartedActivity() == null) return login;
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Logs the stub's user in from the login screen; returns the main screen's intent. */
    public static Intent login() throws Exception {
        LoginActivity login = loginScreen();
        typeAndLogin(login, StubServer.USER, StubServer.PASSWORD);
        return shadowOf(login).getNextStartedActivity();
    }

    /** The main screen, reached from the launcher by logging the stub's user in on its host. */
    public static MainActivity main() throws Exception {
        host();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, login()).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** Follows a page link (car273://app/...) of the main screen's home tab; returns the screen it starts. */
    public static Activity open(MainActivity main, String link) throws Exception {
        WebView web = (WebView) main.getSupportFragmentManager().findFragmentByTag("home").getView()
                .findViewById(R.id.business_webview);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
        return started(main);
    }

    /** The screen that the activity started last, created and shown. */
    @SuppressWarnings("unchecked")
    public static Activity started(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent)
                .setup().get();
    }

    /** Runs the main looper until the condition holds (at most 15 s). */
    public static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 750 && !done.call(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper();
    }
}
