/*
 * Exercises the feedback screen against the stub server. Text that is too short or only spaces
 * shows the alert line and keeps the screen open. A valid text is sent trimmed, stored with the
 * user's account, and closes the screen with the success toast. A passport overwritten after login
 * makes the server refuse the feedback with its own toast while the screen stays open.
 */
package com.zendalin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.backend.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

    @Test
    public void feedbackIsSentAndItsResultShown() throws Exception {
        StubServer server = ToolsTesting.login(RuntimeEnvironment.getApplication());
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        EditText content = (EditText) feedback.findViewById(R.id.et_feedback);
        // 太短 is refused before any request, so the alert line is visible right after the click
        // without waiting.
        content.setText("太短");
        feedback.findViewById(R.id.feedback_send_btn).performClick();
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.txt_feedback_alter).getVisibility());

        // The surrounding spaces are dropped before sending, as the stored content checked below
        // has none.
        content.setText("  估价结果页面加载很慢  ");
        feedback.findViewById(R.id.feedback_send_btn).performClick();
        ToolsTesting.await(feedback::isFinishing);
        assertTrue(feedback.isFinishing());
        assertEquals(feedback.getString(R.string.feedback_succeed), ShadowToast.getTextOfLatestToast());
        // Read under a lock on the server object; the newest row of the feedback table is the one
        // this send added.
        synchronized (server) {
            assertEquals("估价结果页面加载很慢", server.table("feedback").get(server.table("feedback").size() - 1).get("content"));
            assertEquals(StubServer.USER, server.table("feedback").get(server.table("feedback").size() - 1).get("account"));
        }
    }

    @Test
    public void aFeedbackOfSpacesOnlyIsRefused() throws Exception {
        ToolsTesting.login(RuntimeEnvironment.getApplication());
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.et_feedback)).setText("          ");
        feedback.findViewById(R.id.feedback_send_btn).performClick();
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.txt_feedback_alter).getVisibility());
        assertTrue(!feedback.isFinishing());
    }

    @Test
    public void aRefusedFeedbackKeepsTheScreenWithTheServersMessage() throws Exception {
        ToolsTesting.login(RuntimeEnvironment.getApplication());
        // Overwriting the saved passport after login makes the server answer 请先登录, which shows as
        // a toast.
        com.zendalin.util.ConfigHelper.getInstance(RuntimeEnvironment.getApplication()).saveKey("passport", "expired");
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.et_feedback)).setText("请增加按品牌筛选的功能");
        feedback.findViewById(R.id.feedback_send_btn).performClick();
        ToolsTesting.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertTrue(!feedback.isFinishing());
    }
}
