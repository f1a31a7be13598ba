/*
 * Logs in against StubServer before each test and runs the message tasks and the friends-circle
 * delete thread against it. Their callbacks write into the shared result array, and await polls
 * the main looper until the completion flag is set. Each run must clear result[0] first, since
 * await returns as soon as that slot is filled.
 */
package com.zendalin.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zendalin.activity.R;
import com.zendalin.api.ApiRequest;
import com.zendalin.globleData.GlobalData;
import com.zendalin.model.MessageItem;
import com.zendalin.model.UploadMessage;
import com.zendalin.model.ImagePathModel;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import stub.backend.StubServer;

/** The message center's and the friends circle's background tasks against the stub back end. */
@RunWith(RobolectricTestRunner.class)
public class MessageTasksTest {
    private Activity activity;
    private StubServer server;
    /**
     * result[0] holds the success flag and marks completion, result[1] holds the error text and
     * result[2] holds the message list.
     */
    private final Object[] result = new Object[3];

    @Before
    public void logIn() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server = com.zendalin.activity.PeopleLogin.logIn(activity);
    }

    private ArrayList<MessageItem> list(String type, int status) throws Exception {
        // Clears the previous run's flag so that await waits for this task's callback.
        result[0] = null;
        new GetMessageListTask(activity, type, status, (ok, error, msgList) -> {
            result[1] = error;
            result[2] = msgList;
            // The flag is written last because await stops as soon as slot 0 is non-null, and the
            // error and list must already be in place by then.
            result[0] = ok;
        }).execute();
        await();
        // Returns null when the task reported failure; the cast is unchecked.
        return Boolean.TRUE.equals(result[0]) ? (ArrayList<MessageItem>) result[2] : null;
    }

    private void await() throws Exception {
        // Polls for up to 15 s, sleeping 20 ms between rounds and idling the main looper so that
        // posted callbacks run. On timeout it returns quietly with result[0] still null.
        long end = System.currentTimeMillis() + 15000;
        while (result[0] == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void messagesListAndOneMarkedReadStaysReadAndADeletedOneIsGone() throws Exception {
        // Status 0 lists unread messages, 1 read ones and 2 deleted ones. After message 11 is
        // marked read, it leaves the status 0 list and appears under 1, and after the delete, the
        // status 2 list holds one message.
        ArrayList<MessageItem> unread = list("answer_message", 0);
        assertEquals(2, unread.size());
        assertEquals(11, unread.get(0).getId());
        assertEquals(1, list("verify_message", 0).size());

        // Opening message 11's detail marks it read on the server.
        List<NameValuePair> read = new ArrayList<NameValuePair>();
        read.add(new BasicNameValuePair("message_type", "1"));
        read.add(new BasicNameValuePair("id", "11"));
        read.add(new BasicNameValuePair("is_read", "1"));
        // The server answers "1" when the status change is accepted.
        assertEquals("1", ApiRequest.updateMessageStatus(activity, read));
        assertEquals(12, list("answer_message", 0).get(0).getId());
        assertEquals(1, list("answer_message", 0).size());
        ArrayList<MessageItem> haveRead = list("answer_message", 1);
        assertEquals(11, haveRead.get(0).getId());
        assertTrue(haveRead.get(0).isRead());

        ArrayList<MessageItem> rest = list("answer_message", 0);
        result[0] = null;
        // Deletes every message still unread, which at this point is only message 12.
        new DeleteMessageTask(activity, rest, (ok, msgList, error) -> result[0] = ok).execute();
        await();
        assertEquals(Boolean.TRUE, result[0]);
        assertEquals(0, list("answer_message", 0).size());
        assertEquals(1, list("answer_message", 2).size());
    }

    @Test
    public void anUnknownTypeIsRefusedBeforeAnyRequest() throws Exception {
        // An unknown type fails before any request is sent, with the message_type_error text as
        // the error.
        assertEquals(null, list("price_message", 0));
        assertEquals(activity.getString(R.string.message_type_error), result[1]);
    }

    @Test
    public void deletingAFriendsMessageTheServerDoesNotHoldFails() throws Exception {
        UploadMessage message = new UploadMessage(0, new ArrayList<ImagePathModel>(), "新到一台帕萨特");
        GlobalData.uploadMessageList = new ArrayList<UploadMessage>();
        GlobalData.uploadMessageList.add(message);
        final Message[] done = new Message[1];
        // The handler copies the message with Message.obtain, because the looper recycles the
        // original after handleMessage returns.
        new DeleteFriendsMessageThread(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                done[0] = Message.obtain(msg);
            }
        }, message, activity).run();
        ShadowLooper.idleMainLooper();
        assertEquals("删除失败，请重试！", done[0].obj);
        // A non-zero what marks the failure, and obj carries the text shown to the user.
        assertFalse(done[0].what == 0);
    }
}
