package com.zendalin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;

import cn._273.framework.app.ActivityUtils;
import cn._273.framework.util.Obj;

import com.zendalin.globleData.GlobalData;
import com.zendalin.model.ImagePathModel;
import com.zendalin.model.UploadMessage;
import com.zendalin.thread.DeleteFriendsMessageThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stub.backend.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FriendsCircleTest {

    @Test
    public void theCircleOpensAndAMessageWithAPictureIsPostedAndDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer server = PeopleLogin.logIn(app);
        // As the home page opens the circle.
        ActivityUtils.push(app, FriendsHomeActivity.class, Obj.r("url", "http://m.usedcars.example/friends"));
        FriendsHomeActivity home = Robolectric.buildActivity(FriendsHomeActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("车友圈", home.getTitle().toString());

        File picture = new File(app.getFilesDir(), "car.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ImagePathModel image = new ImagePathModel(0, picture.getPath());
        image.originalPath = picture.getPath();
        ArrayList<ImagePathModel> images = new ArrayList<ImagePathModel>();
        images.add(image);
        FriendAddMessageActivity add = post(new Intent(app, FriendAddMessageActivity.class).putExtra("who", "cyq")
                .putExtra("data", images), "新到一台帕萨特");
        UploadMessage sent = GlobalData.uploadMessageList.get(0);
        List<Map<String, Object>> rows = server.table("friend_message");
        PeopleLogin.await(() -> "friend/1.jpg".equals(rows.get(0).get("images")));
        assertEquals("新到一台帕萨特", rows.get(0).get("text"));
        post(new Intent(app, FriendAddMessageActivity.class), "收一台卡罗拉");

        final Message[] done = new Message[1];
        new DeleteFriendsMessageThread(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                done[0] = Message.obtain(msg);
            }
        }, sent, add).run();
        ShadowLooper.idleMainLooper();
        assertEquals("删除成功", done[0].obj);
        assertTrue(server.select("friend_message", "text", "新到一台帕萨特").isEmpty());

        // a message posted after the delete gets an id of its own
        post(new Intent(app, FriendAddMessageActivity.class), "新到一台速腾");
        Object id = server.select("friend_message", "text", "新到一台速腾").get(0).get("id");
        assertEquals(1, server.select("friend_message", "id", id).size());
    }

    /** Types the text on the add-message screen and publishes it. */
    private static FriendAddMessageActivity post(Intent intent, String text) throws Exception {
        FriendAddMessageActivity add = Robolectric.buildActivity(FriendAddMessageActivity.class, intent).setup().get();
        ((EditText) add.findViewById(R.id.message_content)).setText(text);
        add.findViewById(R.id.title_bar_right_btn).performClick();
        PeopleLogin.await(() -> add.isFinishing());
        return add;
    }
}
