/*
 * Writes a small JPEG to the cache directory and passes its path to ImagePagerAdapter as one
 * image. The page built for position 0 must then end up showing a drawable in first_image, polled
 * for up to fifteen seconds.
 */
package com.zendalin.custom.adapter;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.zendalin.activity.R;
import com.zendalin.model.ImagePathModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ImagePagerAdapterTest {

    @Test
    public void aPageShowsItsPicture() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        File photo = new File(activity.getCacheDir(), "pager.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 40 by 30 JPEG gives the adapter a file it can decode, not just a path.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ImagePathModel image = new ImagePathModel();
        image.originalPath = photo.getAbsolutePath();
        ArrayList<ImagePathModel> images = new ArrayList<ImagePathModel>();
        images.add(image);
        ViewPager pager = new ViewPager(activity);
        ImagePagerAdapter adapter = new ImagePagerAdapter(images, activity, null);
        // instantiateItem is called directly with a pager never attached to a window, and its
        // return value is the page view.
        View page = (View) adapter.instantiateItem(pager, 0);
        ImageView first = (ImageView) page.findViewById(R.id.first_image);
        // the picture is loaded in the background
        long end = System.currentTimeMillis() + 15000;
        while (first.getDrawable() == null) {
            if (System.currentTimeMillis() > end) throw new AssertionError("no picture shown");
            Thread.sleep(20);
            // Idling after each 20 ms sleep runs results posted back to the main thread, so the
            // drawable can reach the view.
            ShadowLooper.idleMainLooper();
        }
        assertTrue(first.getVisibility() == View.VISIBLE);
    }
}
