/*
 * Logs in with ToolsTesting, submits price assessments for one car, and collects each listener
 * result as an array of success flag, error and model. One known model gets a price, and an
 * unknown model id gets a refusal.
 */
package com.zendalin.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zendalin.activity.ToolsTesting;
import com.zendalin.model.PriceAssessModel;
import com.zendalin.model.SellCarModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PriceAssessSubmitThreadTest {

    @Test
    public void anAssessmentReturnsItsPriceAndAnUnknownModelIsRefused() throws Exception {
        ToolsTesting.login(RuntimeEnvironment.getApplication());
        Calendar now = Calendar.getInstance();
        SellCarModel car = new SellCarModel();
        // The registration date is the first of the current month, and Calendar months start at 0,
        // hence the +1: in March this gives "YYYY-3-1".
        car.card_time = now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-1";
        car.province = "1";
        car.city = "101";
        car.kilometer = "3";
        car.model_id = "111";
        List<Object[]> results = assess(car);
        assertTrue((Boolean) results.get(0)[0]);
        PriceAssessModel price = (PriceAssessModel) results.get(0)[2];
        // For model 111, the price is 22.54 and the range is 21.41-23.67; element 1 of the
        // other-site links carries the given title.
        assertEquals("22.54", price.getPrice());
        assertEquals("21.41-23.67", price.getPrice_range());
        assertEquals("赶集帕萨特1.8T 自动豪华版", price.getOther_price_links().get(1).get("title"));

        car.model_id = "9999";
        results = assess(car);
        // For model 9999, the result is a failure with this message and no model.
        assertFalse((Boolean) results.get(0)[0]);
        assertEquals("暂无该车型的估价数据", results.get(0)[1]);
        assertNull(results.get(0)[2]);
    }

    /**
     * Runs one assessment and waits through ToolsTesting.await until showResult has been called.
     * onPreExecute is ignored, so the list holds exactly one result.
     */
    private static List<Object[]> assess(SellCarModel car) throws Exception {
        final List<Object[]> results = new ArrayList<Object[]>();
        new PriceAssessSubmitThread(RuntimeEnvironment.getApplication(), car,
                new PriceAssessSubmitThread.PriceAssessSubmitResultListener() {
                    @Override
                    public void onPreExecute() {
                    }

                    @Override
                    public void showResult(boolean isSucc, String error, PriceAssessModel model) {
                        results.add(new Object[]{isSucc, error, model});
                    }
                }).execute();
        ToolsTesting.await(() -> !results.isEmpty());
        return results;
    }
}
