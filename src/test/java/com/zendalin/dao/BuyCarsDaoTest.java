/*
 * Checks that a car saved through BuyCarsDao can be rewritten and then removed by its local row
 * id, on Robolectric's application database. After each DAO call, the test reads the brand notes
 * straight from the table with a raw query, so the check does not rely on the DAO's own read
 * methods.
 */
package com.zendalin.dao;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zendalin.database.CarDatabase;
import com.zendalin.model.BuyCarsModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BuyCarsDaoTest {

    @Test
    public void aSavedCarIsUpdatedAndDeletedByItsLocalId() {
        Application app = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = new CarDatabase(app).getWritableDatabase();
        // The table is created with the DAO's own SQL before the DAO is constructed, and this
        // connection is closed so that the DAO and the later reads each open their own.
        db.execSQL(BuyCarsDao.CREATE_TABLE_SQL);
        db.close();
        BuyCarsDao dao = new BuyCarsDao(app);
        dao.insert(car("奥迪"));
        // the first row saved is row 1
        dao.updateById(1, car("宝马"));
        assertEquals("[宝马]", notes(app).toString());
        dao.deleteById(1);
        assertEquals("[]", notes(app).toString());
    }

    /**
     * Every car shares make code "12" and differs only in its brand note, which is the one column
     * read back.
     */
    private static BuyCarsModel car(String brandNote) {
        BuyCarsModel car = new BuyCarsModel();
        car.carMakeCode = "12";
        car.BrandNote = brandNote;
        return car;
    }

    private static List<String> notes(Application app) {
        List<String> notes = new ArrayList<String>();
        SQLiteDatabase db = new CarDatabase(app).getReadableDatabase();
        // There is no where clause, so every row's brand note is collected: "[]" after the delete
        // means the table holds no rows at all.
        Cursor c = db.rawQuery("select " + BuyCarsDao.BRAND_NOTE + " from " + BuyCarsDao.TABLE_NAME, null);
        while (c.moveToNext()) notes.add(c.getString(0));
        c.close();
        db.close();
        return notes;
    }
}
