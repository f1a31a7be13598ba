package com.zendalin.cars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.zendalin.activity.R;
import com.zendalin.activity.ShowSearchBuyCarDetailActivity;
import com.zendalin.activity.ShowSearchSellCarDetailActivity;
import com.zendalin.activity.ShowSellCarDetailActivity;
import com.zendalin.model.SellCarModel;
import com.zendalin.model.Business;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.backend.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CarDetailTest {

    @Test
    public void auditedBuyRequestShowsWhatTheServerHoldsAndAMissingOneCloses() throws Exception {
        CarsTests.start();
        CarsTests.logIn();
        final ShowSearchBuyCarDetailActivity shown = open("2002");
        final TextView type = (TextView) shown.findViewById(R.id.show_buy_car_type);
        CarsTests.await(() -> type.getText().length() > 0);
        assertEquals("丰田 卡罗拉", type.getText().toString());
        assertEquals("编号: 2002", ((TextView) shown.findViewById(R.id.title_bar_user)).getText().toString());
        assertEquals("6 - 10万元", ((TextView) shown.findViewById(R.id.show_buy_car_price)).getText().toString());

        final ShowSearchBuyCarDetailActivity missing = open("9999");
        CarsTests.await(missing::isFinishing);
        assertTrue(missing.isFinishing());
    }

    @Test
    public void sellCarShowsWhatTheServerHolds() throws Exception {
        StubServer server = CarsTests.start();
        server.select("sale", "id", "1003").get(0).put("price", "9.2");
        CarsTests.logIn();
        // as SearchResultActivity opens a car of its list
        Intent intent = new Intent().putExtra(ShowSellCarDetailActivity.FromWhere, 1).putExtra("extra_car_id", "1003");
        ShowSellCarDetailActivity shown = Robolectric.buildActivity(ShowSellCarDetailActivity.class, intent).setup().get();
        final TextView type = (TextView) shown.findViewById(R.id.show_sell_car_type);
        CarsTests.await(() -> type.getText().length() > 0);
        assertEquals("丰田 卡罗拉 2016款 1.6L", type.getText().toString());
        assertEquals("9.2万元", ((TextView) shown.findViewById(R.id.show_sell_car_price)).getText().toString());
    }

    @Test
    public void searchedSellCarShowsWhatTheServerHolds() throws Exception {
        CarsTests.start();
        CarsTests.logIn();
        SellCarModel listed = new SellCarModel();
        listed.id = "1001";
        // as SearchSellCarAdapter opens a row
        Intent intent = new Intent().putExtra(ShowSearchSellCarDetailActivity.FromWhere, ShowSearchSellCarDetailActivity.FromSearch)
                .putExtra(ShowSearchSellCarDetailActivity.DataShow, listed);
        ShowSearchSellCarDetailActivity shown = Robolectric.buildActivity(ShowSearchSellCarDetailActivity.class, intent).setup().get();
        final TextView type = (TextView) shown.findViewById(R.id.show_sell_car_type);
        CarsTests.await(() -> type.getText().length() > 0);
        assertEquals("大众 帕萨特 2015款 1.8T", type.getText().toString());
    }

    private static ShowSearchBuyCarDetailActivity open(String carId) {
        Business business = new Business();
        business.setCarId(carId);
        Intent intent = new Intent().putExtra(ShowSearchBuyCarDetailActivity.FromWhere, ShowSearchBuyCarDetailActivity.FromBusiness)
                .putExtra(ShowSearchBuyCarDetailActivity.DataShow, business);
        return Robolectric.buildActivity(ShowSearchBuyCarDetailActivity.class, intent).setup().get();
    }
}
