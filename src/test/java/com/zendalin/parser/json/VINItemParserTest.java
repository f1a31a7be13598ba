/*
 * Checks VINItemParser on a response that mixes usable and unusable sections, and keeps the VIN it
 * was given.
 */
package com.zendalin.parser.json;

import static org.junit.Assert.assertEquals;

import com.zendalin.model.VINModel;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VINItemParserTest {

    @Test
    public void parseCollectsTheBasicInfoCellsAndSkipsModelsWithoutData() throws Exception {
        JSONArray sections = new JSONArray("[[{\"title\":\"基本信息\",\"data\":[{\"id\":\"212\",\"value\":\"Sedan 1.6L\"},"
                + "{\"id\":\"100\",\"value\":\"2012\"}]},{\"title\":\"no data\"}],\"not an array\","
                + "[{\"title\":\"基本信息\",\"data\":[{\"id\":\"212\",\"value\":\"Manual\"}]}]]");

        // Of three top-level entries, the string is skipped, leaving 2 items. In the first item,
        // the model with no "data" is dropped, leaving 1. The car info collects each "212" cell's
        // value in order, "Sedan 1.6L" then "Manual", while the "100" cell is left out.
        VINModel model = new VINItemParser().parse("LSVAA4182E2123456", sections);

        assertEquals("LSVAA4182E2123456", model.getVINNumber());
        assertEquals(2, model.getVINItems().size());
        assertEquals(1, model.getVINItems().get(0).getVINModels().size());
        assertEquals(Arrays.asList("Sedan 1.6L", "Manual"), model.getCarInfoList());
    }
}
