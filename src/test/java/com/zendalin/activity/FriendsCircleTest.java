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
        FriendAddMessageActivity add = Robolectric.buildActivity(FriendAddMessageActivity.class,
                new Intent(app, FriendAddMessageActivity.class).putExtra("who", "cyq").putExtra("data", images)).setup().get();
        ((EditText) add.findViewById(R.id.message_content)).setText("新到一台帕萨特");
        add.findViewById(R.id.title_bar_right_btn).performClick();
        PeopleLogin.await(() -> add.isFinishing());
        List<Map<String, Object>> rows = server.table("friend_message");
        PeopleLogin.await(() -> "friend/1.jpg".equals(rows.get(0).get("images")));
        assertEquals("新到一台帕萨特", rows.get(0).get("text"));

        final Message[] done = new Message[1];
        new DeleteFriendsMessageThread(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                done[0] = Message.obtain(msg);
            }
        }, GlobalData.uploadMessageList.get(0), add).run();
        ShadowLooper.idleMainLooper();
        assertEquals("删除成功", done[0].obj);
        assertTrue(server.table("friend_message").isEmpty());
    }
}
