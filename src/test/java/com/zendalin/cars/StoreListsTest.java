/*
 * Robolectric tests for the store-wide lists of cars for sale and of buy requests, each run
 * against the stub server after login. Each test seeds or adjusts the server tables and opens a
 * store activity. It then waits for the pull-down list to load and checks paging, which detail
 * screen a tapped item opens, and how tool bar tabs filter the list. Expected totals after paging
 * are counted from the server tables at that moment. The one test that adds a row in a try block
 * removes it in finally.
 */
package com.zendalin.cars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zendalin.activity.MySellCarDetailsActivity;
import com.zendalin.activity.R;
import com.zendalin.activity.ShowSearchBuyCarDetailActivity;
import com.zendalin.activity.ShowSellCarDetailActivity;
import com.zendalin.activity.StoreBuyCarActivity;
import com.zendalin.activity.StoreSellCarActivity;
import com.zendalin.model.BuyCarModel;
import com.zendalin.model.SellCarModel;
import com.zendalin.widget.MyDataListView;
import com.zendalin.widget.NewPullDownView;

import cn._273.framework.util.Obj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stub.backend.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StoreListsTest {

    @Test
    public void storeCarsForSalePage() throws Exception {
        StubServer server = CarsTests.start();
        // Ten copies of the first sale row get ids 300 to 309, and only 309 is marked as a draft.
        for (int i = 0; i < 10; i++) {
            // The row is copied first, so the insert below leaves the source row as it was.
            java.util.Map<String, Object> car = new java.util.HashMap<String, Object>(server.table("sale").get(0));
            car.put("id", "30" + i);
            car.put("insert_time", "2016-04-0" + i + " 08:00:00");
            car.put("is_draft", i == 9 ? 1 : 0); // 309 a draft, which the store does not list
            server.insert("sale", car);
        }
        CarsTests.logIn();
        StoreSellCarActivity store = Robolectric.buildActivity(StoreSellCarActivity.class).setup().get();
        MyDataListView list = ((NewPullDownView) store.findViewById(R.id.my_sell_search_page_list)).getListView();
        CarsTests.await(list);
        // The first load holds exactly 10 items; the rest only arrive after scrolling to the end.
        assertEquals(10, list.getData().size());
        CarsTests.scrollToEnd(list);
        CarsTests.await(list);
        int drafts = 0;
        // String.valueOf makes a numeric 1 and a string "1" count alike as drafts.
        for (java.util.Map<String, Object> car : server.table("sale")) if ("1".equals(String.valueOf(car.get("is_draft")))) drafts++;
        // With 13 rows of which one is a draft, for example, the list must end at 12.
        assertEquals(server.table("sale").size() - drafts, list.getData().size());

        // test01's own car opens as his
        int row = 0;
        while (!"1001".equals(((SellCarModel) list.getData().get(row)).id)) row++;
        // The click position adds the list's header views, while the id argument stays the data
        // row index.
        list.performItemClick(null, list.getHeaderViewsCount() + row, row);
        // getNextStartedActivity takes the intent off the queue, so the check after the second
        // click sees only that click's start.
        assertEquals(MySellCarDetailsActivity.class.getName(), shadowOf(store).getNextStartedActivity().getComponent().getClassName());
        // and his colleague's car as a colleague's
        row = 0;
        while (!"1003".equals(((SellCarModel) list.getData().get(row)).id)) row++;
        list.performItemClick(null, list.getHeaderViewsCount() + row, row);
        assertEquals(ShowSellCarDetailActivity.class.getName(), shadowOf(store).getNextStartedActivity().getComponent().getClassName());
        // the brand tab's brands show on its panel
        store.findViewById(R.id.my_search_bar_layout2).performClick();
        cn._273.framework.widget.DataListView brands = (cn._273.framework.widget.DataListView) store.findViewById(R.id.my_search_tool_bar_select_list_r_pp);
        CarsTests.await(brands);
        // Idling lets the panel lay out, and a true visible rect means some part of the brand list
        // is on screen.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(brands.getGlobalVisibleRect(new android.graphics.Rect()));
    }

    @Test
    public void theMoreTabsPublishedKeepsCarsOfTheLastDays() throws Exception {
        StubServer server = CarsTests.start();
        // A copy of 1002 gets id 3301 and the current time, so it falls inside the last three days
        // while the test expects 1002 itself to fall outside.
        java.util.Map<String, Object> recent = new java.util.HashMap<String, Object>(server.select("sale", "id", "1002").get(0));
        recent.put("id", "3301");
        recent.put("insert_time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
        // The row that insert returns is kept so the finally block can remove it from the table.
        recent = server.insert("sale", recent);
        try {
            CarsTests.logIn();
            StoreSellCarActivity store = Robolectric.buildActivity(StoreSellCarActivity.class).setup().get();
            MyDataListView list = ((NewPullDownView) store.findViewById(R.id.my_sell_search_page_list)).getListView();
            CarsTests.await(list);
            store.findViewById(R.id.my_search_bar_layout4).performClick();
            android.widget.ListView more = (android.widget.ListView) store.findViewById(R.id.my_search_tool_bar_select_list);
            // The first click at position 2 opens the publish-time options; the second picks
            // position 2 among them.
            more.performItemClick(null, 2, 2); // 发布时间
            more.performItemClick(null, 2, 2); // 3天内
            store.findViewById(R.id.search_select_back_bt).performClick(); // 开始搜索
            CarsTests.await(list);
            java.util.List<String> ids = new java.util.ArrayList<String>();
            for (Object car : list.getData()) ids.add(((SellCarModel) car).id);
            assertTrue(ids.contains("3301"));
            assertFalse(ids.contains("1002"));
        } finally {
            server.table("sale").remove(recent);
        }
    }

    @Test
    public void theMoreTabsStatusAndOwnerKeepCarsOfThatStatusAndOwner() throws Exception {
        StubServer server = CarsTests.start();
        CarsTests.logIn();
        // the store's members, as MemberInfoHttp keeps them
        com.zendalin.globleData.GlobalData.getUserInfo(org.robolectric.RuntimeEnvironment.getApplication()).salersIDList.add("li01");
        com.zendalin.globleData.GlobalData.getUserInfo(org.robolectric.RuntimeEnvironment.getApplication()).salersNameList.add("李销售");
        StoreSellCarActivity store = Robolectric.buildActivity(StoreSellCarActivity.class).setup().get();
        MyDataListView list = ((NewPullDownView) store.findViewById(R.id.my_sell_search_page_list)).getListView();
        CarsTests.await(list);
        store.findViewById(R.id.my_search_bar_layout4).performClick();
        android.widget.ListView more = (android.widget.ListView) store.findViewById(R.id.my_search_tool_bar_select_list);
        more.performItemClick(null, 0, 0); // 状态
        // Position 1 is picked in the status options, matched below by entry 1 of the status
        // string array.
        more.performItemClick(null, 1, 1);
        store.findViewById(R.id.search_select_back_bt).performClick(); // 开始搜索
        CarsTests.await(list);
        // every car listed has the status picked, named as the server's status table names it
        String picked = store.getResources().getStringArray(R.array.search_sell_status_strValue_entries)[1];
        // Checking for a non-empty list first keeps the loop below from passing with nothing to
        // check.
        assertFalse(list.getData().isEmpty());
        for (Object car : list.getData()) {
            // Each car's status code is looked up in the server's sale_status table, and that
            // row's text must equal the picked label.
            assertEquals(picked, server.select("sale_status", "value", ((SellCarModel) car).car_status).get(0).get("text"));
        }

        store.findViewById(R.id.my_search_bar_layout4).performClick();
        // Position 3 opens the owner options and position 1 picks the member added above, whose
        // only car is expected to be 1003.
        more.performItemClick(null, 3, 3); // 归属人
        more.performItemClick(null, 1, 1); // 李销售
        store.findViewById(R.id.search_select_back_bt).performClick();
        CarsTests.await(list);
        assertEquals(1, list.getData().size());
        assertEquals("1003", ((SellCarModel) list.getData().get(0)).id);
    }

    @Test
    public void storeBuyRequestsPageAndOpenTheirDetail() throws Exception {
        StubServer server = CarsTests.start();
        for (int i = 0; i < 10; i++) {
            // Ten requests are added so the first page is full at 10 and scrolling has more to
            // fetch.
            server.insert("buy", Obj.r("brind_name", "求购 " + i, "min_price", "1", "max_price", "2", "card_age", "1",
                    "status", 1, "status_show", "求购中", "province", "1", "city", "101", "district", "10101", "note", "",
                    "insert_time", "2016-04-0" + i + " 08:00:00"));
        }
        CarsTests.logIn();
        StoreBuyCarActivity store = Robolectric.buildActivity(StoreBuyCarActivity.class).setup().get();
        MyDataListView list = ((NewPullDownView) store.findViewById(R.id.my_buy_search_page_list)).getListView();
        CarsTests.await(list);
        assertEquals(10, list.getData().size());

        CarsTests.scrollToEnd(list);
        CarsTests.await(list);
        // Buy requests have no drafts to leave out, so after paging the list must match the
        // table's full size.
        assertEquals(server.table("buy").size(), list.getData().size());

        int row = 0;
        while (!"2001".equals(((BuyCarModel) list.getData().get(row)).id)) row++;
        list.performItemClick(null, list.getHeaderViewsCount() + row, row);
        // The intent the list fired is used to build the detail activity, so the extras the list
        // passes are what gets checked.
        Intent detail = shadowOf(store).getNextStartedActivity();
        ShowSearchBuyCarDetailActivity shown = Robolectric.buildActivity(ShowSearchBuyCarDetailActivity.class, detail)
                .setup().get();
        assertEquals("大众 帕萨特", ((TextView) shown.findViewById(R.id.show_buy_car_type)).getText().toString());
        assertEquals("要黑色", ((TextView) shown.findViewById(R.id.show_buy_car_note)).getText().toString());
        assertEquals("3-5年", ((TextView) shown.findViewById(R.id.show_buy_car_year_age)).getText().toString());
        assertEquals("求购中", ((TextView) shown.findViewById(R.id.show_buy_state)).getText().toString());
        assertEquals("13800000001", ((TextView) shown.findViewById(R.id.show_buy_car_contact_number)).getText().toString());
    }
    /**
     * The qualifiers give a 320 by 470 dp screen, so the small-screen behaviour of the tool bar is
     * what gets tested.
     */
    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void theAgeTabKeepsBuyRequestsOfThatAgeAndTheToolBarRestsOverTheList() throws Exception {
        CarsTests.start();
        CarsTests.logIn();
        StoreBuyCarActivity store = Robolectric.buildActivity(StoreBuyCarActivity.class).setup().get();
        MyDataListView list = ((NewPullDownView) store.findViewById(R.id.my_buy_search_page_list)).getListView();
        CarsTests.await(list);
        View bar = store.findViewById(R.id.search_tool_bar_layout);
        CarsTests.assertListRightUnder(bar, store.findViewById(R.id.my_buy_search_page_list)); // the bar lies over the gap kept for it
        store.findViewById(R.id.my_search_bar_layout4).performClick();
        android.widget.ListView more = (android.widget.ListView) store.findViewById(R.id.my_search_tool_bar_select_list);
        // Here the option takes effect on click, with no search button press as the sale store's
        // more tab needs.
        more.performItemClick(null, 3, 3); // the fourth tab's 车龄: 3-5年
        CarsTests.await(list);
        assertEquals(1, list.getData().size());
        assertEquals("2001", ((BuyCarModel) list.getData().get(0)).id);
        // on a small screen the reloaded list does not set the bar sliding out and in
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertNull(bar.getAnimation());
        assertEquals(View.VISIBLE, bar.getVisibility());
        CarsTests.assertListRightUnder(bar, store.findViewById(R.id.my_buy_search_page_list));
        // the pull-down header is out of sight once the list has loaded
        assertEquals(0, list.getFirstVisiblePosition());
        // Child 0 is the pull-down header, collapsed to zero height after the load.
        assertEquals(0, list.getChildAt(0).getHeight());
        CarsTests.assertSearchFieldOnlyOnSearch(store);
    }
}
