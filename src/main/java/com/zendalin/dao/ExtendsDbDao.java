/*
 * Gives read access to a prebuilt region database, cartype.db under GlobalData.EXTEND_DB_PATH,
 * which is copied on first use from the app asset car_type.jpg; it also builds a car-type list
 * from two string-array resources. getDatabase is the single way into that file: the province,
 * city and district loaders and the three name lookups each call it, run one query and close both
 * the cursor and the database before returning. When getDatabase yields null, getProvince and
 * getCity return null, getDistrict returns an empty list and the name lookups return an empty
 * string. The name lookups take their context from ActivityUtils.topActivity().
 */
package com.zendalin.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import cn._273.framework.app.ActivityUtils;

import com.zendalin.activity.R;
import com.zendalin.globleData.GlobalData;
import com.zendalin.model.CarTypeModel;
import com.zendalin.model.CityModel;
import com.zendalin.model.DistrictModel;
import com.zendalin.model.ProvinceModel;
import com.zendalin.util.Car273Util;
import com.zendalin.util.SDcardUtil;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class ExtendsDbDao {

    /**
     * 得到车型库(SD卡)的DataBase对象
     *
     * @param context
     * @return 如果获取DataBase失败，返回null
     */
    public static SQLiteDatabase getDatabase(Context context) {
        // Nothing is copied or opened unless the SD card is usable; otherwise control falls
        // through to the null return.
        if (SDcardUtil.isSDcardCanUse()) {
            // The single-pass do-while lets each failure break out to the shared null return
            // below.
            do {
                File dir = new File(GlobalData.EXTEND_DB_PATH);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File file = new File(GlobalData.EXTEND_DB_PATH + "/cartype.db");
                // The asset is copied only when the file is absent; an existing cartype.db is
                // opened as it is.
                if (!file.exists()) {

                    // Without the bundled database the user is told to reinstall, and no file is
                    // created.
                    if (!Car273Util.apkHasCarTypeDB(context)) {
                        Toast.makeText(context, "车型库不可用,请重新下载安装!", Toast.LENGTH_LONG).show();
                        break;
                    }
                    // Declared outside the try so the catch block can close whichever stream was
                    // opened.
                    InputStream is = null;
                    FileOutputStream fos = null;
                    try {
                        is = context.getAssets().open("car_type.jpg");
                        fos = new FileOutputStream(file);
                        byte[] buffer = new byte[1024 * 8];
                        int count;
                        // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                        while ((count = is.read(buffer)) >= 0) {
                            fos.write(buffer, 0, count);
                        }
                        fos.close();
                        is.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        IoUtils.closeSilently(fos);
                        IoUtils.closeSilently(is);
                        file.delete();
                        // 如果操作SD卡失败
                        break;
                    }
                }
                // Opens the copied or existing file; each caller closes it when done.
                return SQLiteDatabase.openOrCreateDatabase(file, null);
            } while (false);
        }
        // 如果拷贝资源文件失败，或者SDCARD不能用，返回NULL。
        return null;
    }

    /**
     * 从资源数组读取车型信息
     *
     * @param context 上下文
     * @return 车型列表或空列表
     */

    public static ArrayList<CarTypeModel> getCarType(Context context) {
        ArrayList<CarTypeModel> array = new ArrayList<CarTypeModel>();
        // The two resource arrays are read as parallel lists, pairing entry i of ids with entry i
        // of names.
        String names[] = context.getResources().getStringArray(R.array.db_car_type_name);
        String ids[] = context.getResources().getStringArray(R.array.db_car_type_id);

        // Unequal lengths give an empty list rather than pairing mismatched entries.
        if (names == null || ids == null || names.length != ids.length) {
            return array;
        }

        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            String id = ids[i];
            // For example, names {"A", "B"} and ids {"1", "2"} yield CarTypeModel("1", "A") then
            // CarTypeModel("2", "B").
            CarTypeModel car = new CarTypeModel(id, name);
            array.add(car);
        }

        return array;
    }


    /**
     * 加载省份信息
     *
     * @param context 上下文
     * @return 省份信息列表或者空，当车型库SD卡不可用、查询失败或者查询无内容的时候
     */

    public static ArrayList<ProvinceModel> getProvince(Context context) {
        SQLiteDatabase db = getDatabase(context);
        // Null here means the database is unavailable; a query that finds no rows gives an empty
        // list instead.
        if (db == null) {
            return null;
        }
        ArrayList<ProvinceModel> array = new ArrayList<ProvinceModel>();

        String sql = "select * from Province ORDER BY SPELL;";
        Cursor c = db.rawQuery(sql, null);
        if (c == null) {
            db.close();
            return null;
        }

        // Column positions are looked up once before the loop rather than for each row.
        int index_id = c.getColumnIndex("ID");
        int index_name = c.getColumnIndex("DOMAIN_NAME");
        int index_spell = c.getColumnIndex("SPELL");
        if (c.moveToFirst()) {
            while (!c.isAfterLast()) {
                int id = c.getInt(index_id);
                String name = c.getString(index_name);
                String spell = c.getString(index_spell);
                ProvinceModel pro = new ProvinceModel(id, name, spell);
                array.add(pro);
                c.moveToNext();
            }
        }
        c.close();
        db.close();
        return array;
    }


    /**
     * 加载城市 信息
     *
     * @param context 上下文
     * @return 城市信息列表或者空，当车型库SD卡不可用、查询失败或者查询无内容的时候
     */


    public static ArrayList<CityModel> getCity(Context context, String pid) {
        SQLiteDatabase db = getDatabase(context);

        if (db == null) {
            return null;
        }

        ArrayList<CityModel> array = new ArrayList<CityModel>();

        // pid is bound as a parameter, so only cities whose PROVINCE equals it come back, sorted
        // by SPELL.
        String sql = "select * from City where PROVINCE = ? order by SPELL;";
        Cursor c = db.rawQuery(sql, new String[]{pid});

        if (c == null) {
            db.close();
            return null;
        }

        int index_id = c.getColumnIndex("ID");
        int index_name = c.getColumnIndex("NAME");
        int index_province = c.getColumnIndex("PROVINCE");
        int index_spell = c.getColumnIndex("SPELL");
        if (c.moveToFirst()) {
            while (!c.isAfterLast()) {
                int id = c.getInt(index_id);
                String name = c.getString(index_name);
                String spell = c.getString(index_spell);
                int province = c.getInt(index_province);
                CityModel city = new CityModel(id, name, province, spell);
                array.add(city);
                c.moveToNext();
            }

        }
        c.close();
        db.close();
        return array;
    }

    public static String getProvinceName(String province_id) {
        // The context comes from the top activity because the name lookups take no context
        // parameter.
        Context context = ActivityUtils.topActivity();
        SQLiteDatabase db = getDatabase(context);
        if (db == null) {
            return "";
        }
        // The database is already open here, so it is closed before the empty-id return; a null
        // province_id throws NullPointerException at this check.
        if (province_id.equals("")) {
            db.close();
            return "";
        }
        String sql = "select * from Province where ID=?;";
        Cursor c = db.rawQuery(sql, new String[]{province_id});
        if (c == null) {
            db.close();
            return "";
        }
        int index_name = c.getColumnIndex("DOMAIN_NAME");
        String name;
        // Only the first matching row is read; with no match the result is an empty string.
        if (c.moveToFirst()) {
            name = c.getString(index_name);
            c.close();
            db.close();
            return name;
        } else {
            c.close();
            db.close();
            return "";
        }
    }

    public static String getCityName(String cityId) {
        Context context = ActivityUtils.topActivity();
        SQLiteDatabase db = getDatabase(context);
        if (db == null) {
            return "";
        }
        // Unlike the province and district lookups, this one also treats a null id as empty.
        if (cityId == null || cityId.equals("")) {
            db.close();
            return "";
        }
        String sql = "select * from City where ID = ?;";
        Cursor c = db.rawQuery(sql, new String[]{cityId});
        if (c == null) {
            db.close();
            return "";
        }
        int index_name = c.getColumnIndex("NAME");
        String name;
        if (c.moveToFirst()) {
            name = c.getString(index_name);
            c.close();
            db.close();
            return name;
        } else {
            c.close();
            db.close();
            return "";
        }
    }

    /**
     * 加载区县 信息
     *
     * @param context 上下文
     * @return 区县信息列表，当车型库SD卡不可用或查询失败的时候返回空列表
     */

    public static ArrayList<DistrictModel> getDistrict(Context context, String CID) {
        SQLiteDatabase db = getDatabase(context);

        if (db == null) {
            // Here an unavailable database is reported with a toast and gives an empty list, not
            // null.
            Toast.makeText(context, "读取SD卡失败", Toast.LENGTH_LONG).show();
            return new ArrayList<DistrictModel>();
        }
        ArrayList<DistrictModel> array = new ArrayList<DistrictModel>();

        String sql = "select * from District where CITY = ? order by SPELL;";
        Cursor c = db.rawQuery(sql, new String[]{CID});
        if (c == null) {
            db.close();
            return new ArrayList<DistrictModel>();
        }
        int index_id = c.getColumnIndex("ID");
        int index_name = c.getColumnIndex("NAME");
        int index_city = c.getColumnIndex("CITY");
        int index_spell = c.getColumnIndex("SPELL");
        if (c.moveToFirst()) {
            while (!c.isAfterLast()) {
                int id = c.getInt(index_id);
                String name = c.getString(index_name);
                String spell = c.getString(index_spell);
                int city = c.getInt(index_city);
                DistrictModel district = new DistrictModel(id, name, city, spell);
                array.add(district);
                c.moveToNext();
            }

        }
        c.close();
        db.close();
        return array;
    }

    public static String getDistrictName(String districtId) {
        Context context = ActivityUtils.topActivity();
        SQLiteDatabase db = getDatabase(context);
        if (db == null) {
            return "";
        }
        // A null districtId throws NullPointerException at this check.
        if (districtId.equals("")) {
            db.close();
            return "";
        }
        String sql = "select * from District where ID = ?;";
        Cursor c = db.rawQuery(sql, new String[]{districtId});
        if (c == null) {
            db.close();
            return "";
        }
        int index_name = c.getColumnIndex("NAME");
        String name;
        if (c.moveToFirst()) {
            name = c.getString(index_name);
            c.close();
            db.close();
            return name;
        } else {
            c.close();
            db.close();
            return "";
        }
    }
}
