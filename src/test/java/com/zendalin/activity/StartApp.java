/*
 * Walks the app from its launcher and prints screens instead of asserting anything. follow builds
 * whatever screen the current one last started, idles the main looper, and prints the new screen's
 * view tree. print walks that tree depth first, writing one line per visible leaf or identified
 * container. The guide and login steps only run when the screen reached is of the matching type,
 * so the output shows where the flow stopped.
 */
package com.zendalin.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stub.backend.StubServer;

/**
 * The start: runs the stub back end and the app's launcher activity in Robolectric and prints what each
 * screen holds. On a clean run the launcher opens the guide; its last page's button opens the login
 * screen. With -Dstart.user and -Dstart.password it then logs in and prints the main screen.
 * Run: mvn -B -q test -Dtest=StartApp [-Dstart.user=test01 -Dstart.password=123456]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // host() starts the stub server and sets up the storage and flags that the guide's page
        // activities need. The account printed is the stub's fixed one.
        StubServer server = StartTesting.host();
        System.out.println("stub back end at " + server.getAddress() + " (account " + StubServer.USER + " / " + StubServer.PASSWORD + ")");
        // The launcher is LoginActivity. follow returns the guide if one was started, otherwise
        // the login screen itself.
        Activity screen = follow(Robolectric.buildActivity(LoginActivity.class).setup().get());
        if (screen instanceof GuidePageActivity) {
            // The guide's pages are child activities held by its manager. "D" names the last one,
            // which carries the start button.
            View start = ((GuidePageActivity) screen).manager.getActivity("D").findViewById(R.id.showguideimage_button);
            System.out.println("-- tap the last guide page's start button");
            start.performClick();
            // The button lives on the page activity, so the started login intent is read from that
            // page, not from the guide.
            screen = follow(((GuidePageActivity) screen).manager.getActivity("D"));
        }
        String user = System.getProperty("start.user"), password = System.getProperty("start.password");
        // Login only runs when a user property is given and the flow has reached the login screen.
        // A missing password is typed as empty.
        if (screen instanceof LoginActivity && user != null) {
            System.out.println("-- log in as " + user);
            StartTesting.typeAndLogin((LoginActivity) screen, user, password == null ? "" : password);
            // A refused login starts no screen, so the latest toast, if any, is printed to show
            // what happened.
            if (ShadowToast.getTextOfLatestToast() != null) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            // Prints the main screen if the login started one, otherwise the login screen again.
            follow(screen);
        }
    }

    /** Starts the activity the given one opened, if any, prints it and returns it. */
    private static Activity follow(Activity from) {
        // getNextStartedActivity pops the intent, so a second follow on the same screen finds
        // nothing and prints that screen again.
        Intent next = shadowOf(from).getNextStartedActivity();
        Activity screen = from;
        // Intents without a component, such as implicit ones, are not built, and the current
        // screen is printed instead.
        if (next != null && next.getComponent() != null) {
            try {
                // The class named in the intent is loaded and narrowed to Activity so Robolectric
                // can build it.
                Class<? extends Activity> c = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                screen = Robolectric.buildActivity(c, next).setup().get();
                // The idle lets work posted during setup run before the tree is printed.
                ShadowLooper.idleMainLooper();
            } catch (ClassNotFoundException e) {
                // A component naming a class missing from the classpath stops the run.
                throw new IllegalStateException(e);
            }
        }
        System.out.println("== " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView(), "");
        return screen;
    }

    /** Prints the visible views: type, id, and text, hint, state or loaded address. */
    private static void print(View v, String indent) {
        // A hidden view is skipped together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        StringBuilder sb = new StringBuilder(indent).append(v.getClass().getSimpleName());
        // Only views with a positive ID get a resource name. The lookup may throw, and then the
        // name is just left off.
        if (v.getId() > 0) {
            try {
                sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException ignored) {
            }
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // Text is printed in quotes, except that an EditText whose input type is exactly 129
            // prints six asterisks instead.
            if (t.getText().length() > 0) sb.append(" \"").append(v instanceof EditText && t.getInputType() == 129 ? "******" : t.getText()).append('"');
            // The hint is printed only while the field is empty, matching what the screen shows.
            if (t.getHint() != null && t.getText().length() == 0) sb.append(" hint=\"").append(t.getHint()).append('"');
            if (t.getError() != null) sb.append(" error=\"").append(t.getError()).append('"');
            if (v instanceof CheckBox) sb.append(((CheckBox) v).isChecked() ? " [x]" : " [ ]");
        } else if (v instanceof ImageView && v.getContentDescription() != null) {
            sb.append(" \"").append(v.getContentDescription()).append('"');
        } else if (v instanceof WebView) {
            sb.append(" url=").append(shadowOf((WebView) v).getLastLoadedUrl());
        }
        // A WebView is a ViewGroup but counts as a leaf, so its inner children are not walked.
        boolean leaf = !(v instanceof ViewGroup) || v instanceof WebView;
        // Containers print only when they have an ID, so layouts without one add no line.
        if (leaf || v.getId() > 0) System.out.println(sb);
        if (!leaf) {
            ViewGroup g = (ViewGroup) v;
            // Children indent one step deeper only under a printed container. Under an unprinted
            // one they keep its indent, so the TextViews of a LinearLayout without an ID line up
            // with that layout.
            for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i), leaf || v.getId() > 0 ? indent + "  " : indent);
        }
    }
}
