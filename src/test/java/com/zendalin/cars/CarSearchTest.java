package com.zendalin.cars;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.zendalin.activity.R;
import com.zendalin.activity.StoreBuyCarActivity;
import com.zendalin.model.BuyCarModel;
import com.zendalin.widget.MyDataListView;
import com.zendalin.widget.NewPullDownView;
import com.zendalin.widget.search.MySearchToolBar;

import cn._273.framework.util.Obj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stub.backend.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CarSearchTest {

    @Test
    public void keywordListsTheMatchingCarsAndTheBrandFilterNarrowsThem() throws Exception {
        StubServer server = CarsTests.start();
        server.insert("buy", Obj.r("brand_id", "1", "series_id", "12", "brind_name", "大众 速腾", "brand_caption",
                "大众 速腾", "min_price", "5", "max_price", "8", "status", 1, "note", "", "insert_time", "2016-05-03 10:00:00"));
        CarsTests.logIn();
        StoreBuyCarActivity store = Robolectric.buildActivity(StoreBuyCarActivity.class).setup().get();
        MyDataListView list = ((NewPullDownView) store.findViewById(R.id.my_buy_search_page_list)).getListView();
        CarsTests.await(list);

        ((EditText) store.findViewById(R.id.title_for_search_input_et)).setText("大众");
        store.findViewById(R.id.title_for_search_start_search_bt).performClick();
        CarsTests.await(list);
        assertEquals(2, list.getData().size());
        assertEquals(ids("大众 速腾", "大众 帕萨特"), names(list));

        // the brand / series tab as the app sets it ("brand,series")
        ((MySearchToolBar) store.findViewById(R.id.search_tool_bar_layout)).setBrandAndSeries("大众 帕萨特", "1,11");
        list.repullData();
        CarsTests.await(list);
        assertEquals(ids("大众 帕萨特"), names(list));
    }

    private static List<String> ids(String... names) {
        List<String> l = new ArrayList<String>();
        for (String n : names) l.add(n);
        return l;
    }

    private static List<String> names(MyDataListView list) {
        List<String> l = new ArrayList<String>();
        for (Object o : list.getData()) l.add(((BuyCarModel) o).brind_name);
        return l;
    }
}
