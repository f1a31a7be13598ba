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

import stub.backend.StubServer;

@RunWith(RobolectricTestRunner.class)
public class EditServicePromiseActivityTest {

    @Test
    public void aNewServicePromiseIsSentAndKept() throws Exception {
        StubServer server = PublishTesting.logIn(RuntimeEnvironment.getApplication());
        EditServicePromiseActivity activity = Robolectric.setupActivity(EditServicePromiseActivity.class);
        ((EditText) activity.findViewById(R.id.et_promise)).setText("诚信经营，假一赔十");
        activity.findViewById(R.id.promise_send_btn).performClick();

        PublishTesting.await(() -> !server.select("service_promise", "account", StubServer.USER).isEmpty()
                && activity.findViewById(R.id.promise_send_btn).isEnabled());
        assertEquals("诚信经营，假一赔十",
                server.select("service_promise", "account", StubServer.USER).get(0).get("service_promise"));
        assertEquals("诚信经营，假一赔十", ((TextView) activity.findViewById(R.id.promise_txt)).getText().toString());
        assertEquals("诚信经营，假一赔十", GlobalData.getUserInfo(activity).servicePromise);
    }
}
