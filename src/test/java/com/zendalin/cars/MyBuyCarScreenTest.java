package com.zendalin.cars;

import static org.junit.Assert.assertEquals;

import com.zendalin.activity.R;
import com.zendalin.activity.StartTesting;
import com.zendalin.improve.main.MainActivity;
import com.zendalin.model.BuyCarModel;
import com.zendalin.widget.MyDataListView;
import com.zendalin.widget.NewPullDownView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyBuyCarScreenTest {

    @Test
    public void myAndTheStoresBuyRequestsAreListedWithTheirDistrict() throws Exception {
        MainActivity main = StartTesting.main();
        for (String link : new String[] {"car273://app/myBuycar", "car273://app/storeBuycar"}) {
            MyDataListView list = ((NewPullDownView) StartTesting.open(main, link).findViewById(R.id.my_buy_search_page_list))
                    .getListView();
            CarsTests.await(list);
            BuyCarModel found = null;
            for (Object o : list.getData()) if ("2001".equals(((BuyCarModel) o).id)) found = (BuyCarModel) o;
            assertEquals(link, "朝阳区", found.tradeDistrictName);
        }
    }
}
