/*
 * Robolectric tests that drive the sell-car form's photo flows from end to end: picking from the
 * album, taking a photo with the in-app camera, and the licence picker that a web page opens
 * through its JS bridge. They also cover the camera's file saving, the failure mark and the send
 * queue. Most tests log in against a StubServer and click through views as a user would. Each
 * started intent is carried into the next activity with shadowOf(...).getNextStartedActivity(),
 * and results go back with receiveResult. Uploads run in the background, so the tests wait with
 * PublishTesting.await before reading the server's image table or the models in
 * PublishSellCarActivity's edit cache.
 */
package com.zendalin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn._273.framework.util.UrlUtils;
import cn._273.framework.webkit.WebActivity;
import cn._273.framework.webkit.WebView;

import com.zendalin.globleData.GlobalData;
import com.zendalin.model.ImagePathModel;
import com.zendalin.model.UploadMessage;
import com.zendalin.thread.UploadMessageManager;
import com.zendalin.util.ImageUtil;
import com.zendalin.widget.HorizontalListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.Map;

import stub.backend.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PhotoUploadTest {

    /** The device's media store, holding the one photo the test puts there. */
    public static class Media extends ContentProvider {
        /**
         * Value of the _data column, so the album sees this path. It is static because Robolectric
         * creates the provider instance itself, which leaves the field as the only way for a test
         * to set it.
         */
        static String photo;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Strips any alias prefix so each column takes its alias as its name: "count(*) AS
            // _count" becomes "_count", and a plain "_data" stays as it is.
            String[] cols = new String[projection.length];
            for (int i = 0; i < cols.length; i++) cols[i] = projection[i].replaceAll(".* AS ", "");
            MatrixCursor c = new MatrixCursor(cols);
            // Thumbnail queries get an empty cursor with the same columns, so no thumbnail is
            // found and only the image query returns a row.
            if (uri.getPath().contains("thumbnails")) return c;
            Object[] row = new Object[cols.length];
            for (int i = 0; i < cols.length; i++) {
                String col = cols[i];
                // One row: the photo path, bucket 7 named Camera, 1 for the count and the modified
                // date, and 11 for any other column.
                row[i] = col.equals("_data") ? photo : col.equals("bucket_id") ? "7" : col.equals("bucket_display_name")
                        ? "Camera" : col.equals("_count") ? 1 : col.equals("date_modified") ? 1 : 11;
            }
            c.addRow(row);
            return c;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void aPhotoChosenFromTheAlbumIsUploaded() throws Exception {
        // Logging in returns the server whose image table the upload writes to.
        StubServer server = PublishTesting.logIn(RuntimeEnvironment.getApplication());
        PublishSellCarActivity form = Robolectric.buildActivity(PublishSellCarActivity.class, new Intent()).setup().get();
        // The photo file must exist and be named in Media before the album queries it.
        Media.photo = PublishTesting.photo(form, "album.jpg");
        // Registers the provider under the media authority that MediaStore content URIs use, so
        // the album's queries land in Media.query.
        Robolectric.buildContentProvider(Media.class).create("media");
        // Row count before the test; the end check expects exactly one more row.
        int uploaded = server.table("image").size();

        // the empty photo strip: 拍照 / 从相册选取
        Gallery strip = (Gallery) form.findViewById(R.id.publish_sell_car_gallery_sigle);
        // Clicking the first cell of the empty strip opens the choice dialog. Item 1 of its list
        // is the album, and item 0 is the camera, which the next test uses.
        strip.performItemClick(strip, 0, 0);
        ListView choices = (ListView) PublishTesting.latestDialog().findViewById(R.id.dialog_list);
        choices.getAdapter().getView(1, null, choices).findViewById(R.id.models_button_list_btn).performClick();

        // The album is built from the intent the form started, so it gets that intent's extras.
        PhotoAlbumActivity album = Robolectric.buildActivity(PhotoAlbumActivity.class,
                shadowOf(form).getNextStartedActivity()).setup().get();
        // the album, the grid and the browse page show no pick box in their title bar (only the preview does)
        assertEquals(View.GONE, album.findViewById(R.id.title_bar_right_imgbtn).getVisibility());
        ListView folders = (ListView) album.findViewById(R.id.listview);
        // One folder, because Media returns a single row.
        assertEquals(1, folders.getAdapter().getCount());
        folders.performItemClick(folders, 0, 0);
        // Kept so that the grid's result can be handed back to the album as the answer to this
        // same request.
        Intent openFolder = shadowOf(album).getNextStartedActivity();
        PhotoGridActivity grid = Robolectric.buildActivity(PhotoGridActivity.class, openFolder).setup().get();
        assertEquals(View.GONE, grid.findViewById(R.id.title_bar_right_imgbtn).getVisibility());
        final GridView photos = (GridView) grid.findViewById(R.id.gridvew);
        // The grid fills its adapter in the background, so the test waits until the one photo is
        // listed.
        PublishTesting.await(() -> photos.getAdapter().getCount() == 1);
        View cell = photos.getAdapter().getView(0, null, photos);
        photos.performItemClick(cell, 0, 0);
        // the picked photo is marked, and the grid's 完成 is on screen
        ImageView mark = (ImageView) cell.findViewById(R.id.img_cover);
        assertTrue(mark.getVisibility() == View.VISIBLE && mark.getDrawable() != null);
        // Checks that the cover mark overlaps the photo when the cell gets at most 300 pixels of
        // height.
        assertOverPhoto(cell, R.id.img_content, R.id.img_cover, 300);
        assertTrue(grid.findViewById(R.id.btn_complete).isShown());
        grid.findViewById(R.id.btn_complete).performClick();
        // Hands the grid's result to the album as the answer to openFolder; the picked photo then
        // shows up in the form's edit cache, which the next lines read.
        shadowOf(album).receiveResult(openFolder, Activity.RESULT_OK, shadowOf(grid).getResultIntent());

        ImagePathModel chosen = PublishSellCarActivity.getEditCacahe().image.get(0);
        assertEquals(Media.photo, chosen.originalPath);
        // file_path is filled only once the upload has answered, so waiting on it waits for the
        // upload.
        PublishTesting.await(() -> chosen.file_path != null && !chosen.file_path.isEmpty());
        // Looks up the server's row by the path the app received; get(0) fails the test if no row
        // matches.
        Map<String, Object> image = server.select("image", "file_path", chosen.file_path).get(0);
        assertEquals("carImage", image.get("kind"));
        // String.valueOf turns a missing size into "null", so only a size of zero fails this
        // check.
        assertFalse(String.valueOf(image.get("size")).equals("0"));
        assertEquals(uploaded + 1, server.table("image").size());

        // the circle's grid: its count and 完成 lie right of 预览, not over it
        PhotoGridActivity circle = Robolectric.buildActivity(PhotoGridActivity.class,
                new Intent(openFolder).putExtra("identity", "cyq")).setup().get();
        int[] preview = new int[2], complete = new int[2];
        circle.findViewById(R.id.grid_photo_buttom_btn_preview).getLocationOnScreen(preview);
        circle.findViewById(R.id.grid_photo_buttom_tv_num).getLocationOnScreen(complete);
        // The count's left edge must be at or beyond the preview button's right edge: with the
        // preview at x 20 and 100 wide, the count must start at x 120 or later.
        assertTrue(complete[0] >= preview[0] + circle.findViewById(R.id.grid_photo_buttom_btn_preview).getWidth());
    }

    @Test
    public void aPhotoTakenWithTheCameraIsUploadedAndMadeTheCover() throws Exception {
        PublishTesting.logIn(RuntimeEnvironment.getApplication());
        PublishSellCarActivity form = Robolectric.buildActivity(PublishSellCarActivity.class, new Intent()).setup().get();
        Gallery empty = (Gallery) form.findViewById(R.id.publish_sell_car_gallery_sigle);
        empty.performItemClick(empty, 0, 0);
        ListView choices = (ListView) PublishTesting.latestDialog().findViewById(R.id.dialog_list);
        // Item 0 of the choice dialog starts the in-app CameraActivity.
        choices.getAdapter().getView(0, null, choices).findViewById(R.id.models_button_list_btn).performClick();
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class,
                shadowOf(form).getNextStartedActivity()).setup().get();
        // no count before a photo is taken
        assertEquals(View.GONE, camera.findViewById(R.id.camera_text_count).getVisibility());
        PublishTesting.takePhoto(camera);
        // 收起 folds the taken photos away, 展开 shows them again
        TextView fold = (TextView) camera.findViewById(R.id.camera_diss_show);
        fold.performClick();
        // Folded, the strip is GONE and the toggle's label switches to the show string; a second
        // click makes the strip VISIBLE again.
        assertEquals(View.GONE, camera.findViewById(R.id.camera_horizontalScrollView).getVisibility());
        assertEquals(camera.getString(R.string.publishsell_publish_camera_show), fold.getText().toString());
        fold.performClick();
        assertEquals(View.VISIBLE, camera.findViewById(R.id.camera_horizontalScrollView).getVisibility());
        camera.findViewById(R.id.camera_bt_done).performClick();

        // the form's strip: the take-photo cell, then the photo, marked once uploaded
        final ImagePathModel taken = PublishSellCarActivity.getEditCacahe().image.get(0);
        // Both conditions are needed: file_path shows the upload has answered, and FINISHED shows
        // the strip's background task has ended, so the adapter holds the final state.
        PublishTesting.await(() -> taken.file_path != null && !taken.file_path.isEmpty()
                && form.dealView.carPhotoThread.getStatus() == AsyncTask.Status.FINISHED);
        HorizontalListView strip = form.dealView.showPhotoView;
        // Position 1, since position 0 is the take-photo cell.
        View uploadedCell = strip.getAdapter().getView(1, null, strip);
        assertShown(uploadedCell, R.id.gallery_item_imageview_success);
        // the uploaded mask covers the photo
        assertOverPhoto(uploadedCell, R.id.gallery_item_imageview_content, R.id.gallery_item_imageview_success_foreground, strip.getHeight());
        // Equal widths mean the mask spans the whole photo across, which the overlap check alone
        // does not test.
        assertEquals(uploadedCell.findViewById(R.id.gallery_item_imageview_content).getWidth(),
                uploadedCell.findViewById(R.id.gallery_item_imageview_success_foreground).getWidth());

        // opened from the strip, the photo is made the cover
        strip.performItemClick(null, 1, 1);
        // Started for a result, so its intent is kept to hand the browse page's result back later.
        ShadowActivity.IntentForResult browse = shadowOf(form).getNextStartedActivityForResult();
        PhotoBrowseActivity page = Robolectric.buildActivity(PhotoBrowseActivity.class, browse.intent).setup().get();
        assertEquals(View.GONE, page.findViewById(R.id.title_bar_right_imgbtn).getVisibility());
        page.findViewById(R.id.dealphoto_cover).performClick();
        // Choosing the cover shows the page's cover badge at once, before the page returns.
        assertEquals(View.VISIBLE, page.findViewById(R.id.image_cover).getVisibility());
        // drawn on, the page shows the drawn photo
        page.findViewById(R.id.dealphoto_draw).performClick();
        DrawPhotoActivity draw = Robolectric.buildActivity(DrawPhotoActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        draw.findViewById(R.id.draw_photo_done).performClick();
        // The image loader's key for the photo's path; the drawn image is looked up under it in
        // the loader's memory cache.
        String drawn = ImageUtil.getImageLoaderPath(taken.imagePath);
        // A bitmap cached under that key shows that the page has loaded the drawn photo.
        PublishTesting.await(() -> !MemoryCacheUtils.findCachedBitmapsForImageUri(drawn,
                ImageLoader.getInstance().getMemoryCache()).isEmpty());
        // The title bar's right button ends the page with a result, which is then delivered to the
        // form against the browse request.
        page.findViewById(R.id.title_bar_right_btn).performClick();
        shadowOf(form).receiveResult(browse.intent, Activity.RESULT_OK, shadowOf(page).getResultIntent());
        // The test waits for the strip's task again before it reads the cover mark.
        PublishTesting.await(() -> form.dealView.carPhotoThread.getStatus() == AsyncTask.Status.FINISHED);
        assertShown(strip.getAdapter().getView(1, null, strip), R.id.gallery_item_imageview_cover);
    }

    @Test
    public void aPhotoThatCannotBeWrittenGivesNoPath() throws Exception {
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        // A small, valid JPEG: a 40 by 30 bitmap compressed at quality 90.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // a plain file where the camera folder should be
        java.io.File folder = new java.io.File(GlobalData.COSTUMCAMERAPATH);
        java.io.File aside = new java.io.File(folder.getPath() + ".aside");
        // An existing camera folder is moved aside first. moved is false when there was no folder
        // or the rename failed, and then nothing is restored.
        boolean moved = folder.exists() && folder.renameTo(aside);
        // createNewFile needs the parent folders. It returns false, failing the test, if the path
        // is still taken.
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile());
        try {
            // With a plain file at the folder path, the save cannot write its photo and returns
            // null instead of a path.
            assertNull(CameraActivity.saveToSDCard(jpeg.toByteArray(), 0));
        } finally {
            // The plain file is removed before the real folder is renamed back, because the rename
            // needs the path to be free.
            folder.delete();
            if (moved) aside.renameTo(folder);
        }
    }

    @Test
    public void twoPhotosTakenWithinOneSecondKeepTwoFiles() throws Exception {
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The two saves run back to back, well within one second, with the same bytes and the same
        // second argument.
        String first = CameraActivity.saveToSDCard(jpeg.toByteArray(), 0);
        String second = CameraActivity.saveToSDCard(jpeg.toByteArray(), 0);
        // Distinct paths, with both files present, show that the second save did not overwrite the
        // first.
        assertFalse(first.equals(second));
        assertTrue(new java.io.File(first).exists() && new java.io.File(second).exists());
    }

    @Test
    public void aPhotoThatFailsToUploadIsMarkedInTheStrip() throws Exception {
        PublishTesting.logIn(RuntimeEnvironment.getApplication());
        PublishSellCarActivity form = Robolectric.buildActivity(PublishSellCarActivity.class, new Intent()).setup().get();
        ImagePathModel gone = new ImagePathModel();
        // A path in the cache folder that is never written, so the upload has no file to read.
        gone.originalPath = new java.io.File(form.getCacheDir(), "removed.jpg").getPath();
        java.util.ArrayList<ImagePathModel> picked = new java.util.ArrayList<ImagePathModel>();
        picked.add(gone);
        // Hands the model to the form as if it were picked from the album, which runs the strip's
        // upload task.
        form.dealView.onResult(picked, CameraActivity.OnCameraResultListener.FROM_PHOTO);
        PublishTesting.await(() -> form.dealView.carPhotoThread.getStatus() == AsyncTask.Status.FINISHED);
        // After the task ends, the model holds status 2 and no file path; TextUtils.isEmpty
        // accepts both null and "".
        assertTrue(gone.status == 2 && android.text.TextUtils.isEmpty(gone.file_path));
        HorizontalListView strip = form.dealView.showPhotoView;
        // Position 1 again, past the take-photo cell.
        View cell = strip.getAdapter().getView(1, null, strip);
        assertShown(cell, R.id.gallery_item_imageview_failure);
        // the mark lies on the photo, within the strip's height
        assertOverPhoto(cell, R.id.gallery_item_imageview_content, R.id.gallery_item_imageview_failure, strip.getHeight());
    }

    /** Lays the cell out in so much height and checks that the mark lies on its photo. */
    private static void assertOverPhoto(View cell, int photo, int mark, int height) {
        // Measures with a width of at most 300 and a height of at most the given value, then lays
        // the cell out at the origin. The child views have real bounds only after this.
        cell.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
        cell.layout(0, 0, cell.getMeasuredWidth(), cell.getMeasuredHeight());
        View p = cell.findViewById(photo), m = cell.findViewById(mark);
        // The photo must have some height, the mark must start above the photo's bottom and end
        // inside the cell: with a photo from 0 to 100 in a 120-high cell, a mark from 80 to 120
        // passes and a mark starting at 100 fails.
        assertTrue(p.getHeight() > 0 && m.getTop() < p.getBottom() && m.getBottom() <= cell.getHeight());
    }

    @Test
    public void theSendQueueShowsHowFarAMessageGot() throws Exception {
        PublishTesting.logIn(RuntimeEnvironment.getApplication());
        ImagePathModel picture = new ImagePathModel();
        picture.originalPath = PublishTesting.photo(RuntimeEnvironment.getApplication(), "queued.jpg");
        java.util.ArrayList<ImagePathModel> pictures = new java.util.ArrayList<ImagePathModel>();
        pictures.add(picture);
        // A message with one picture, put into the failed state at 40 percent.
        UploadMessage message = new UploadMessage(0, pictures, "半途失败的消息");
        message.setUploadState(UploadMessageManager.UPLOAD_STATE_FAILURE);
        message.setProgress(40);
        // The global list is initialised before the message is added to it.
        GlobalData.initWaitSendMessagePhoto(RuntimeEnvironment.getApplication());
        // The queue screen reads this global list; the finally block takes the message out again
        // so later tests do not see it.
        GlobalData.uploadMessageList.add(message);
        try {
            SendPhotosQueueActivity queue = Robolectric.setupActivity(SendPhotosQueueActivity.class);
            ListView rows = (ListView) queue.findViewById(R.id.sendPhotos_list);
            // indexOf finds the row, since the list may hold other messages before this one.
            View row = rows.getAdapter().getView(GlobalData.uploadMessageList.indexOf(message), null, rows);
            assertEquals("发送失败", ((TextView) row.findViewById(R.id.send_photo_item_status)).getText().toString());
            assertEquals(40, ((ProgressBar) row.findViewById(R.id.send_photo_item_progress)).getProgress());
        } finally {
            GlobalData.uploadMessageList.remove(message);
        }
    }

    /**
     * Fails unless the image with this id in the cell is visible and has a drawable.
     */
    private static void assertShown(View cell, int id) {
        ImageView mark = (ImageView) cell.findViewById(id);
        assertEquals(View.VISIBLE, mark.getVisibility());
        assertTrue(mark.getDrawable() != null);
    }

    @Test
    public void aLicencePhotoTakenInThePagesPickerIsUploadedAndHandedBackToThePage() throws Exception {
        StubServer server = PublishTesting.logIn(RuntimeEnvironment.getApplication());
        // Opens the picker the way the page does, through its JS bridge.
        WebActivity page = webPage();
        UploadLicenseImageActivity licence = licencePicker(page);
        // the unsigned car's comment shows only for a page that asks for it
        assertEquals(View.GONE, licence.findViewById(R.id.car_license_plate_comment).getVisibility());

        // the frontal plate's slot: 拍照, answered by the device's camera app
        licence.findViewById(R.id.upload_lice_before_img_add).performClick();
        ListView choices = (ListView) PublishTesting.latestDialog().findViewById(R.id.dialog_list);
        // Item 0 is the camera choice; in this picker it starts the system capture intent instead
        // of CameraActivity.
        choices.getAdapter().getView(0, null, choices).findViewById(R.id.models_button_list_btn).performClick();
        Intent capture = shadowOf(licence).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The app names the output file in EXTRA_OUTPUT; the test writes a 400 by 300 JPEG there
        // itself, as a camera app would.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Counted after the file is written and before the result arrives, so the new row's index
        // equals this count.
        final int uploaded = server.table("image").size();
        // RESULT_OK with no data intent, so the app has only the output file to go on.
        shadowOf(licence).receiveResult(capture, Activity.RESULT_OK, null);
        final View done = licence.findViewById(R.id.upload_lice_before_img_s);
        PublishTesting.await(() -> done.getVisibility() == View.VISIBLE);
        // The row at the old count is the one this upload appended.
        Map<String, Object> image = server.table("image").get(uploaded);
        assertEquals("carImage", image.get("kind"));
        assertFalse(String.valueOf(image.get("size")).equals("0"));

        // 继续: the page's callback gets the slots with the uploaded picture
        licence.findViewById(R.id.btn_continue).performClick();
        // Runs the posted work so that the page's JavaScript callback has been loaded before it is
        // read.
        ShadowLooper.idleMainLooper();
        assertTrue(licence.isFinishing());
        String answer = shadowOf(page.getWebView()).getLastLoadedUrl();
        // The answer is a javascript: URL that calls the page's oninput with 'end'. Its JSON holds
        // a face object, with escaped quotes, and the uploaded path.
        assertTrue(answer, answer.startsWith("javascript:__WEB__.oninput('end',"));
        assertTrue(answer, answer.contains("\\\"face\\\":{") && answer.contains((String) image.get("file_path")));
    }

    @Test
    public void theLicencePickersHeaderOpensTheGuideAtItsSample() throws Exception {
        StartTesting.host();
        UploadLicenseImageActivity licence = licencePicker(webPage());
        licence.findViewById(R.id.car_driver_license_tv).performClick();
        GuidePageActivity guide = Robolectric.buildActivity(GuidePageActivity.class,
                shadowOf(licence).getNextStartedActivity()).setup().get();
        TextView title = (TextView) guide.findViewById(R.id.title_bar_title);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guidiepage_pager);
        assertEquals(guide.getString(R.string.sample_pic_licen), title.getText().toString());
        // The guide opens at page 1, the licence sample, not at its first page.
        assertEquals(1, pager.getCurrentItem());
        // The pager's pages are activities held by the guide's manager; B is the one that shows
        // the sample images.
        Activity sample = guide.manager.getActivity("B");
        assertEquals(View.VISIBLE, sample.findViewById(R.id.showlicen_imageView2).getVisibility());
        assertEquals(View.GONE, sample.findViewById(R.id.showlicen_imageView1).getVisibility());
        // Moving to page 2 switches the title to the full sample's title.
        pager.setCurrentItem(2);
        assertEquals(guide.getString(R.string.sample_pic_all), title.getText().toString());
    }

    /**
     * A WebActivity for the publish page, whose WebView carries the bridge that licencePicker
     * calls.
     */
    private static WebActivity webPage() {
        Application app = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(WebActivity.class, new Intent(app, WebActivity.class)
                .putExtra("url", "http://m.usedcars.example/publish")).setup().get();
    }

    /** The licence photos' picker as the page asks for it through the JS bridge (car273.input). */
    private static UploadLicenseImageActivity licencePicker(WebActivity page) {
        ((WebView.NativeBridge) shadowOf(page.getWebView()).getJavascriptInterface("androidNative"))
                .invoke("input", UrlUtils.encodeURI("UploadLicenseImageActivity|上传牌照|{}|oninput"));
        // The bridge's work is posted to the main looper, so the looper is run before the started
        // intent is read.
        ShadowLooper.idleMainLooper();
        // The picker is built from that intent, so it gets the extras the bridge put in.
        return Robolectric.buildActivity(UploadLicenseImageActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
    }
}
