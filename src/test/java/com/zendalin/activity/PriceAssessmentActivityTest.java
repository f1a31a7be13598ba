package com.zendalin.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn._273.framework.util.Obj;

import com.zendalin.model.PriceAssessModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import stub.backend.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PriceAssessmentActivityTest {

    @Test
    public void anAssessmentReturnsItsPrice() throws Exception {
        StubServer server = ToolsTesting.login(RuntimeEnvironment.getApplication());
        server.insert("eval_model", Obj.r("model_id", "8802", "name", "速腾", "new_price", "20"));
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PriceAssessmentActivity.class)
                .putExtra(PriceAssessmentActivity.ACTION_FROM, PriceAssessmentActivity.FROM_MANGE);
        PriceAssessmentActivity form = Robolectric.buildActivity(PriceAssessmentActivity.class, start).setup().get();
        assertEquals("北京市", ((TextView) form.findViewById(R.id.price_assess_city)).getText().toString());
        form.findViewById(R.id.price_assess_submit).performClick();
        assertEquals(View.VISIBLE, form.findViewById(R.id.price_assess_alert_car).getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.price_assess_alert_kilometer).getVisibility());

        form.findViewById(R.id.price_assess_car).performClick();
        Intent pick = shadowOf(form).getNextStartedActivity();
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent()
                .putExtra("extra_return_brand_id", 1).putExtra("extra_return_series_id", 2)
                .putExtra("extra_return_model_id", 8802).putExtra("extra_return_brand_name", "大众")
                .putExtra("extra_return_series_name", "速腾").putExtra("extra_return_model_name", "1.4T"));
        assertEquals("大众速腾1.4T", ((TextView) form.findViewById(R.id.price_assess_car)).getText().toString());
        Calendar now = Calendar.getInstance();
        ((TextView) form.findViewById(R.id.price_assess_card_time))
                .setText(now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-1");
        ((EditText) form.findViewById(R.id.price_assess_kilometer)).setText("3");
        form.findViewById(R.id.price_assess_submit).performClick();
        ToolsTesting.await(() -> shadowOf(form).peekNextStartedActivity() != null);
        Intent result = shadowOf(form).getNextStartedActivity();
        assertEquals("18.80", ((PriceAssessModel) result.getSerializableExtra(
                PriceAssessmentResultActivity.PRICE_ASSESSMENT_EXTRA_NAME)).getPrice());

        PriceAssessmentResultActivity shown = Robolectric.buildActivity(PriceAssessmentResultActivity.class, result).setup().get();
        ToolsTesting.await(() -> shown.findViewById(R.id.priceassessment_SuggestPrice_name_value1) != null);
        assertEquals("18.80万", ((TextView) shown.findViewById(R.id.priceassessment_SuggestPrice_name_value1)).getText().toString());
    }
}
