/*
 * Checks that GroupParser turns a JSON array into a Group by running an element parser over each
 * element, in array order. It is exercised with VerifyMessageParser and with DepartmentParser.
 */
package com.zendalin.parser.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zendalin.model.Department;
import com.zendalin.model.Group;
import com.zendalin.model.VerifyMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageParsersTest {

    @Test
    public void verifyMessagesOfTheServerListBecomeModelsInOrder() throws Exception {
        JSONArray info = new JSONArray("[{\"id\":7,\"title\":\"审核通过\",\"create_time\":1450000000,"
                + "\"info_id\":\"S12\",\"car_id\":\"12\",\"appraised_price\":\"8.5\",\"is_read\":1,\"type\":2},"
                + "{\"id\":8,\"title\":\"审核未通过\",\"info_id\":\"B3\",\"is_read\":2,\"reason\":\"照片不清\"}]");

        // The second message lacks create_time, car_id, appraised_price and type, and it still
        // parses.
        Group<VerifyMessage> messages = new GroupParser<VerifyMessage>(new VerifyMessageParser()).parse(info);

        assertEquals(2, messages.size());
        VerifyMessage passed = messages.get(0);
        assertEquals(7, passed.getId());
        assertEquals("S12", passed.getInfoId());
        // appraised_price arrives as the string "8.5" and is read as a float.
        assertEquals(8.5f, passed.getPrice(), 0.001f);
        assertTrue(passed.isRead());
        assertEquals(2, passed.getType());
        assertFalse("only is_read 1 marks a message read", messages.get(1).isRead());
        assertEquals("照片不清", messages.get(1).getReason());
    }

    @Test
    public void departmentsPreferIdOverDeptIdAndABadElementFailsTheList() throws Exception {
        // DepartmentParser is given null, so these cases use no context.
        GroupParser<Department> parser = new GroupParser<Department>(new DepartmentParser(null));
        Group<Department> depts = parser.parse(new JSONArray(
                "[{\"id\":5,\"dept_id\":9,\"dept_name\":\"北京店\",\"telephone\":\"010-1\"},{\"dept_id\":9}]"));
        // The first department has both id 5 and dept_id 9 and gets 5; the second has only dept_id
        // 9 and falls back to it.
        assertEquals(5, depts.get(0).getId());
        assertEquals("北京店", depts.get(0).getName());
        assertEquals(9, depts.get(1).getId());

        try {
            // A non-object element does not get skipped: the whole parse throws a JSONException.
            parser.parse(new JSONArray("[{\"id\":1},\"not an object\"]"));
            fail("an element that is no object must fail the parse");
        } catch (JSONException expected) {
        }
    }
}
