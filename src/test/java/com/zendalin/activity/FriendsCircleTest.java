/*
 * Covers the friends circle. It opens the circle through ActivityUtils.push, posts messages with
 * and without pictures, deletes one with DeleteFriendsMessageThread, hands a camera photo to a new
 * message, and resends a message whose picture failed from the send queue. The tests share state
 * through the stub server's friend_message table, the upload queue in
 * GlobalData.uploadMessageList, and the saved passport, which one test blanks and then restores by
 * logging in again. The post helper drives the add-message screen, and picture builds the
 * one-picture list handed to it.
 */
package com.zendalin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn._273.framework.app.ActivityUtils;
import cn._273.framework.util.Obj;
import cn._273.framework.webkit.WebView;

import com.zendalin.globleData.GlobalData;
import com.zendalin.model.ImagePathModel;
import com.zendalin.model.UploadMessage;
import com.zendalin.thread.DeleteFriendsMessageThread;
import com.zendalin.thread.UploadMessageManager;
import com.zendalin.util.ConfigHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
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

        // The who and data extras give the new message the single 8x8 JPEG made by picture.
        FriendAddMessageActivity add = post(new Intent(app, FriendAddMessageActivity.class).putExtra("who", "cyq")
                .putExtra("data", picture(app, "car.jpg")), "新到一台帕萨特");
        // its upload may finish and leave the send queue at once: the message is taken from the server
        Map<String, Object> row = server.select("friend_message", "text", "新到一台帕萨特").get(0);
        // The delete only needs the server id and text, so the image list is left empty.
        UploadMessage sent = new UploadMessage(Integer.parseInt(String.valueOf(row.get("id"))),
                new ArrayList<ImagePathModel>(), "新到一台帕萨特");
        // Waits until the row's images column holds a stored path such as friend/<digits>.jpg,
        // which means the picture upload is done.
        PeopleLogin.await(() -> String.valueOf(row.get("images")).matches("friend/\\d+\\.jpg"));
        post(new Intent(app, FriendAddMessageActivity.class), "收一台卡罗拉");

        // A one-slot array lets the anonymous handler pass its reply out, and Message.obtain
        // copies the reply because the looper recycles the original after handleMessage returns.
        final Message[] done = new Message[1];
        new DeleteFriendsMessageThread(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                done[0] = Message.obtain(msg);
            }
        }, sent, add).run();
        ShadowLooper.idleMainLooper();
        assertEquals("删除成功", done[0].obj);
        assertTrue(server.select("friend_message", "id", sent.getServerId()).isEmpty());

        // a message posted after the delete gets an id of its own
        post(new Intent(app, FriendAddMessageActivity.class), "新到一台速腾");
        Object id = server.select("friend_message", "text", "新到一台速腾").get(0).get("id");
        assertEquals(1, server.select("friend_message", "id", id).size());
    }

    @Test
    public void aPhotoTakenWithTheCameraIsHandedBackToTheNewMessage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PeopleLogin.logIn(app);
        ActivityUtils.push(app, FriendsHomeActivity.class, Obj.r("url", "http://m.usedcars.example/friends"));
        FriendsHomeActivity home = Robolectric.buildActivity(FriendsHomeActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // the circle's page asks for the new-message screen through the JS bridge
        WebView.NativeBridge bridge = (WebView.NativeBridge) shadowOf(home.getWebView()).getJavascriptInterface("androidNative");
        bridge.invoke("push", "FriendAddMessageActivity");
        ShadowLooper.idleMainLooper();
        FriendAddMessageActivity add = Robolectric.buildActivity(FriendAddMessageActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        GridView pictures = (GridView) add.findViewById(R.id.message_pic_grid);
        // Position 0 of the empty grid is the add cell, which opens a popup whose first button
        // leads to the camera.
        pictures.performItemClick(null, 0, 0);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.popup_btn1).performClick();
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, shadowOf(add).getNextStartedActivity()).setup().get();
        PublishTesting.takePhoto(camera);
        // After the photo, done closes the camera and the file is placed in the grid in front of
        // the add cell.
        camera.findViewById(R.id.camera_bt_done).performClick();

        assertTrue(camera.isFinishing());
        assertEquals(2, pictures.getAdapter().getCount()); // the photo and the add cell
        File taken = new File(((ImagePathModel) pictures.getAdapter().getItem(0)).originalPath);
        assertEquals(GlobalData.COSTUMCAMERAPATH, taken.getParent());
        assertTrue(taken.length() > 0);
        // With a picture present, the publish button is enabled.
        assertTrue(add.findViewById(R.id.title_bar_right_btn).isEnabled());
    }

    @Test
    public void aMessageWhosePictureFailedIsSentAgainFromTheSendQueue() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer server = PeopleLogin.logIn(app);
        ActivityUtils.push(app, FriendsHomeActivity.class, Obj.r("url", "http://m.usedcars.example/friends"));
        ActivityController<FriendsHomeActivity> circle = Robolectric.buildActivity(FriendsHomeActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        FriendsHomeActivity home = circle.get();
        // the page's metas: a right item of its own; the circle adds the send queue's item after it
        ((WebView.NativeBridge) shadowOf(home.getWebView()).getJavascriptInterface("androidNative"))
                .invoke("getMeta", "|||title=车友圈|title=发表|");
        ShadowLooper.idleMainLooper();

        // the login has lapsed when the message is sent: the server refuses its picture
        ConfigHelper.getInstance(app).saveKey("passport", "");
        post(new Intent(app, FriendAddMessageActivity.class).putExtra("who", "cyq")
                .putExtra("data", picture(app, "queued.jpg")), "排队的消息");
        // The new message is the last entry of the upload queue, and it is awaited until its state
        // reaches UPLOAD_STATE_FAILURE.
        final UploadMessage queued = GlobalData.uploadMessageList.get(GlobalData.uploadMessageList.size() - 1);
        PeopleLogin.await(() -> queued.getUploadState() == UploadMessageManager.UPLOAD_STATE_FAILURE);
        // The row exists but its images value is empty: the text went through and the picture did
        // not.
        final Map<String, Object> row = server.select("friend_message", "id", queued.getServerId()).get(0);
        assertEquals("", row.get("images"));

        // back on the circle, its send queue item shows; the queue lists the message as failed
        circle.pause().resume();
        assertEquals(View.VISIBLE, home.item.getVisibility());
        home.item.performClick();
        SendPhotosQueueActivity queue = Robolectric.buildActivity(SendPhotosQueueActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        final ListView list = (ListView) queue.findViewById(R.id.sendPhotos_list);
        // The queue list's rows follow the order of GlobalData.uploadMessageList, so the message's
        // index there is its row position.
        int position = GlobalData.uploadMessageList.indexOf(queued);
        View item = list.getAdapter().getView(position, null, list);
        assertEquals("发送失败", ((TextView) item.findViewById(R.id.send_photo_item_status)).getText().toString());

        // logged in again, the message is sent from the queue and leaves it
        PeopleLogin.logIn(app);
        // The count is taken before the resend so the wait below can tell when the message has
        // left the list.
        final int count = list.getCount();
        list.performItemClick(item, position, position);
        // The row click opens a popup whose first button sends the message again.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.popup_btn1).performClick();
        PeopleLogin.await(() -> list.getCount() < count);
        // The same server row now holds an image path, so the resend uploaded the picture to the
        // existing message.
        assertTrue(String.valueOf(row.get("images")).matches("friend/\\d+\\.jpg"));
        assertFalse(GlobalData.uploadMessageList.contains(queued));
    }

    /** Types the text on the add-message screen and publishes it. */
    private static FriendAddMessageActivity post(Intent intent, String text) throws Exception {
        // The wait uses the screen finishing as the sign that the message was handed off; the
        // activity is returned so a caller can pass it on, as the first test does to the delete
        // thread.
        FriendAddMessageActivity add = Robolectric.buildActivity(FriendAddMessageActivity.class, intent).setup().get();
        ((EditText) add.findViewById(R.id.message_content)).setText(text);
        add.findViewById(R.id.title_bar_right_btn).performClick();
        PeopleLogin.await(() -> add.isFinishing());
        return add;
    }

    /** A small JPEG written under the app's files, as the picker hands it to the new message. */
    private static ArrayList<ImagePathModel> picture(Application app, String name) throws Exception {
        File picture = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // An 8x8 bitmap compressed at quality 90 gives a small but valid JPEG, and
            // try-with-resources closes the stream before the path is used.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Both the model's path and originalPath point at the written file.
        ImagePathModel image = new ImagePathModel(0, picture.getPath());
        image.originalPath = picture.getPath();
        ArrayList<ImagePathModel> images = new ArrayList<ImagePathModel>();
        images.add(image);
        return images;
    }
}
