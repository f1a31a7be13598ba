/*
 * Checks that a service promise typed on the edit screen is sent, shown back on the screen, kept
 * in the locally cached user info and written to the stub server's user row. The row's seeded
 * value is saved first and put back in finally, so the stub user keeps its original promise for
 * other tests whatever the assertions do.
 */
package com.zendalin.activity;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import com.zendalin.globleData.GlobalData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import stub.backend.StubServer;

@RunWith(RobolectricTestRunner.class)
public class EditServicePromiseActivityTest {

    @Test
    public void aNewServicePromiseIsSentAndKept() throws Exception {
        StubServer server = PublishTesting.logIn(RuntimeEnvironment.getApplication());
        Map<String, Object> user = server.select("user", "account", StubServer.USER).get(0);
        Object seeded = user.get("service_promise");
        try {
            EditServicePromiseActivity activity = Robolectric.setupActivity(EditServicePromiseActivity.class);
            ((EditText) activity.findViewById(R.id.et_promise)).setText("诚信经营，假一赔十");
            activity.findViewById(R.id.promise_send_btn).performClick();

            PublishTesting.await(() -> "诚信经营，假一赔十".equals(((TextView) activity.findViewById(R.id.promise_txt)).getText().toString()));
            // The locally cached user info must carry the sent text as well as the screen.
            assertEquals("诚信经营，假一赔十", GlobalData.getUserInfo(activity).servicePromise);
            // the user's info, as the next login reads it, answers the new promise
            assertEquals("诚信经营，假一赔十", user.get("service_promise"));
        } finally {
            user.put("service_promise", seeded);
        }
    }
}
