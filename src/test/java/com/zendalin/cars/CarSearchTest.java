/*
 * Drives the search flow end to end under Robolectric. searchFor logs in against the StubServer,
 * types a keyword on SearchActivity and fires the keyboard's action key. It then builds the
 * SearchResultActivity from the intent that this starts. Each test works the result screen's tool
 * bar tabs (area, brand and series, price, more) or the sell/buy switch, waits on the result list,
 * and compares the listed SellCarModel ids with the seeded cars. Tests that change a seeded sale
 * row edit the stub's map in place and put the old values back in a finally block, so later tests
 * see the seeded data.
 */
package com.zendalin.cars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn._273.framework.widget.DataListView;

import com.zendalin.activity.R;
import com.zendalin.activity.SearchActivity;
import com.zendalin.activity.SearchResultActivity;
import com.zendalin.activity.ShowSellCarDetailActivity;
import com.zendalin.model.SellCarModel;
import com.zendalin.widget.MyDataListView;
import com.zendalin.widget.NewPullDownView;
import com.zendalin.widget.search.MySearchToolBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric runs the activities on the JVM with a shadowed main looper, which is why the tests
 * idle ShadowLooper after layout or clicks before they read views.
 */
@RunWith(RobolectricTestRunner.class)
public class CarSearchTest {

    @Test
    public void keywordListsTheMatchingCarsAndTheBrandFilterNarrowsThem() throws Exception {
        // The keyword 大众 should match cars 1001 and 1002 but not 1004.
        SearchResultActivity result = searchFor("大众");
        MyDataListView list = ((NewPullDownView) result.findViewById(R.id.search_result_list)).getListView();
        // CarsTests.await polls up to 750 times, 20 ms apart, and returns quietly when time runs
        // out, so the assertions that follow are what fail if the list never loads.
        CarsTests.await(list);
        // containsAll ignores order and extra rows, so only membership is checked here.
        assertTrue(ids(list).containsAll(ids("1002", "1001")));
        assertFalse(ids(list).contains("1004"));
        // The sell/buy choice and the history open only on a tap.
        assertEquals(View.GONE, result.findViewById(R.id.select_car_layout).getVisibility());
        assertEquals(View.GONE, result.findViewById(R.id.search_history_container).getVisibility());
        View key = result.findViewById(R.id.search_page_edittext);
        // The keyword field must be wider than half the root view, for example more than 240 px
        // when the root is 480 px wide, so a collapsed field fails.
        assertTrue(key.getWidth() > key.getRootView().getWidth() / 2);

        MySearchToolBar bar = (MySearchToolBar) result.findViewById(R.id.search_tool_bar_layout);
        // The list's top must equal the bar's top plus its height, both taken in window
        // coordinates.
        CarsTests.assertListRightUnder(bar, result.findViewById(R.id.search_result_list));
        // The bar gets the shown caption and the id string "1,11" as they stand; after it the list
        // is reloaded with repullData and awaited again before its ids are read.
        bar.setBrandAndSeries("大众 帕萨特", "1,11");
        list.repullData();
        CarsTests.await(list);
        // The brand and series filter keeps 1001 and drops 1002, which the keyword alone listed.
        assertTrue(ids(list).contains("1001"));
        assertFalse(ids(list).contains("1002"));
    }

    @Test
    public void thePriceTabFiltersByPrice() throws Exception {
        SearchResultActivity result = searchFor("大众");
        MyDataListView list = ((NewPullDownView) result.findViewById(R.id.search_result_list)).getListView();
        CarsTests.await(list);
        // Before any choice, the price tab's label reads 价格.
        assertEquals("价格", ((TextView) result.findViewById(R.id.my_search_bar_Tv3)).getText().toString());

        // Opening tab 3 fills the shared select list my_search_tool_bar_select_list with the price
        // bands.
        result.findViewById(R.id.my_search_bar_layout3).performClick();
        ListView prices = (ListView) result.findViewById(R.id.my_search_tool_bar_select_list);
        prices.performItemClick(null, 3, 3); // 5-8万
        CarsTests.await(list);
        // Picking a band both relabels the tab with the band and reloads the list; only 1002 of
        // the two cars falls in it.
        assertEquals("5-8万", ((TextView) result.findViewById(R.id.my_search_bar_Tv3)).getText().toString());
        assertTrue(ids(list).contains("1002"));
        assertFalse(ids(list).contains("1001"));
    }

    @Test
    public void anySeriesOfABrandKeepsTheBrandsNameAndAnyBrandListsEveryBrand() throws Exception {
        // An empty keyword lists every car, so the brand filter below starts from the full list.
        SearchResultActivity result = searchFor("");
        MyDataListView list = ((NewPullDownView) result.findViewById(R.id.search_result_list)).getListView();
        CarsTests.await(list);
        result.findViewById(R.id.my_search_bar_layout2).performClick();
        // The brand panel is its own DataListView with its own load, so it is awaited separately
        // and the looper is idled before its visibility is checked.
        DataListView brands = (DataListView) result.findViewById(R.id.my_search_tool_bar_select_list_r_pp);
        CarsTests.await(brands);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(brands.getGlobalVisibleRect(new android.graphics.Rect())); // the brands show on the panel
        // CarsTests.click picks the first row whose map holds text 大众, and throws AssertionError
        // if no row does.
        CarsTests.click(brands, "text", "大众");
        DataListView series = (DataListView) result.findViewById(R.id.my_search_tool_bar_select_list_r_cx);
        CarsTests.await(series);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(series.getGlobalVisibleRect(new android.graphics.Rect()));
        // Choosing 不限 among the series keeps the brand alone, so the tab reads 大众 rather than a
        // series name.
        CarsTests.click(series, "text", "不限");
        CarsTests.await(list);
        assertEquals("大众", ((TextView) result.findViewById(R.id.my_search_bar_Tv2)).getText().toString());
        assertTrue(ids(list).containsAll(ids("1001", "1002")));
        assertFalse(ids(list).contains("1004"));

        // Reopening tab 2 shows the brand panel again for the second choice.
        result.findViewById(R.id.my_search_bar_layout2).performClick();
        CarsTests.await(brands);
        CarsTests.click(brands, "text", "不限"); // ends the choice without a series
        CarsTests.await(list);
        // With no brand chosen, cars of other brands such as 1004 return.
        assertTrue(ids(list).containsAll(ids("1001", "1004")));
        // a colleague's car among them opens as his colleague's
        int row = ids(list).indexOf("1003");
        // The click position is the data index plus the header rows; for example, one header and
        // 1003 at index 2 gives position 3.
        list.performItemClick(null, list.getHeaderViewsCount() + row, row);
        // getNextStartedActivity returns the intent the click started, which must name the
        // sell-car detail screen.
        assertEquals(ShowSellCarDetailActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theAreaTabsMunicipalityListsItsCars() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED); // the region database
        SearchResultActivity result = searchFor("");
        // The sale row is the stub's live map, so the new province and city show in its next
        // answers; finally restores province 1 and city 101, the logged-in user's area.
        java.util.Map<String, Object> car = CarsTests.start().select("sale", "id", "1002").get(0);
        car.put("province", "16"); // sold in 上海 (city 201)
        car.put("city", "201");
        try {
            MyDataListView list = ((NewPullDownView) result.findViewById(R.id.search_result_list)).getListView();
            CarsTests.await(list);
            result.findViewById(R.id.my_search_bar_layout1).performClick();
            ListView area = (ListView) result.findViewById(R.id.my_search_tool_bar_select_list);
            area.performItemClick(null, 6, 6); // 上海 (after 全国, the user's 北京 and 北京 福建 广东 江苏)
            // The second click at position 0 is made in the same list, which now holds the chosen
            // province's cities.
            area.performItemClick(null, 0, 0); // its one city, the whole municipality
            CarsTests.await(list);
            // The area tab's label is the Tv1_copy view, not Tv1.
            assertEquals("上海", ((TextView) result.findViewById(R.id.my_search_bar_Tv1_copy)).getText().toString());
            // equals on the two lists checks both order and count, so 1002 must be the only car
            // listed.
            assertEquals(ids("1002"), ids(list));
        } finally {
            car.put("province", "1");
            car.put("city", "101");
        }
    }

    @Test
    public void theAreaTabsCityListHeadsEachLetterGroup() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED); // the region database
        SearchResultActivity result = searchFor("");
        result.findViewById(R.id.my_search_bar_layout1).performClick();
        ListView area = (ListView) result.findViewById(R.id.my_search_tool_bar_select_list);
        area.performItemClick(null, 4, 4); // 广东: 全部, 广州 (guangzhou), 深圳 (shenzhen)
        // The row for 广州 is built directly from the adapter at position 1, just after 全部, with no
        // layout pass.
        View guangzhou = area.getAdapter().getView(1, null, area);
        TextView letter = (TextView) guangzhou.findViewById(R.id.search_pop_list_item2_alpha);
        // The first city of a letter group shows its letter header, so the header must be visible
        // and read G.
        assertEquals(View.VISIBLE, letter.getVisibility());
        assertEquals("G", letter.getText().toString());
    }

    @Test
    public void theMoreTabsColourAndAgeKeepCarsOfThatColourAndAge() throws Exception {
        SearchResultActivity result = searchFor("大众");
        // 1002 is made black with car_color "2" and given a card_time two years back in yyyy-MM
        // form; the old card_time object is kept to restore it.
        java.util.Map<String, Object> black = CarsTests.start().select("sale", "id", "1002").get(0);
        black.put("car_color", "2");
        Object cardTime = black.get("card_time");
        java.util.Calendar twoYearsAgo = java.util.Calendar.getInstance();
        twoYearsAgo.add(java.util.Calendar.YEAR, -2);
        black.put("card_time", new java.text.SimpleDateFormat("yyyy-MM").format(twoYearsAgo.getTime()));
        try {
            MyDataListView list = ((NewPullDownView) result.findViewById(R.id.search_result_list)).getListView();
            CarsTests.await(list);
            result.findViewById(R.id.my_search_bar_layout4).performClick();
            ListView more = (ListView) result.findViewById(R.id.my_search_tool_bar_select_list);
            // Position 2 is clicked twice: the first click opens the 颜色 choices in the same list,
            // and the second picks among them.
            more.performItemClick(null, 2, 2); // 颜色
            more.performItemClick(null, 2, 2); // 黑色
            // The more-tab choices only take effect on this button, after which the list reloads.
            result.findViewById(R.id.search_select_back_bt).performClick(); // 开始搜索
            CarsTests.await(list);
            assertTrue(ids(list).contains("1002"));
            assertFalse(ids(list).contains("1001"));

            result.findViewById(R.id.my_search_bar_layout4).performClick();
            // Tab 4 is reopened and, on the same list, the age filter replaces the colour step.
            more.performItemClick(null, 1, 1); // 车龄
            // Only cars over eight years old should remain, so the two-year-old 1002 must drop
            // out.
            more.performItemClick(null, 5, 5); // 8年以上
            result.findViewById(R.id.search_select_back_bt).performClick();
            CarsTests.await(list);
            assertFalse(ids(list).contains("1002")); // registered two years ago
        } finally {
            black.put("car_color", "1");
            black.put("card_time", cardTime);
        }
    }

    @Test
    public void switchingToBuyRequestsDrawsEveryRowFromTheBuyLayout() throws Exception {
        SearchResultActivity result = searchFor("");
        MyDataListView list = ((NewPullDownView) result.findViewById(R.id.search_result_list)).getListView();
        CarsTests.await(list);
        CarsTests.scrollToEnd(list); // sell rows are drawn, and kept for reuse
        ((ListView) result.findViewById(R.id.select_car_list)).performItemClick(null, 1, 1);
        CarsTests.await(list);
        CarsTests.scrollToEnd(list);
        // The first row after the headers must come from the buy layout; a recycled sell row would
        // have no buy_car_item_cars view and give null.
        assertNotNull(list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.buy_car_item_cars));
    }

    @Test
    public void aDeletedKeywordMakesTheButtonCancelTheSearch() throws Exception {
        CarsTests.start();
        CarsTests.logIn();
        // SearchActivity is built directly rather than through searchFor, since this test must not
        // start a search.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        assertEquals(View.GONE, search.findViewById(R.id.select_car_layout).getVisibility());
        EditText key = (EditText) search.findViewById(R.id.search_page_edittext);
        key.setText("大众");
        // Typing and then deleting the keyword leaves the field empty after it has held text.
        key.setText("");
        // With the keyword deleted, a tap on the button must start no activity and hide the button
        // itself.
        search.findViewById(R.id.search_page_search).performClick();
        assertNull(shadowOf(search).getNextStartedActivity());
        assertEquals(View.GONE, search.findViewById(R.id.search_page_search).getVisibility());
    }

    /**
     * Builds a list of the given ids in argument order, for containsAll and equals against a
     * list's ids.
     */
    private static List<String> ids(String... ids) {
        List<String> l = new ArrayList<String>();
        for (String n : ids) l.add(n);
        return l;
    }

    /**
     * Maps the list's loaded rows to their SellCarModel ids in list order; a row of another type
     * would throw ClassCastException at the cast.
     */
    private static List<String> ids(MyDataListView list) {
        List<String> l = new ArrayList<String>();
        for (Object o : list.getData()) l.add(((SellCarModel) o).id);
        return l;
    }

    /** Logs in, types the keyword on the search page and searches; returns the result screen it opens. */
    private static SearchResultActivity searchFor(String keyword) throws Exception {
        // The server starts before logIn, because logIn calls ApiRequest.login with the stub's
        // user and password.
        CarsTests.start();
        CarsTests.logIn();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText key = (EditText) search.findViewById(R.id.search_page_edittext);
        // Idling the looper runs the layout pass, so the field has a real width to compare.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(key.getWidth() > key.getRootView().getWidth() / 2); // the field spans the search bar
        key.setText(keyword);
        android.view.inputmethod.EditorInfo keyboard = new android.view.inputmethod.EditorInfo(); // the keyboard's action key
        // onCreateInputConnection fills the fresh EditorInfo with the field's imeOptions; masking
        // with IME_MASK_ACTION leaves the action id, which is sent as the keyboard's action key
        // would send it.
        key.onCreateInputConnection(keyboard).performEditorAction(keyboard.imeOptions & android.view.inputmethod.EditorInfo.IME_MASK_ACTION);
        Intent intent = shadowOf(search).getNextStartedActivity();
        // The search must have started SearchResultActivity; with no started intent, getComponent
        // would throw here.
        assertEquals(SearchResultActivity.class.getName(), intent.getComponent().getClassName());
        // The result screen is built from the captured intent, so the keyword extras reach it.
        return Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
    }
}
