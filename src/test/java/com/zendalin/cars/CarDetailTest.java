/*
 * Opens the car detail screens for buy requests and for cars on sale, each given an Intent shaped
 * the way its caller builds it. It checks what they show from the server's records. Every test
 * starts the server with CarsTests.start and logs in with CarsTests.logIn, then waits with
 * CarsTests.await for a field to fill, since details load asynchronously. The photo test also runs
 * a local HttpServer that holds the first image back on a latch, which fixes the order of the
 * downloads. The sale record that test edits is restored in finally. assertShareHintLiesOver is
 * public and static, so it can be called from other test classes.
 */
package com.zendalin.cars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zendalin.activity.R;
import com.zendalin.activity.ShowCarImageActivity;
import com.zendalin.activity.ShowSearchBuyCarDetailActivity;
import com.zendalin.activity.ShowSearchSellCarDetailActivity;
import com.zendalin.activity.ShowSellCarDetailActivity;
import com.zendalin.globleData.GlobalData;
import com.zendalin.model.SellCarModel;
import com.zendalin.model.Business;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stub.backend.StubServer;
import uk.co.senab.photoview.PhotoView;

@RunWith(RobolectricTestRunner.class)
public class CarDetailTest {

    @Test
    public void auditedBuyRequestShowsWhatTheServerHoldsAndAMissingOneCloses() throws Exception {
        CarsTests.start();
        CarsTests.logIn();
        // Car 2002 has a record; its type text fills only once the detail arrives, which is what
        // the wait on a nonzero length detects.
        final ShowSearchBuyCarDetailActivity shown = open("2002");
        final TextView type = (TextView) shown.findViewById(R.id.show_buy_car_type);
        CarsTests.await(() -> type.getText().length() > 0);
        assertEquals("丰田 卡罗拉", type.getText().toString());
        assertEquals("编号: 2002", ((TextView) shown.findViewById(R.id.title_bar_user)).getText().toString());
        assertEquals("6 - 10万元", ((TextView) shown.findViewById(R.id.show_buy_car_price)).getText().toString());

        // Car 9999 has no record, so the screen must finish itself, and the wait is on
        // isFinishing.
        final ShowSearchBuyCarDetailActivity missing = open("9999");
        CarsTests.await(missing::isFinishing);
        assertTrue(missing.isFinishing());
    }

    @Test
    public void sellCarShowsWhatTheServerHolds() throws Exception {
        StubServer server = CarsTests.start();
        // The price in the server's record is changed before login, so the screen must show 9.2
        // with 万元 appended.
        server.select("sale", "id", "1003").get(0).put("price", "9.2");
        CarsTests.logIn();
        // as SearchResultActivity opens a car of its list
        Intent intent = new Intent().putExtra(ShowSellCarDetailActivity.FromWhere, 1).putExtra("extra_car_id", "1003");
        ShowSellCarDetailActivity shown = Robolectric.buildActivity(ShowSellCarDetailActivity.class, intent).setup().get();
        final TextView type = (TextView) shown.findViewById(R.id.show_sell_car_type);
        CarsTests.await(() -> type.getText().length() > 0);
        assertEquals("丰田 卡罗拉 2016款 1.6L 手动GL", type.getText().toString());
        assertEquals("9.2万元", ((TextView) shown.findViewById(R.id.show_sell_car_price)).getText().toString());
        assertEquals("一手车", ((TextView) shown.findViewById(R.id.show_sell_car_note)).getText().toString());
        // a colleague's car: its follow user and his phone
        assertEquals("交易顾问", ((TextView) shown.findViewById(R.id.show_sell_car_dept_or_name)).getText().toString());
        assertEquals("李销售—北京测试门店", ((TextView) shown.findViewById(R.id.show_sell_dept_name)).getText().toString());
        assertEquals("13800000002", ((TextView) shown.findViewById(R.id.show_sell_car_phonenumber)).getText().toString());
        // its model's displacement
        assertEquals("1.6L", ((TextView) shown.findViewById(R.id.show_sell_car_displacement)).getText().toString());
        // when it may next be refreshed: the day after it was published
        assertEquals("2016-05-04 00:00:00", ((TextView) shown.findViewById(R.id.action_refresh_time_tv)).getText().toString());
        // which offers no stop, but a call to him
        assertEquals(null, MySellCarScreenTest.find(shown.getWindow().getDecorView(), "停售"));
        // find gives null when no view shows the text, which the 停售 check above relies on.
        MySellCarScreenTest.find(shown.getWindow().getDecorView(), "打电话").performClick();
        assertEquals("tel:13800000002", shadowOf(shown).getNextStartedActivity().getDataString());
        assertShareHintLiesOver(shown);
    }

    /** On a first visit, the share hint lies over the whole screen, its title bar included. */
    public static void assertShareHintLiesOver(android.app.Activity shown) {
        // Idling the looper lets layout run so the heights read below are set.
        ShadowLooper.idleMainLooper();
        View hint = shown.findViewById(R.id.linearLayout_mask);
        View screen = (View) hint.getParent();
        assertEquals(View.VISIBLE, hint.getVisibility());
        // A zero-height parent would let the height equality below pass trivially, so the screen
        // must be laid out first.
        assertTrue(screen.getHeight() > 0);
        assertEquals(0, hint.getTop());
        assertEquals(screen.getHeight(), hint.getHeight());
    }

    @Test
    public void aTappedPhotoShowsFullScreenOnceDownloaded() throws Exception {
        StubServer server = CarsTests.start();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A small 64 by 48 JPEG is the body of every photo reply.
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // Port 0 lets the system pick a free loopback port, which is read back when the URLs are
        // built.
        HttpServer photos = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // firstHeld blocks the reply for _1.jpg until it is counted down; firstAsked counts
        // requests for that photo still in flight, so the test can wait for the reply to end.
        CountDownLatch firstHeld = new CountDownLatch(1);
        AtomicInteger firstAsked = new AtomicInteger();
        photos.setExecutor(Executors.newCachedThreadPool());
        photos.createContext("/", x -> {
            // the first photo is held back: the second page must refresh on its own download
            boolean first = x.getRequestURI().getPath().endsWith("_1.jpg");
            // An interrupt is swallowed and the reply is then sent anyway.
            if (first) try { firstAsked.incrementAndGet(); firstHeld.await(); } catch (InterruptedException e) { }
            x.sendResponseHeaders(200, jpeg.size());
            x.getResponseBody().write(jpeg.toByteArray());
            x.close();
            // Decremented only after close, so a count of 0 means the first photo's reply has been
            // fully sent.
            if (first) firstAsked.decrementAndGet();
        });
        photos.start();
        // Record 1002 is edited in place, and its old image value is put back in finally.
        Map<String, Object> car = server.select("sale", "id", "1002").get(0);
        Object before = car.get("image");
        try {
            // System.nanoTime in the path makes the URLs differ from any earlier run, so no bitmap
            // already cached under them is reused; for example, base_1.jpg and base_2.jpg.
            String base = "http://127.0.0.1:" + photos.getAddress().getPort() + "/" + System.nanoTime();
            List<Object> images = new ArrayList<Object>();
            for (int i = 1; i <= 2; i++) images.add(Collections.singletonMap("url", base + "_" + i + ".jpg"));
            car.put("image", images);
            CarsTests.logIn();
            Intent intent = new Intent().putExtra(ShowSellCarDetailActivity.FromWhere, 1).putExtra("extra_car_id", "1002");
            ShowSellCarDetailActivity shown = Robolectric.buildActivity(ShowSellCarDetailActivity.class, intent).setup().get();
            AdapterView<?> strip = (AdapterView<?>) shown.findViewById(R.id.show_sell_car_hlistview);
            CarsTests.await(() -> strip.getAdapter() != null);
            assertFalse(shown.findViewById(R.id.show_sell_car_responsibility).isShown()); // not inspected: no condition rows
            // Tapping position 1, the second photo, must open the full-screen viewer at that
            // photo, titled 2/2.
            strip.performItemClick(null, 1, 1);
            ShowCarImageActivity big = Robolectric.buildActivity(ShowCarImageActivity.class,
                    shadowOf(shown).getNextStartedActivity()).setup().get();
            assertEquals("2/2", ((TextView) big.findViewById(R.id.title_bar_title)).getText().toString());
            ViewGroup pager = (ViewGroup) big.findViewById(R.id.gallery);
            // Counts the pager's children that are PhotoView; the assertions take each one as a
            // shown photo.
            Callable<Integer> photosShown = () -> {
                int n = 0;
                for (int i = 0; i < pager.getChildCount(); i++) if (pager.getChildAt(i) instanceof PhotoView) n++;
                return n;
            };
            CarsTests.await(() -> photosShown.call() == 1); // only the second page's photo has come
            assertEquals(1, (int) photosShown.call());

            // the first photo comes while its page is not the current one; swiping to it shows it
            firstHeld.countDown();
            // Waits until the first bitmap is in the memory cache and its request has ended.
            CarsTests.await(() -> GlobalData.getMemoryCache(big).getBitmapFromCache(base + "_1.jpg") != null
                    && firstAsked.get() == 0);
            // Still one, because the download for a page that is not current adds no photo;
            // selecting page 0 and idling then rebuilds that page with the cached bitmap, giving
            // two.
            assertEquals(1, (int) photosShown.call());
            ((ViewPager) pager).setCurrentItem(0);
            ShadowLooper.idleMainLooper();
            assertEquals(2, (int) photosShown.call());
            // a long press offers to save the photo from a menu at the foot of the screen
            pager.getChildAt(0).performLongClick();
            View sheet = shadowOf(big.getApplication()).getLatestPopupWindow().getContentView();
            ShadowLooper.idleMainLooper();
            assertTrue(sheet.getHeight() > 0);
            // The popup's bottom row must end at the full height of the sheet, so it sits at the
            // foot.
            assertEquals(sheet.getHeight(), sheet.findViewById(R.id.ll_popup_img).getBottom());
        } finally {
            // Restores the record, releases any request still held, and stops the server with no
            // delay.
            car.put("image", before);
            firstHeld.countDown();
            photos.stop(0);
        }
    }

    @Test
    public void searchedSellCarShowsWhatTheServerHolds() throws Exception {
        CarsTests.start();
        CarsTests.logIn();
        // Only the id is set, so everything else the screen shows must come from the server.
        SellCarModel listed = new SellCarModel();
        listed.id = "1001";
        // as SearchSellCarAdapter opens a row
        Intent intent = new Intent().putExtra(ShowSearchSellCarDetailActivity.FromWhere, ShowSearchSellCarDetailActivity.FromSearch)
                .putExtra(ShowSearchSellCarDetailActivity.DataShow, listed);
        ShowSearchSellCarDetailActivity shown = Robolectric.buildActivity(ShowSearchSellCarDetailActivity.class, intent).setup().get();
        final TextView type = (TextView) shown.findViewById(R.id.show_sell_car_type);
        CarsTests.await(() -> type.getText().length() > 0);
        assertEquals("大众 帕萨特 2015款 1.8T 自动豪华版", type.getText().toString());
        assertFalse(shown.findViewById(R.id.show_sell_car_gallery_single).isShown()); // no photos, no gallery
        assertShareHintLiesOver(shown);
    }

    /**
     * Builds the buy-request screen the way a business list opens it: a Business holding only the
     * car id, passed under DataShow with FromBusiness.
     */
    private static ShowSearchBuyCarDetailActivity open(String carId) {
        Business business = new Business();
        business.setCarId(carId);
        Intent intent = new Intent().putExtra(ShowSearchBuyCarDetailActivity.FromWhere, ShowSearchBuyCarDetailActivity.FromBusiness)
                .putExtra(ShowSearchBuyCarDetailActivity.DataShow, business);
        return Robolectric.buildActivity(ShowSearchBuyCarDetailActivity.class, intent).setup().get();
    }
}
