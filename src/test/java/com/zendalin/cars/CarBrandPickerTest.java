/*
 * Exercises the car picker chain. CarBrandActivity lists brands and starts CarSeriesModelActivity
 * for a result, which lists the series and then the picked series' models, and finishes with a
 * chosen or hand-typed model. Each test calls CarsTests.start first, and waits with
 * CarsTests.await because a DataListView fills asynchronously. CarsTests.click picks a row by one
 * of its data fields. The brand screen's own result is checked only after the series screen's
 * result Intent is fed back to it.
 */
package com.zendalin.cars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import cn._273.framework.app.PickerActivity;
import cn._273.framework.widget.DataListView;

import com.zendalin.activity.R;
import com.zendalin.sync.CarBrandActivity;
import com.zendalin.sync.CarSeriesModelActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowActivity;


@RunWith(RobolectricTestRunner.class)
public class CarBrandPickerTest {

    @Test
    public void picksBrandSeriesAndModelFromTheServer() throws Exception {
        CarsTests.start();
        // Opened with extra_has_all false and extra_is_show true; two brands are expected back
        // from the server.
        CarBrandActivity brands = Robolectric.buildActivity(CarBrandActivity.class,
                new Intent().putExtra("extra_has_all", false).putExtra("extra_is_show", true)).setup().get();
        DataListView brandList = (DataListView) brands.findViewById(R.id.index_select_list);
        CarsTests.await(brandList);
        assertEquals(2, brandList.getData().size());
        assertEquals(View.GONE, brands.findViewById(R.id.index_select_loading_fail_layout).getVisibility()); // loaded, no failure shown
        CarsTests.click(brandList, "text", "大众");

        // Choosing a brand starts the series screen for a result, and next.intent is kept so that
        // result can be answered at the end.
        ShadowActivity.IntentForResult next = shadowOf(brands).getNextStartedActivityForResult();
        assertEquals(CarSeriesModelActivity.class.getName(), next.intent.getComponent().getClassName());
        CarSeriesModelActivity series = Robolectric.buildActivity(CarSeriesModelActivity.class, next.intent)
                .setup().get();
        DataListView seriesList = (DataListView) series.findViewById(R.id.car_series_list_273);
        CarsTests.await(seriesList);
        assertEquals(2, seriesList.getData().size());
        assertEquals(View.GONE, series.findViewById(R.id.index_select_loading_fail_layout).getVisibility());
        View seriesBar = series.findViewById(R.id.car_series_layout);
        assertEquals(View.GONE, seriesBar.getVisibility()); // no series picked yet
        CarsTests.click(seriesList, "text", "帕萨特");
        // the picked series heads the models, with the link to type a model by hand (the sell form's picker)
        assertEquals("帕萨特", ((TextView) seriesBar.findViewById(R.id.brand_series_name_tv)).getText().toString());
        assertEquals(series.getString(R.string.cars_input_model),
                ((TextView) seriesBar.findViewById(R.id.brand_series_input_tv)).getText().toString());

        DataListView modelList = (DataListView) series.findViewById(R.id.car_model_list_273);
        CarsTests.await(modelList);
        assertEquals(2, modelList.getData().size());
        // Model 112 is chosen by its id field, which finishes the series screen at once with the
        // model's id and its full name.
        CarsTests.click(modelList, "id", "112");
        assertTrue(series.isFinishing());
        Intent picked = shadowOf(series).getResultIntent();
        assertEquals(112, picked.getIntExtra("extra_return_model_id", 0));
        assertEquals("大众 2016款2.0T 自动尊荣版", picked.getStringExtra(CarSeriesModelActivity.EXTRA_RETURN_TOTAL_NAME));

        // Feeding the series result back must finish the brand screen with the text "大众 帕萨特" and
        // the value "1,11", which is brand id 1 and series id 11 joined by a comma.
        shadowOf(brands).receiveResult(next.intent, Activity.RESULT_OK, picked);
        assertTrue(brands.isFinishing());
        Intent result = shadowOf(brands).getResultIntent();
        assertEquals("大众 帕萨特", result.getStringExtra(PickerActivity.EXTRA_TEXT));
        assertEquals("1,11", result.getStringExtra(PickerActivity.EXTRA_VALUE));
    }

    @Test
    public void aModelTypedByHandGoesBackWithItsSeries() throws Exception {
        CarsTests.start();
        Intent pickSeries = new Intent().putExtra("extra_brand_id", 1).putExtra("extra_brand_name", "大众")
                .putExtra("extra_is_local_data", true).putExtra("extra_is_show", true); // as the brand list opens it for the sell form
        CarSeriesModelActivity series = Robolectric.buildActivity(CarSeriesModelActivity.class, pickSeries).setup().get();
        DataListView seriesList = (DataListView) series.findViewById(R.id.car_series_list_273);
        CarsTests.await(seriesList);
        CarsTests.click(seriesList, "text", "帕萨特");
        // Tapping the series bar's input text opens a dialog for typing a model name.
        series.findViewById(R.id.car_series_layout).findViewById(R.id.brand_series_input_tv).performClick();
        android.app.Dialog typing = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((TextView) typing.findViewById(R.id.dialog_edt)).setText("1.4T 手动舒适版");
        typing.findViewById(R.id.dialog_btn_ok).performClick();
        assertTrue(series.isFinishing());
        Intent picked = shadowOf(series).getResultIntent();
        // A hand-typed model goes back with id -1, its typed name and the picked series' id 11.
        assertEquals(-1, picked.getIntExtra("extra_return_model_id", 0));
        assertEquals("1.4T 手动舒适版", picked.getStringExtra("extra_return_model_name"));
        assertEquals(11, picked.getIntExtra("extra_return_series_id", 0));
    }

    @Test
    public void theBrandListKeepsOneFooterWhenTheScreenComesBack() throws Exception {
        CarsTests.start();
        // Kept as a controller so the screen can be paused and resumed.
        ActivityController<CarBrandActivity> brands = Robolectric.buildActivity(CarBrandActivity.class, new Intent()).setup();
        DataListView brandList = (DataListView) brands.get().findViewById(R.id.index_select_list);
        CarsTests.await(brandList);
        brands.pause().resume(); // as after the series page
        CarsTests.await(brandList);
        // The reload after resume must not add a second footer, so the count stays at 1.
        assertEquals(1, brandList.getFooterViewsCount());
    }

    @Test
    public void aSeriesListThatFailedOfflineLoadsWhenItsFooterIsTapped() throws Exception {
        CarsTests.start();
        ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Application.CONNECTIVITY_SERVICE);
        // No active network while the screen is built, so its first series load fails.
        shadowOf(net).setActiveNetworkInfo(null);
        Intent pickSeries = new Intent().putExtra("extra_brand_id", 1).putExtra("extra_brand_name", "大众")
                .putExtra("extra_is_local_data", true);
        CarSeriesModelActivity series = Robolectric.buildActivity(CarSeriesModelActivity.class, pickSeries).setup().get();
        DataListView seriesList = (DataListView) series.findViewById(R.id.car_series_list_273);
        // The network comes back as connected Wi-Fi before the retry.
        shadowOf(net).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The footer is the retry control, and tapping it must load the two series.
        seriesList.getFooterView(0).performClick();
        CarsTests.await(seriesList);
        // getData may be null after a failed load, so null counts as 0 and the assert reports a
        // plain count.
        assertEquals(2, seriesList.getData() == null ? 0 : seriesList.getData().size());
    }
}
