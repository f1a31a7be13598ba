/*
 * Tests the launcher, guide and login flow against the stub back end. Before each test, setUp
 * calls StartTesting.host, which starts the stub server, gives the device storage and clears the
 * flags the guide pages need. Each test then builds LoginActivity, drives it with StartTesting's
 * helpers, and checks which screen it starts, what GlobalData records, and which errors or toasts
 * appear. Two tests put a version 9.0 row into the stub's app_version table so an update is
 * offered, and clear it in finally whatever the outcome.
 */
package com.zendalin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.zendalin.globleData.GlobalData;
import com.zendalin.improve.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stub.backend.StubServer;

/** The launcher with the first-run guide, and login. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        // This runs before every test because the guide's page activities only start once host()
        // has switched off the SDK-sandbox flags.
        StartTesting.host();
    }

    @Test
    public void firstRunShowsTheGuideWhoseLastPageOpensLoginAndLaterRunsShowLogin() {
        // On a first run the launcher forwards straight to the guide and finishes itself.
        LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent guide = shadowOf(first).getNextStartedActivity();
        assertEquals(GuidePageActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals(GuidePageActivity.ACTION_FROM_START, guide.getAction());
        assertTrue(first.isFinishing());

        GuidePageActivity pages = Robolectric.buildActivity(GuidePageActivity.class, guide).setup().get();
        // The guide holds four pages, and its black title bar is hidden when it is opened from the
        // start.
        assertEquals(4, ((ViewPager) pages.findViewById(R.id.guidiepage_pager)).getAdapter().getCount());
        assertEquals(View.GONE, pages.findViewById(R.id.title_bar_black).getVisibility());
        // The pages are child activities named "C" and "D". The third page hides the start button,
        // while the last page's button opens login.
        android.app.Activity third = pages.manager.getActivity("C"), last = pages.manager.getActivity("D");
        assertEquals(View.GONE, third.findViewById(R.id.showguideimage_button).getVisibility());
        last.findViewById(R.id.showguideimage_button).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(last).getNextStartedActivity().getComponent().getClassName());

        // A second launch within the same test starts nothing and shows the login form, so the
        // guide appears only on the first run.
        LoginActivity later = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNull(shadowOf(later).getNextStartedActivity());
        assertEquals(View.VISIBLE, later.findViewById(R.id.login_input_layout).getVisibility());
    }

    @Test
    public void theStubsUserReachesTheMainScreenAndAutoLoginSkipsTheFormNextTime() throws Exception {
        // loginScreen skips past the guide if this is the first launch in the test.
        LoginActivity login = StartTesting.loginScreen();
        // Auto login is ticked before logging in, which is what lets the next launch skip the
        // form.
        login.findViewById(R.id.login_auto_login_tv).performClick();
        StartTesting.typeAndLogin(login, StubServer.USER, StubServer.PASSWORD);
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The main screen is marked as opened from the form. Below, the relaunch is checked with a
        // default of true, so the extra must be present and false.
        assertTrue(main.getBooleanExtra(MainActivity.EXTRAS_COME_FROM_LOGIN, false));
        // GlobalData now holds the stub user's profile, including this real name, and records the
        // login.
        assertEquals("测试店长", GlobalData.getUserInfo(login).realNAME);
        assertTrue(GlobalData.hasLogin(login));

        // The relaunch must go straight to MainActivity without showing the form.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent direct = shadowOf(again).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), direct.getComponent().getClassName());
        assertFalse(direct.getBooleanExtra(MainActivity.EXTRAS_COME_FROM_LOGIN, true));
    }

    @Test
    public void emptyFieldsAndAWrongPasswordStayOnLoginWithTheCodesMessages() throws Exception {
        LoginActivity login = StartTesting.loginScreen();
        EditText user = (EditText) login.findViewById(R.id.login_username);
        EditText password = (EditText) login.findViewById(R.id.login_password);

        // With both fields empty, the user name field gets the login_error_name error. The idle
        // lets any posted work run first.
        login.findViewById(R.id.login_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(login.getString(R.string.login_error_name), String.valueOf(user.getError()));

        user.setText(StubServer.USER);
        // With a user name but no password, the password field gets the login_error_password
        // error.
        login.findViewById(R.id.login_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(login.getString(R.string.login_error_password), String.valueOf(password.getError()));

        // A wrong password gets the reply's message shown as a toast. Nothing is started and no
        // login is recorded.
        StartTesting.typeAndLogin(login, StubServer.USER, "wrong");
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(GlobalData.hasLogin(login));
    }

    @Test
    public void aNewerVersionIsOfferedAndAfterLaterTheLoginGoesOn() throws Exception {
        StubServer server = offerVersion("新版本说明");
        try {
            LoginActivity login = StartTesting.loginScreen();
            StartTesting.typeAndLogin(login, StubServer.USER, StubServer.PASSWORD);
            // The update dialog holds the login back. Its title carries 9.0, nothing has started,
            // and the user is not yet logged in.
            android.app.AlertDialog notice = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(login.getString(R.string.update_title, "9.0"), String.valueOf(shadowOf(notice).getTitle()));
            assertNull(shadowOf(login).getNextStartedActivity());
            assertFalse(GlobalData.hasLogin(login));
            // The negative button lets the login carry on. The wait only peeks, so the intent
            // stays there for the assertion that pops it.
            notice.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
            StartTesting.await(() -> shadowOf(login).peekNextStartedActivity() != null);
            assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
            assertTrue(GlobalData.hasLogin(login));
        } finally {
            server.table("app_version").clear();
        }
    }

    @Test
    public void aNewerVersionWhoseNoteHoldsABracketIsStillOffered() throws Exception {
        StubServer server = offerVersion("[修复] 登录问题");
        try {
            // The update check is called directly, and a note holding square brackets must still
            // yield an UpdateModel with version 9.0.
            Object update = new com.zendalin.http.LandingHttp().checkUpDate(org.robolectric.RuntimeEnvironment.getApplication());
            assertEquals("9.0", ((com.zendalin.model.UpdateModel) update).getVersion());
        } finally {
            server.table("app_version").clear();
        }
    }

    /** Has the stub server offer version 9.0 with the given note; the caller clears app_version. */
    private static StubServer offerVersion(String note) throws Exception {
        StubServer server = StubServer.start();
        java.util.Map<String, Object> v = new java.util.HashMap<String, Object>();
        v.put("version", "9.0");
        // The download URL is built from the server's own address, so it points at whatever port
        // the stub runs on.
        v.put("url", server.getAddress() + "/download/android.apk");
        v.put("msg", note);
        server.insert("app_version", v);
        return server;
    }
}
