/*
 * Checks the alphabet index CarSyncAdapter builds from its brand list, which a fast-scroll index
 * would use to jump.
 */
package com.zendalin.sync.adapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.zendalin.sync.model.CarSync;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CarSyncAdapterTest {

    @Test
    public void brandIndexJumpsToTheFirstBrandOfEachInitialAndGroupsBlankOnesUnderHash() {
        List<CarSync> brands = new ArrayList<CarSync>();
        for (String[] b : new String[][] { { "a", "奥迪" }, { "a", "阿尔法" }, { "b", "宝马" }, { "", "其他" } }) {
            CarSync car = new CarSync();
            car.setInitial(b[0]);
            car.setName(b[1]);
            brands.add(car);
        }

        CarSyncAdapter adapter = new CarSyncAdapter(RuntimeEnvironment.getApplication(), brands);

        // Initials become upper-case sections in first-seen order, so "a", "a", "b" give "A" and
        // "B", and a blank initial falls under "#".
        assertArrayEquals(new Object[] { "A", "B", "#" }, adapter.getSections());
        // Section 1, "B", jumps to 宝马 at position 2; section 2, "#", jumps to 其他 at position 3.
        // Each jump goes to the first brand with that initial.
        assertEquals(2, adapter.getPositionForSection(1));
        assertEquals(3, adapter.getPositionForSection(2));
    }
}
