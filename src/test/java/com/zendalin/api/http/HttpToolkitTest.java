/*
 * Checks parseResponoseData on reply JSON. With errorCode 0 it must return the data member as a
 * string, whether that is an object or a number. With errorCode 5 it must throw a Car273Exception
 * that carries the code and the errorMessage text.
 */
package com.zendalin.api.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.zendalin.api.exception.Car273Exception;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpToolkitTest {

    @Test
    public void successGivesTheDataAndAnErrorCodeThrowsTheServersMessage() throws Exception {
        assertEquals("{\"order_no\":\"A1\"}",
                HttpToolkit.parseResponoseData(null, "{\"errorCode\":0,\"data\":{\"order_no\":\"A1\"}}"));
        // A number as data comes back as its text, so 1 gives "1".
        assertEquals("1", HttpToolkit.parseResponoseData(null, "{\"errorCode\":0,\"data\":1}"));
        try {
            HttpToolkit.parseResponoseData(null, "{\"errorCode\":5,\"errorMessage\":\"订单不存在\",\"errorMessge\":\"订单不存在\"}");
            fail();
        } catch (Car273Exception e) {
            assertEquals(5, e.getErrorCode());
            assertEquals("订单不存在", e.getSimpleMsg());
        }
    }
}
