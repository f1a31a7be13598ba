/*
 * Checks the joining-order screens. A joining merchant's login lands on the order list. An order
 * built from a name, an ID card number and an amount gets an order number starting with a and
 * appears among the unpaid orders. The build button stays disabled until the ID card number is
 * entered. The collection page refuses a seven-digit order id even when padded with spaces, and
 * accepts eight digits. Started activities are found and awaited through helpers shared with
 * OrderPayTest.
 */
package com.zendalin.activity;

import static com.zendalin.activity.OrderPayTest.text;
import static com.zendalin.activity.OrderPayTest.waitFor;
import static com.zendalin.activity.OrderPayTest.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import cn._273.framework.widget.DataListView;

import com.zendalin.huishoukuan.PayActivity;
import com.zendalin.model.JoinOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.backend.OrderActions;

/** Joining orders built and listed; the collection page's order id check. */
@RunWith(RobolectricTestRunner.class)
public class JoiningOrderTest {

    @Test
    public void joiningOrderIsBuiltAndListed() throws Exception {
        // a joining merchant's login (role 100) opens the joining orders
        JoiningOrderActivity orders = (JoiningOrderActivity) StartTesting.loginAs(OrderActions.JOIN_USER);
        // The add button starts the build screen, and waitForStarted gives back its intent so it
        // can be built here.
        orders.findViewById(R.id.search_page_addorder).performClick();
        Activity build = Robolectric.buildActivity(JoiningOrderBuildActivity.class,
                waitForStarted(JoiningOrderBuildActivity.class)).setup().get();
        ((TextView) build.findViewById(R.id.orderbuild_et_carnum)).setText("张三");
        ((TextView) build.findViewById(R.id.orderbuild_et_id_car_num)).setText("110101199003074578");
        ((TextView) build.findViewById(R.id.orderbuild_et_moneynum)).setText("50000");
        // Confirming starts the result screen, which fills in the new order number only later,
        // hence the wait on its text.
        build.findViewById(R.id.orderbuild_bt_sure).performClick();
        Activity result = Robolectric.buildActivity(JoiningOrderBuildResultActivity.class,
                waitForStarted(JoiningOrderBuildResultActivity.class)).setup().get();
        waitFor(() -> text(result, R.id.orderresult_tv_ordernum).length() > 0);
        String no = text(result, R.id.orderresult_tv_ordernum);
        // A joining order number starts with the letter a.
        assertTrue(no.startsWith("a"));

        // This is the list on the orders screen opened by the login, never rebuilt here, so the
        // new order is polled for with find until it shows up.
        DataListView unpaid = (DataListView) orders.findViewById(R.id.order_remains_list);
        waitFor(() -> find(unpaid, no) != null);
        assertEquals("张三", find(unpaid, no).getName());
        assertEquals("50000", find(unpaid, no).getUnreceived_fee());
    }

    @Test
    public void joiningOrderIsNotConfirmedWithoutAnIdCard() throws Exception {
        // Built with no login and no intent, because the check here is on the form alone.
        Activity build = Robolectric.buildActivity(JoiningOrderBuildActivity.class).setup().get();
        ((TextView) build.findViewById(R.id.orderbuild_et_carnum)).setText("张三");
        ((TextView) build.findViewById(R.id.orderbuild_et_moneynum)).setText("50000");
        assertFalse(build.findViewById(R.id.orderbuild_bt_sure).isEnabled());
        ((TextView) build.findViewById(R.id.orderbuild_et_id_car_num)).setText("110101199003074578");
        assertTrue(build.findViewById(R.id.orderbuild_bt_sure).isEnabled());
    }

    @Test
    public void tooShortOrderIdIsRefused() throws Exception {
        Activity pay = Robolectric.buildActivity(PayActivity.class).setup().get();
        TextView id = (TextView) pay.findViewById(R.id.pay_order_id_et);
        // The padding does not make up the length: seven digits with spaces still leave the button
        // disabled, while eight digits enable it.
        id.setText(" 1234567 ");
        assertFalse(pay.findViewById(R.id.pay_sure_bt).isEnabled());
        id.setText("12345678");
        assertTrue(pay.findViewById(R.id.pay_sure_bt).isEnabled());
    }

    /**
     * Scans the list's data in order for the JoinOrder with the given order number and skips other
     * items. It returns null while no item matches, which is what lets waitFor poll it.
     */
    static JoinOrder find(DataListView list, String no) {
        for (Object o : list.getData()) {
            if (o instanceof JoinOrder && no.equals(((JoinOrder) o).getOrder_no())) return (JoinOrder) o;
        }
        return null;
    }
}
