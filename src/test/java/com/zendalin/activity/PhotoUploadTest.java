package com.zendalin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ListView;

import com.zendalin.model.ImagePathModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import stub.backend.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PhotoUploadTest {

    /** The device's media store, holding the one photo the test puts there. */
    public static class Media extends ContentProvider {
        static String photo;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String[] cols = new String[projection.length];
            for (int i = 0; i < cols.length; i++) cols[i] = projection[i].replaceAll(".* AS ", "");
            MatrixCursor c = new MatrixCursor(cols);
            if (uri.getPath().contains("thumbnails")) return c;
            Object[] row = new Object[cols.length];
            for (int i = 0; i < cols.length; i++) {
                String col = cols[i];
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
        StubServer server = PublishTesting.logIn(RuntimeEnvironment.getApplication());
        PublishSellCarActivity form = Robolectric.buildActivity(PublishSellCarActivity.class, new Intent()).setup().get();
        Media.photo = PublishTesting.photo(form, "album.jpg");
        Robolectric.buildContentProvider(Media.class).create("media");
        int uploaded = server.table("image").size();

        // the empty photo strip: 拍照 / 从相册选取
        Gallery strip = (Gallery) form.findViewById(R.id.publish_sell_car_gallery_sigle);
        strip.performItemClick(strip, 0, 0);
        ListView choices = (ListView) PublishTesting.latestDialog().findViewById(R.id.dialog_list);
        choices.getAdapter().getView(1, null, choices).findViewById(R.id.models_button_list_btn).performClick();

        PhotoAlbumActivity album = Robolectric.buildActivity(PhotoAlbumActivity.class,
                shadowOf(form).getNextStartedActivity()).setup().get();
        ListView folders = (ListView) album.findViewById(R.id.listview);
        assertEquals(1, folders.getAdapter().getCount());
        folders.performItemClick(folders, 0, 0);
        Intent openFolder = shadowOf(album).getNextStartedActivity();
        PhotoGridActivity grid = Robolectric.buildActivity(PhotoGridActivity.class, openFolder).setup().get();
        final GridView photos = (GridView) grid.findViewById(R.id.gridvew);
        PublishTesting.await(() -> photos.getAdapter().getCount() == 1);
        photos.performItemClick(photos.getAdapter().getView(0, null, photos), 0, 0);
        grid.findViewById(R.id.btn_complete).performClick();
        shadowOf(album).receiveResult(openFolder, Activity.RESULT_OK, shadowOf(grid).getResultIntent());

        ImagePathModel chosen = PublishSellCarActivity.getEditCacahe().image.get(0);
        assertEquals(Media.photo, chosen.originalPath);
        PublishTesting.await(() -> chosen.file_path != null && !chosen.file_path.isEmpty());
        Map<String, Object> image = server.select("image", "file_path", chosen.file_path).get(0);
        assertEquals("carImage", image.get("kind"));
        assertFalse(String.valueOf(image.get("size")).equals("0"));
        assertEquals(uploaded + 1, server.table("image").size());
    }
}
