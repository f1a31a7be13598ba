package com.zendalin.cars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cn._273.framework.app.PickerActivity;
import cn._273.framework.widget.DataListView;

import com.zendalin.activity.R;
import com.zendalin.sync.CarBrandActivity;
import com.zendalin.sync.CarSeriesModelActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;


@RunWith(RobolectricTestRunner.class)
public class CarBrandPickerTest {

    @Test
    public void picksBrandSeriesAndModelFromTheServer() throws Exception {
        CarsTests.start();
        CarBrandActivity brands = Robolectric.buildActivity(CarBrandActivity.class,
                new Intent().putExtra("extra_has_all", false)).setup().get();
        DataListView brandList = (DataListView) brands.findViewById(R.id.index_select_list);
        CarsTests.await(brandList);
        assertEquals(2, brandList.getData().size());
        CarsTests.click(brandList, "text", "大众");

        ShadowActivity.IntentForResult next = shadowOf(brands).getNextStartedActivityForResult();
        assertEquals(CarSeriesModelActivity.class.getName(), next.intent.getComponent().getClassName());
        CarSeriesModelActivity series = Robolectric.buildActivity(CarSeriesModelActivity.class, next.intent)
                .setup().get();
        DataListView seriesList = (DataListView) series.findViewById(R.id.car_series_list_273);
        CarsTests.await(seriesList);
        assertEquals(2, seriesList.getData().size());
        CarsTests.click(seriesList, "text", "帕萨特");

        DataListView modelList = (DataListView) series.findViewById(R.id.car_model_list_273);
        CarsTests.await(modelList);
        assertEquals(2, modelList.getData().size());
        CarsTests.click(modelList, "id", "112");
        assertTrue(series.isFinishing());
        Intent picked = shadowOf(series).getResultIntent();
        assertEquals(112, picked.getIntExtra("extra_return_model_id", 0));
        assertEquals("大众 2016款2.0T 自动尊荣版", picked.getStringExtra(CarSeriesModelActivity.EXTRA_RETURN_TOTAL_NAME));

        shadowOf(brands).receiveResult(next.intent, Activity.RESULT_OK, picked);
        assertTrue(brands.isFinishing());
        Intent result = shadowOf(brands).getResultIntent();
        assertEquals("大众 帕萨特", result.getStringExtra(PickerActivity.EXTRA_TEXT));
        assertEquals("1,11", result.getStringExtra(PickerActivity.EXTRA_VALUE));
    }
}
