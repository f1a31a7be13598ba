/*
 * Drives the price-assessment form through Robolectric against the stub backend and checks the
 * result screen that the form opens. The submit helper types the kilometres, answers the model
 * picker with a made-up result, sets the first-registration date and returns the intent the form
 * starts. assess builds the result activity from that intent, and price and captions read the
 * computed price and the recommended cars once they appear. The first test checks pricing and
 * recommendations, including a car taken off sale. The second cuts the connection after the price
 * is computed and counts how often the similar-cars request runs.
 */
package com.zendalin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import com.zendalin.model.SellCarModel;

import stub.backend.StubServer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class PriceAssessmentActivityTest {

    @Test
    public void aModelIsPricedFromItsFactoryPriceAgeAndKilometres() throws Exception {
        PriceAssessmentActivity form = ToolsTesting.fromTools("car273://app/priceAssessment", PriceAssessmentActivity.class);
        assertEquals("北京", ((TextView) form.findViewById(R.id.price_assess_city)).getText().toString());
        // Submitting before a model and kilometres are given keeps the form open and shows both
        // alerts.
        form.findViewById(R.id.price_assess_submit).performClick();
        assertEquals(View.VISIBLE, form.findViewById(R.id.price_assess_alert_car).getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.price_assess_alert_kilometer).getVisibility());

        // 帕萨特 1.8T (factory price 23.98万), two years old, 5万 km: 23.98 × 0.85² × (1 − 5 × 0.02)
        PriceAssessmentResultActivity passat = assess(form, 111, "1.8T 自动豪华版", 2, "5");
        // Traced: 0.85² is 0.7225, 23.98 × 0.7225 is about 17.326, and times 0.9 that is about
        // 15.593, shown to two places as 15.59万.
        assertEquals("15.59万", price(passat));
        // the cars on sale of that model are recommended below the price
        ListView similar = (ListView) passat.findViewById(R.id.listView_result);
        // The recommendation list loads asynchronously, so the caption is awaited before it is
        // asserted.
        ToolsTesting.await(() -> captions(similar).contains("大众 帕萨特 2015款 1.8T 自动豪华版"));
        assertTrue(captions(similar).contains("大众 帕萨特 2015款 1.8T 自动豪华版"));
        // my own car among them opens as mine
        for (int i = 0; i < similar.getAdapter().getCount(); i++) {
            Object car = similar.getAdapter().getItem(i);
            if (car instanceof SellCarModel && "1001".equals(((SellCarModel) car).id)) similar.getAdapter().getView(i, null, similar).performClick();
        }
        assertEquals(MySellCarDetailsActivity.class.getName(), shadowOf(passat).getNextStartedActivity().getComponent().getClassName());
        // a car no longer on sale (停售) is not recommended
        Map<String, Object> car = StubServer.start().select("sale", "id", "1001").get(0);
        // Status "3" marks the stubbed car as 停售; the finally block puts "1" back so the change
        // does not outlast this test even when an assertion fails.
        car.put("car_status", "3");
        try {
            PriceAssessmentResultActivity again = assess(form, 111, "1.8T 自动豪华版", 2, "5");
            // The loading row turning GONE signals that the list request has finished, so an empty
            // list here means nothing was recommended, not that nothing has loaded yet.
            ToolsTesting.await(() -> again.findViewById(R.id.layout_car_list_loading).getVisibility() == View.GONE);
            assertTrue(captions((ListView) again.findViewById(R.id.listView_result)).isEmpty());
        } finally {
            car.put("car_status", "1");
        }
        // 帕萨特 2.0T (27.58万), new, 3万 km: 27.58 × (1 − 3 × 0.02)
        assertEquals("25.93万", price(assess(form, 112, "2.0T 自动尊荣版", 0, "3")));
    }

    @Test
    public void similarCarsThatFailOfflineAreAskedOnceMoreThenReported() throws Exception {
        PriceAssessmentActivity form = ToolsTesting.fromTools("car273://app/priceAssessment", PriceAssessmentActivity.class);
        Intent result = submit(form, 111, "1.8T 自动豪华版", 2, "5");
        // the connection is lost once the price is in
        shadowOf((ConnectivityManager) form.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AtomicInteger asked = new AtomicInteger();
        // Each task handed to the paused AsyncTask executor is counted and then run on the real
        // thread pool, so the count is the number of list requests started.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            asked.incrementAndGet();
            AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
        });
        PriceAssessmentResultActivity shown = Robolectric.buildActivity(PriceAssessmentResultActivity.class, result).setup().get();
        // The wait also stops once a third request starts, so a retry loop ends the wait instead
        // of hanging it, and the next assertion then fails on the count.
        ToolsTesting.await(() -> shown.findViewById(R.id.layout_car_list_loading).getVisibility() == View.GONE || asked.get() > 2);
        // Two requests: the first load plus exactly one repeat after it failed offline.
        assertEquals(2, asked.get());
        ListView similar = (ListView) shown.findViewById(R.id.listView_result);
        // The last adapter position holds the footer view, which reports the no-connection string.
        View footer = similar.getAdapter().getView(similar.getAdapter().getCount() - 1, null, similar);
        assertEquals(shown.getString(R.string.net_noconnect),
                ((TextView) footer.findViewById(R.id.pulldown_footer_text)).getText().toString());
    }

    /**
     * Collects the brand captions of SellCarModel items only, so footers and other non-car entries
     * are left out and an empty list yields an empty result.
     */
    private static List<String> captions(ListView list) {
        List<String> captions = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object car = list.getAdapter().getItem(i);
            if (car instanceof SellCarModel) captions.add(((SellCarModel) car).brand_caption);
        }
        return captions;
    }

    private static String price(PriceAssessmentResultActivity shown) throws Exception {
        // The price view is looked up until it exists, since the result screen shows it only once
        // the assessment has loaded.
        ToolsTesting.await(() -> shown.findViewById(R.id.priceassessment_SuggestPrice_name_value1) != null);
        return ((TextView) shown.findViewById(R.id.priceassessment_SuggestPrice_name_value1)).getText().toString();
    }

    /** The result screen of {@link #submit}. */
    private static PriceAssessmentResultActivity assess(PriceAssessmentActivity form, int model, String name, int years, String km) throws Exception {
        return Robolectric.buildActivity(PriceAssessmentResultActivity.class, submit(form, model, name, years, km)).setup().get();
    }

    /** Types the kilometres, picks the model and a first registration years ago this month, submits; returns the result screen's intent. */
    private static Intent submit(PriceAssessmentActivity form, int model, String name, int years, String km) throws Exception {
        ((EditText) form.findViewById(R.id.price_assess_kilometer)).setText(km);
        form.findViewById(R.id.price_assess_car).performClick();
        // The click starts the model picker; its intent is consumed and answered as if the user
        // had picked brand 1, series 11 and the given model.
        Intent pick = shadowOf(form).getNextStartedActivity();
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent()
                .putExtra("extra_return_brand_id", 1).putExtra("extra_return_series_id", 11)
                .putExtra("extra_return_model_id", model).putExtra("extra_return_brand_name", "大众")
                .putExtra("extra_return_series_name", "帕萨特").putExtra("extra_return_model_name", name));
        // The form names the car by joining brand, series and model name without spaces.
        assertEquals("大众帕萨特" + name, ((TextView) form.findViewById(R.id.price_assess_car)).getText().toString());
        assertEquals(km, ((EditText) form.findViewById(R.id.price_assess_kilometer)).getText().toString()); // typed before, kept
        // Calendar months count from zero, hence the + 1; the day is always the first, and with
        // years 0 the registration falls in the current month.
        Calendar now = Calendar.getInstance();
        ((TextView) form.findViewById(R.id.price_assess_card_time))
                .setText((now.get(Calendar.YEAR) - years) + "-" + (now.get(Calendar.MONTH) + 1) + "-1");
        form.findViewById(R.id.price_assess_submit).performClick();
        // peek waits without consuming the started intent, so getNextStartedActivity can still
        // return it.
        ToolsTesting.await(() -> shadowOf(form).peekNextStartedActivity() != null);
        return shadowOf(form).getNextStartedActivity();
    }
}
