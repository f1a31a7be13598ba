package com.zendalin.cars;

import static org.junit.Assert.assertTrue;

import com.zendalin.activity.MyBuyCarActivity;
import com.zendalin.activity.R;
import com.zendalin.model.BuyCarModel;
import com.zendalin.widget.MyDataListView;
import com.zendalin.widget.NewPullDownView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyBuyCarScreenTest {

    @Test
    public void myBuyOffersAreListedFromTheServer() throws Exception {
        CarsTests.start();
        CarsTests.logIn();
        MyBuyCarActivity mine = Robolectric.buildActivity(MyBuyCarActivity.class).setup().get();
        MyDataListView list = ((NewPullDownView) mine.findViewById(R.id.my_buy_search_page_list)).getListView();
        CarsTests.await(list);
        boolean found = false;
        for (Object o : list.getData()) found |= "2001".equals(((BuyCarModel) o).id);
        assertTrue(found);
    }
}
