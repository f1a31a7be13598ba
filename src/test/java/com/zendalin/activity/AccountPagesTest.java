/*
 * Robolectric tests of the logged-in account screens. They cover the my-car page (user name,
 * capped unread count, role-dependent sections, the price-assessment entry), the home page grid
 * and its tiles, the server-driven booking tile, and the simple web screen's address and
 * double-back exit. Each test logs in first through ToolsTesting or StartTesting, which store the
 * user data and passport the screens read. The booking test edits a row in the stub server's user
 * table and restores it in finally, so later tests see the original value.
 */
package com.zendalin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import cn._273.framework.app.ActivityUtils;
import cn._273.framework.util.Obj;

import com.zendalin.api.ApiRequest;
import com.zendalin.api.RequestUrl;
import com.zendalin.service.StoreMemberService;
import com.zendalin.util.ConfigHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import stub.backend.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AccountPagesTest {

    @Test
    public void myCarPageShowsTheUserAndTheUnreadCounts() throws Exception {
        ToolsTesting.login(RuntimeEnvironment.getApplication());
        // 150 is above the display cap, so the page must show 99+ rather than the number.
        ConfigHelper.getInstance(RuntimeEnvironment.getApplication()).saveIntKey("message_unread_count", 150);
        // the system hands the page the store-member service's binder
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), StoreMemberService.class),
                Robolectric.buildService(StoreMemberService.class).create().get().onBind(null));
        // setup drives create, start and resume, so the views are filled from the stored user and
        // counts before they are read.
        MyCarPageActivity page = Robolectric.buildActivity(MyCarPageActivity.class).setup().get();
        assertEquals("测试", ((TextView) page.findViewById(R.id.title_bar_user)).getText().toString());
        assertEquals("99+", ((TextView) page.findViewById(R.id.message_unread_count)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.business_unread_count).getVisibility());
        // a salesman sees neither the business list nor the store's phone list
        assertEquals(View.GONE, page.findViewById(R.id.business_list_layout).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.my_car_go_store_phone_list).getVisibility());
        page.findViewById(R.id.my_car_page_priceassessment).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(PriceAssessmentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("FROM_MANGE", next.getStringExtra("ACTION_FROM"));
        // a store owner's page, which lists every entry, scrolls to its last one (意见反馈)
        com.zendalin.globleData.GlobalData.getUserInfo(page).roleID = com.zendalin.model.UserInfoModel.STORE_OWNER;
        // A new page is built so that setup runs again with the changed role. The first page is
        // not re-read.
        MyCarPageActivity owners = Robolectric.buildActivity(MyCarPageActivity.class).setup().get();
        // A positive height shows the last entry was laid out rather than hidden.
        assertTrue(owners.findViewById(R.id.my_car_page_feedback).getHeight() > 0);
    }

    @Test
    public void homePageShowsTheUserAndOpensTheBookingTile() throws Exception {
        ToolsTesting.login(RuntimeEnvironment.getApplication());
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        assertEquals("测试", ((TextView) home.findViewById(R.id.title_bar_user)).getText().toString());
        GridView grid = (GridView) home.findViewById(R.id.first_page_gridview);
        // a tile without a count shows no empty count label
        assertEquals(View.GONE, grid.getAdapter().getView(0, null, grid)
                .findViewById(R.id.first_page_item_birkersMessage_count).getVisibility());
        // The resource array holds every tile label, and index 8 is taken as the pay-order label.
        // If the array order changes, this check tests the wrong tile.
        String[] items = home.getResources().getStringArray(R.array.first_page_items);
        // the pay-order tile is only for store owners and secretaries
        for (int i = 0; i < home.adapterData.size(); i++) {
            assertTrue(!items[8].equals(home.adapterData.get(i).get("ItemText")));
        }
        // booking stays -1 when no tile has that label, and the click below would then target an
        // invalid position.
        int booking = -1;
        for (int i = 0; i < home.adapterData.size(); i++) {
            if ("预约检测".equals(home.adapterData.get(i).get("ItemText"))) booking = i;
        }
        // The position is also passed as the id, imitating a tap on the booking tile, which must
        // open CkbCheckActivity.
        grid.performItemClick(null, booking, booking);
        assertEquals(CkbCheckActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theBookingTileShowsWhenTheServerLetsTheUserBook() throws Exception {
        // The row is the map the stub server holds, so edits to it change what the next login
        // returns.
        Map<String, Object> user = StartTesting.host().select("user", "account", StubServer.USER).get(0);
        StartTesting.login();
        assertTrue(tiles().contains("预约检测"));
        assertTrue(tiles().contains("车友圈")); // the user is a car friend: the circle's tile shows
        // order_check 0 makes the server deny booking. finally puts 1 back even if an assertion
        // fails.
        user.put("order_check", 0);
        try {
            // A fresh login is needed before the changed flag reaches the home page.
            StartTesting.login();
            assertFalse(tiles().contains("预约检测"));
        } finally {
            user.put("order_check", 1);
        }
    }

    /**
     * Builds a new home page on each call so the tiles reflect the current login, and returns
     * their ItemText labels in adapter order.
     */
    private static List<Object> tiles() {
        List<Object> texts = new ArrayList<Object>();
        for (Map<String, Object> tile : Robolectric.buildActivity(HomePageActivity.class).setup().get().adapterData) {
            texts.add(tile.get("ItemText"));
        }
        return texts;
    }

    @Test
    public void simpleWebScreenLoadsTheAddressTheLoginBuilds() throws Exception {
        ToolsTesting.login(RuntimeEnvironment.getApplication());
        // The expected address comes from pendingUrl. Only its base and the passport parameter are
        // checked below, not the whole string.
        String url = ApiRequest.pendingUrl(RuntimeEnvironment.getApplication(), RequestUrl.SEARCH_4S);
        // The login activity is built only as the caller for ActivityUtils.push and is never set
        // up.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).get();
        ActivityUtils.push(login, SimpleWebActivity.class, Obj.r("url", url));
        // The intent that push started is taken from the application's shadow and used to build
        // the web activity.
        SimpleWebActivity web = Robolectric.buildActivity(SimpleWebActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        String loaded = web.getWebView().getUrl();
        assertTrue(loaded, loaded.startsWith(RequestUrl.SEARCH_4S + "?"));
        // Splitting on ? and & yields the separate query parameters. The passport must appear as
        // an exact _api_passport pair equal to the one saved at login.
        assertTrue(loaded, Arrays.asList(loaded.split("[?&]")).contains("_api_passport="
                + ConfigHelper.getInstance(web).loadKey("passport")));
        // one back press keeps the screen, a second within 3 s closes it
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        web.onBackPressed();
        assertTrue(!web.isFinishing());
        web.onBackPressed();
        assertTrue(web.isFinishing());
    }
}
