/*
 * Stores, edits, reads and removes sell-car records in a local SQLite table defined by
 * CREATE_TABLE_SQL, and keeps each record's photo rows in step through ImagePathDao. Writes copy
 * SellCarModel fields into ContentValues column by column and insert or update the row. They then
 * store every photo with localCarID set to that row's id on the same open database before closing
 * it. Reads run a query, map each row back into a SellCarModel and load its regular and plate
 * photos with a new ImagePathDao. Every method opens a database from the CarDatabase helper into
 * the shared db field and, on its normal path, closes it before returning, so two calls in flight
 * on one instance would replace each other's handle.
 */
package com.zendalin.dao;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zendalin.database.CarDatabase;
import com.zendalin.model.ImagePathModel;
import com.zendalin.model.SellCarModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The interface methods take the model as Object and cast it to SellCarModel after the database
 * has been opened, so any other type throws ClassCastException before anything is written.
 */
public class SellCarDao implements DBDaoInterface {
	/**
	 * Helper built once per DAO; each method asks it for a database instead of this class keeping
	 * one open between calls.
	 */
	private CarDatabase car;
	/**
	 * Reassigned at the start of each method and closed at its end, so it only points at an open
	 * database while a call is running.
	 */
	private SQLiteDatabase db;
	/**
	 * Kept only to build ImagePathDao instances for the delete and the photo lookups.
	 */
	private Context context;
	
	public SellCarDao(Context context) {
		
		car = new CarDatabase(context);
		this.context=context;
		
	}
	
	/**
	 * The queries below also spell the table name literally as SELL_CAR in their raw SQL, so a
	 * rename has to change those strings too.
	 */
	public static final String TABLENAME = "SELL_CAR";

	/**
	 * Autoincrement primary key; it is the id insertGetId returns, the key that updateById,
	 * deleteById and searchById match, and the localCarID given to photo rows.
	 */
	public static final String LOCAL_ID = "LOCAL_ID";
	/**
	 * Written only by the insert methods, from saleId; updateById leaves it as first stored.
	 */
	public static final String USER_ID = "USER_ID";
	public static final String SERVER_ID = "SERVER_ID";
	public static final String STATE = "STATE";
	public static final String CAR_ITEM_ID = "CAR_ITEM_ID";
	public static final String CAR_MAKE_CODE = "CAR_MAKE_CODE";
	public static final String CAR_FAMILY_CODE = "CAR_FAMILY_CODE";
	
	public static final String CAR_VEHICLE_CODE = "CAR_VEHICLE_CODE";
	/**
	 * Also filled from saleId; this column, not USER_ID, is the one searchStateCar filters on.
	 */
	public static final String CAR_USER = "CAR_USER";
	public static final String CAR_USER_PHONE = "CAR_USER_PHONE";
	public static final String IMAGE_PATH = "IMAGE_PATH";
	public static final String MASTER_NAME = "MASTER_NAME";
	public static final String MASTER_PHONE = "MASTER_PHONE";
	
	public static final String PRICE = "PRICE";
	public static final String CREATE_LICENSE_DATE = "CREATE_LICENSE_DATE";
	public static final String RUN_KM = "RUN_KM";
	public static final String CAR_COLOR = "CAR_COLOR";
	public static final String VIN_CODE = "VIN_CODE";
	
	
	/**
	 * Set on insert only; updateById does not touch it, so the first value stays.
	 */
	public static final String CUSTOMER_ID = "CUSTOMER_ID";
	public static final String IDCARD = "IDCARD";
	public static final String TRADE_PROVINCE = "TRADE_PROVINCE";
	public static final String TRADE_CITY = "TRADE_CITY";
	public static final String TRADE_DISTRICT = "TRADE_DISTRICT";
	/**
	 * Both write paths fill this from sale_quality, the same field that fills SALE_QUALITY.
	 */
	public static final String INFO_SOURCE = "INFO_SOURCE";
	
	public static final String DEPT_ID = "DEPT_ID";
	public static final String LICENCE_NUMBER = "LICENCE_NUMBER";
	public static final String LICENSE_PROVINCE = "LICENSE_PROVINCE";
	public static final String LICENSE_CITY = "LICENSE_CITY";
	public static final String INSURE_TIME = "INSURE_TIME";
	
	public static final String BUSI_INSUR_TIME = "BUSI_INSUR_TIME";
	public static final String YEAR_CHECK_TIME = "YEAR_CHECK_TIME";
	
	public static final String TRANSFER_NUM = "TRANSFER_NUM";
	public static final String MAINTAIN_ADDRESS= "MAINTAIN_ADDRESS";
	public static final String USE_QUAILTY= "USE_QUAILTY";
	public static final String SALE_QUALITY= "SALE_QUALITY";
	public static final String NOTE= "NOTE";
	public static final String THETITLE="THETITLE";
	public static final String ALTERNUMBER="ALTERNUMBER";
	
	public static final String CREATE_DATE= "CREATE_DATE";
	public static final String CREATE_TIME= "CREATE_TIME";
	
	/**
	 * These four columns use lower-case names; UPDATA_TIME holds whole seconds as text,
	 * INSERT_TIME a minute-precision local time string.
	 */
	public static final String UPDATA_TIME= "updata_time";
	public static final String INSERT_TIME= "insert_time";
	public static final String STATUS_SHOW= "status_show"; //状态
	public static final String PLATE_LOCATION = "plate_location";// 车牌背部
	
	/**
	 * The column string differs from the constant name here and for SKELETON_DETAILS, so code
	 * should always refer to the constants rather than retype the column names.
	 */
	public static final String SEE_CAR_ON_TIME = "SEE_CAR"; // 是否按时看车
	public static final String SKELETON_CONDITION = "SKELETON_CONDITION"; // 是否有严重碰撞、断裂
	public static final String SKELETON_DETAILS = "SKELETON_DETAIL"; // 骨架部件具体车况
	public static final String DIP_CONDITION = "DIP_CONDITION"; // 车底部件
	public static final String ENGINE_CONDITION = "ENGINE_CONDITION"; // 发动机车灯
	public static final String KILOMETER_CONDITION = "KILOMETER_CONDITION"; // 里程表
	public static final String RESPONSIBILITY = "RESPONSIBILITY"; // 事故车责任
	public static final String BUSI_INSUR_HAVE = "BUSI_INSUR_HAVE"; // 是否购买商业险
	public static final String BUSI_INSUR_PRICE = "BUSI_INSUR_PRICE"; // 何种险（及价格）
	
	
	/**
	 * LOCAL_ID is generated by SQLite; CREATE_DATE and CREATE_TIME fill themselves from SQLite's
	 * current_date and current_time (UTC, as YYYY-MM-DD and HH:MM:SS text) when an insert leaves
	 * them out, and SEE_CAR and SKELETON_CONDITION default to 0 while the other condition columns
	 * default to NULL.
	 */
	public static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLENAME
			+ "(" + LOCAL_ID + " integer primary key autoincrement,"+USER_ID+" text,"+CUSTOMER_ID+" text,"+SERVER_ID+" text,"+STATE+" integer,"+CAR_ITEM_ID+" text,"
			+ CAR_MAKE_CODE + " text," +CAR_FAMILY_CODE+ " text,"
			+ CAR_VEHICLE_CODE+ " text," + CAR_USER+ " text," +THETITLE+" text,"
			+ IDCARD+" text,"+ALTERNUMBER+" text,"+ CAR_USER_PHONE + " text," +IMAGE_PATH+" text,"+ MASTER_NAME + " text,"
			+ MASTER_PHONE + " text," +  PRICE+" text," +CREATE_LICENSE_DATE+" text,"
			+ RUN_KM + " text,"+CAR_COLOR+ " text,"
			+ VIN_CODE+" text," +TRADE_PROVINCE+ " integer,"+TRADE_CITY+ " integer,"
			+ TRADE_DISTRICT+" integer,"+ INFO_SOURCE+" integer,"+DEPT_ID+" integer," + LICENCE_NUMBER+" text,"+ LICENSE_PROVINCE + " integer," +LICENSE_CITY+" integer,"
			+INSURE_TIME+" text,"+ BUSI_INSUR_TIME+" text,"+ YEAR_CHECK_TIME + " text ," +TRANSFER_NUM+ " integer,"+ MAINTAIN_ADDRESS + " text," +USE_QUAILTY+ "  text, "
			+  SALE_QUALITY+ " text," +NOTE + " text," +CREATE_DATE+" text default current_date,"+CREATE_TIME+" text default current_time, " + SEE_CAR_ON_TIME
			+ " int(1) default 0, " + SKELETON_CONDITION + " int(1) default 0, " + SKELETON_DETAILS + " varchar(100), " + DIP_CONDITION
			+ " int(1), " + ENGINE_CONDITION + " int(1), " + KILOMETER_CONDITION + " int(1), " + RESPONSIBILITY + " int(1), " + BUSI_INSUR_HAVE + " varchar(1), "
			+ BUSI_INSUR_PRICE + " varchar(10)" +", "+ UPDATA_TIME +" text, "+ INSERT_TIME +" text, "+STATUS_SHOW+" text, "+PLATE_LOCATION+" text);";

	/**
	 * Writes a new row without the condition columns SEE_CAR through BUSI_INSUR_PRICE, so they
	 * take the table defaults: 0 for SEE_CAR and SKELETON_CONDITION, NULL for the rest.
	 * CREATE_DATE and CREATE_TIME are also left to their defaults, and insertGetId is the variant
	 * that stores the condition columns and returns the id.
	 */
	@SuppressLint("SimpleDateFormat")
	@Override
	public void insert(Object object) {
		// This handle is used for the row insert and is passed on to every static
		// ImagePathDao.insert call, so it has to stay open until both photo loops have finished.
		db = car.getReadableDatabase();
		SellCarModel sell =(SellCarModel) object;
		ContentValues values=new ContentValues();
		// USER_ID and CAR_USER are both set from saleId, so a record written here shows up in
		// searchStateCar for the same user id.
		values.put(USER_ID, sell.saleId);
		values.put(SERVER_ID, sell.id);
		
		values.put(STATE, sell.state);
		values.put(CAR_ITEM_ID,sell.car_type);
		values.put(CAR_MAKE_CODE, sell.brand_id);
		
		values.put(CAR_FAMILY_CODE, sell.series_id);
		values.put(CAR_VEHICLE_CODE, sell.model_id);
		values.put(CAR_USER, sell.saleId);
		
		values.put(CAR_USER_PHONE, sell.telephone);
		values.put(IMAGE_PATH, sell.photo);
		values.put(MASTER_NAME, sell.contact_user);
		
		values.put(MASTER_PHONE, sell.contact_telephone);
		values.put(PRICE,sell.price);
		values.put(CREATE_LICENSE_DATE, sell.card_time);
		
		values.put(RUN_KM, sell.kilometer);
		values.put(CAR_COLOR, sell.car_color);
		values.put(VIN_CODE, sell.vinCode);
		values.put(CUSTOMER_ID, sell.customer_id);
	
		values.put(TRADE_PROVINCE, sell.province);
		
		values.put(TRADE_CITY, sell.city);
		values.put(TRADE_DISTRICT, sell.district);
		// INFO_SOURCE and SALE_QUALITY both receive sale_quality.
		values.put(INFO_SOURCE, sell.sale_quality);
		values.put(DEPT_ID, sell.dept_id);
		values.put(LICENCE_NUMBER, sell.car_number);
		
		values.put(LICENSE_PROVINCE, sell.plate_province);
		values.put(LICENSE_CITY, sell.plate_city);
		values.put(INSURE_TIME, sell.safe_time);
		values.put(BUSI_INSUR_TIME, sell.busi_insur_time);
		values.put(YEAR_CHECK_TIME, sell.year_check_time);
		
		values.put(TRANSFER_NUM, sell.transfer_num);
		values.put(MAINTAIN_ADDRESS, sell.maintain_address);
		values.put(USE_QUAILTY, sell.use_quality);
		values.put(SALE_QUALITY, sell.sale_quality);
		values.put(PLATE_LOCATION, sell.plate_location);
		
		// Milliseconds are divided down to seconds before the int cast, e.g. 1234567 ms becomes
		// 1234 and is stored as the text "1234".
		values.put(UPDATA_TIME, (int) (System.currentTimeMillis()/1000)+"");
		
		Date date = new Date();
        // SimpleDateFormat built from a pattern uses the device's default time zone, so
        // INSERT_TIME is local wall-clock time while the CREATE_DATE and CREATE_TIME defaults come
        // from SQLite in UTC.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		 String dateString = simpleDateFormat.format(date);
						
		values.put(INSERT_TIME, dateString);
		// status defaults to "draft" when none is set
		if (TextUtils.isEmpty(sell.status_show)) {
			values.put(STATUS_SHOW, "\u8349\u7a3f");
		} else {
			values.put(STATUS_SHOW, sell.status_show);
		}
		values.put(THETITLE, sell.ad_note);
		values.put(ALTERNUMBER, sell.contact_telephone2);
		values.put(NOTE, sell.description);
		
		// SQLiteDatabase.insert returns the new rowid as a long, or -1 when the insert fails; the
		// photos below are then linked to -1.
		int id=(int) db.insert(TABLENAME, null, values);
		// Every regular photo is stored with no filtering; image must be non-null, and an empty
		// list stores none. localCarID is set on the caller's own objects.
		for (int i = 0; i < sell.image.size(); i++) {
			ImagePathModel item=sell.image.get(i);
			item.localCarID=id;
			ImagePathDao.insert(item, db);
		}
		// image_plate must also be non-null; its entries are checked one by one below.
		ArrayList<ImagePathModel> images = sell.image_plate;
		for (int j = 0; j < images.size(); j++) {  
			// A plate entry is skipped when it is null or when both url and imagePath are empty;
			// the others are marked "isPlate" on the caller's object and stored against the new
			// row.
			if (images.get(j) != null) {
				if (TextUtils.isEmpty(images.get(j).url) && TextUtils.isEmpty(images.get(j).imagePath)) {
					
				} else {
					
					images.get(j).localCarID = id;
					images.get(j).isPlate = "isPlate";
					ImagePathDao.insert(images.get(j), db);
					
				}
			}
		}
		
		// Closed only after every photo insert, since those reuse this same handle.
		db.close();
		values.clear();
	}
	
	/**
	 * Same write as insert, plus the condition columns, and it returns the new LOCAL_ID so the
	 * caller can address the row later; a failed insert returns -1.
	 */
	@SuppressLint("SimpleDateFormat")
	public int insertGetId(Object object) {
		db = car.getReadableDatabase();
		SellCarModel sell =(SellCarModel) object;
		ContentValues values=new ContentValues();
		values.put(USER_ID, sell.saleId);
		values.put(SERVER_ID, sell.id);
		
		values.put(STATE, sell.state);
		values.put(CAR_ITEM_ID,sell.car_type);
		values.put(CAR_MAKE_CODE, sell.brand_id);
		
		values.put(CAR_FAMILY_CODE, sell.series_id);
		values.put(CAR_VEHICLE_CODE, sell.model_id);
		values.put(CAR_USER, sell.saleId);
		
		values.put(CAR_USER_PHONE, sell.telephone);
		values.put(IMAGE_PATH, sell.photo);
		values.put(MASTER_NAME, sell.contact_user);
		
		values.put(MASTER_PHONE, sell.contact_telephone);
		values.put(PRICE,sell.price);
		values.put(CREATE_LICENSE_DATE, sell.card_time);
		
		values.put(RUN_KM, sell.kilometer);
		values.put(CAR_COLOR, sell.car_color);
		values.put(VIN_CODE, sell.vinCode);
		values.put(CUSTOMER_ID, sell.customer_id);
	
		values.put(TRADE_PROVINCE, sell.province);
		
		values.put(TRADE_CITY, sell.city);
		values.put(TRADE_DISTRICT, sell.district);
		values.put(INFO_SOURCE, sell.sale_quality);
		values.put(DEPT_ID, sell.dept_id);
		values.put(LICENCE_NUMBER, sell.car_number);
		
		values.put(LICENSE_PROVINCE, sell.plate_province);
		values.put(LICENSE_CITY, sell.plate_city);
		values.put(INSURE_TIME, sell.safe_time);
		values.put(BUSI_INSUR_TIME, sell.busi_insur_time);
		values.put(YEAR_CHECK_TIME, sell.year_check_time);
		
		values.put(TRANSFER_NUM, sell.transfer_num);
		values.put(MAINTAIN_ADDRESS, sell.maintain_address);
		values.put(USE_QUAILTY, sell.use_quality);
		values.put(SALE_QUALITY, sell.sale_quality);
		values.put(PLATE_LOCATION, sell.plate_location);
		
		values.put(UPDATA_TIME, (int) (System.currentTimeMillis()/1000)+"");
		
		Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		 String dateString = simpleDateFormat.format(date);
						
		values.put(INSERT_TIME, dateString);
		// status defaults to "draft" when none is set
		if (TextUtils.isEmpty(sell.status_show)) {
			values.put(STATUS_SHOW, "\u8349\u7a3f");
		} else {
			values.put(STATUS_SHOW, sell.status_show);
		}
		values.put(THETITLE, sell.ad_note);
		values.put(ALTERNUMBER, sell.contact_telephone2);
		values.put(NOTE, sell.description);
		// The condition values go in as the model holds them, so the table defaults only apply to
		// columns skipped here.
		values.put(SEE_CAR_ON_TIME, sell.seeCarOnTime);
		values.put(SKELETON_CONDITION, sell.skeletonCondition);
		// An empty or null detail is left out, so the column stays NULL for a new row.
		if (!TextUtils.isEmpty(sell.skeletonConditionDetail)) {
			values.put(SKELETON_DETAILS,sell.skeletonConditionDetail);
		}
	
		values.put(DIP_CONDITION, sell.dipCondition);
		values.put(ENGINE_CONDITION, sell.engineCondition);
		values.put(KILOMETER_CONDITION,sell.kilometerCondition);
		
		values.put(RESPONSIBILITY, sell.responsibility);
		values.put(BUSI_INSUR_HAVE, sell.busi_insur_checked);
		values.put(BUSI_INSUR_PRICE, sell.busi_insur_price);
		
		// The long rowid is narrowed to int; the same value links the photos below and is the
		// method's result.
		int id=(int) db.insert(TABLENAME, null, values);
		for (int i = 0; i < sell.image.size(); i++) {
			ImagePathModel item=sell.image.get(i);
			item.localCarID=id;
			ImagePathDao.insert(item, db);
		}
		ArrayList<ImagePathModel> images = sell.image_plate;
		for (int j = 0; j < images.size(); j++) {  
			if (images.get(j) != null) {
				if (TextUtils.isEmpty(images.get(j).url) && TextUtils.isEmpty(images.get(j).imagePath)) {
					
				} else {
					
					images.get(j).localCarID = id;
					images.get(j).isPlate = "isPlate";
					ImagePathDao.insert(images.get(j), db);
					
				}
			}
		}
		
		db.close();
		values.clear();
		// Returned after the database is closed; callers pass it to searchById, updateById or
		// deleteById.
		return id;
	}

	/**
	 * Deletes the row whose LOCAL_ID matches id, then passes the same id to a new ImagePathDao,
	 * while this handle is still open; an id with no row deletes nothing and raises no error.
	 */
	@Override
	public void deleteById(int id) {
		db = car.getReadableDatabase();
		// The id is bound as a string argument, e.g. 7 becomes "7".
		db.delete(TABLENAME, LOCAL_ID+"=?",new String[]{id+""});
		ImagePathDao dao=new ImagePathDao(context);
		dao.deleteById(id);
		db.close();
	}

	/**
	 * Rewrites every column except USER_ID and CUSTOMER_ID, which keep their stored values.
	 * STATUS_SHOW, INSERT_TIME, CREATE_DATE and CREATE_TIME are copied from the model with no
	 * default, so a model loaded by searchById round-trips them, while a null field stores NULL.
	 * The photos are then replaced as a whole set.
	 */
	@Override
	public void updateById(int id, Object object) {
		db = car.getReadableDatabase();
		SellCarModel sell =(SellCarModel) object;
        
		ContentValues values=new ContentValues();

		values.put(SERVER_ID, sell.id);
		
		values.put(STATE, sell.state);
		values.put(CAR_ITEM_ID,sell.car_type);
		values.put(CAR_MAKE_CODE, sell.brand_id);
		
		values.put(CAR_FAMILY_CODE, sell.series_id);
		values.put(CAR_VEHICLE_CODE, sell.model_id);
		values.put(CAR_USER, sell.saleId);
		
		values.put(CAR_USER_PHONE, sell.telephone);
		values.put(IMAGE_PATH, sell.photo);
		values.put(MASTER_NAME, sell.contact_user);
		
		values.put(MASTER_PHONE, sell.contact_telephone);
		values.put(PRICE,sell.price);
		values.put(CREATE_LICENSE_DATE, sell.card_time);
		
		values.put(RUN_KM, sell.kilometer);
		values.put(CAR_COLOR, sell.car_color);
		values.put(VIN_CODE, sell.vinCode);
	
		values.put(TRADE_PROVINCE, sell.province);
		
		values.put(TRADE_CITY, sell.city);
		values.put(TRADE_DISTRICT, sell.district);
		values.put(INFO_SOURCE, sell.sale_quality);
		values.put(DEPT_ID, sell.dept_id);
		values.put(LICENCE_NUMBER, sell.car_number);
		
		values.put(LICENSE_PROVINCE, sell.plate_province);
		values.put(LICENSE_CITY, sell.plate_city);
		values.put(INSURE_TIME, sell.safe_time);
		values.put(BUSI_INSUR_TIME, sell.busi_insur_time);
		values.put(YEAR_CHECK_TIME, sell.year_check_time);
		
		values.put(TRANSFER_NUM, sell.transfer_num);
		values.put(MAINTAIN_ADDRESS, sell.maintain_address);
		values.put(USE_QUAILTY, sell.use_quality);
		values.put(SALE_QUALITY, sell.sale_quality);
		
		// Only this timestamp is refreshed on every update; INSERT_TIME keeps whatever the model
		// carries.
		values.put(UPDATA_TIME, (int) (System.currentTimeMillis()/1000)+"");
	
		values.put(INSERT_TIME, sell.insert_time);
		values.put(STATUS_SHOW, sell.status_show);
		values.put(PLATE_LOCATION, sell.plate_location);
		values.put(THETITLE, sell.ad_note);
		values.put(ALTERNUMBER, sell.contact_telephone2);
		values.put(NOTE, sell.description);
		values.put(SEE_CAR_ON_TIME, sell.seeCarOnTime);
		values.put(SKELETON_CONDITION, sell.skeletonCondition);
		// When the detail is empty the column is not in the update, so the previously stored
		// detail stays as it was.
		if (!TextUtils.isEmpty(sell.skeletonConditionDetail)) {
			values.put(SKELETON_DETAILS,sell.skeletonConditionDetail);
		}
		values.put(DIP_CONDITION, sell.dipCondition);
		values.put(ENGINE_CONDITION, sell.engineCondition);
		values.put(KILOMETER_CONDITION,sell.kilometerCondition);
		values.put(RESPONSIBILITY, sell.responsibility);
		values.put(BUSI_INSUR_HAVE, sell.busi_insur_checked);
		values.put(BUSI_INSUR_PRICE, sell.busi_insur_price);
		values.put(CREATE_DATE, sell.createDate);
		values.put(CREATE_TIME, sell.createTime);
		
		// Updates zero rows when id matches nothing, but the photo steps below still run.
		db.update(TABLENAME, values, LOCAL_ID+"=?", new String[]{id+""});
		// Old photo rows are removed by the model's localId while new ones are linked to id, so
		// callers pass a model whose localId equals id.
		ImagePathDao.deleteById(sell.localId,db);
		
		// Every photo in the model is re-inserted even if it was already stored, which is why the
		// old rows were removed first.
		for (int i = 0; i < sell.image.size(); i++) {
			ImagePathModel item=sell.image.get(i);
			item.localCarID=id;
			ImagePathDao.insert(item, db);
		}
		ArrayList<ImagePathModel> images = sell.image_plate;
		for (int j = 0; j < images.size(); j++) {  
			if (images.get(j) != null) {
				if (TextUtils.isEmpty(images.get(j).url) && TextUtils.isEmpty(images.get(j).imagePath)) {
					
				} else {
					
					images.get(j).localCarID = id;
					images.get(j).isPlate = "isPlate";
					ImagePathDao.insert(images.get(j), db);
					
				}
			}
		}
		db.close();
		values.clear();
	}

	/**
	 * Returns the rows whose CAR_USER equals userId, newest first, each with its photos loaded; no
	 * match gives an empty list and a null cursor gives null.
	 */
	public ArrayList<SellCarModel> searchStateCar(String state, String userId) {

		db = car.getReadableDatabase();
		SellCarModel item;
		ArrayList<SellCarModel> data = new ArrayList<SellCarModel>();
		
		// Sorting is textual, which matches time order for current_date and current_time text: on
		// the same date a row made at 09:05:00 comes before one made at 08:59:59.
		Cursor cursor = db.rawQuery("select * from SELL_CAR where "+CAR_USER + "=? ORDER BY "+ CREATE_DATE+" DESC," +CREATE_TIME+" DESC;",
				 new String[] {userId });
		if(cursor==null){
			return null;
		}
		// Column positions are looked up once before the loop; getColumnIndex returns -1 for a
		// name the table does not have.
		int localId_index = cursor.getColumnIndex(LOCAL_ID);
		int serverId_index = cursor.getColumnIndex(SERVER_ID);
		int state_index = cursor.getColumnIndex(STATE);
		
		int car_itemId_index = cursor.getColumnIndex(CAR_ITEM_ID);
		int car_makecode_index = cursor.getColumnIndex(CAR_MAKE_CODE);
		int car_familycode_index = cursor.getColumnIndex(CAR_FAMILY_CODE);
		
		int car_vehicle_index = cursor.getColumnIndex(CAR_VEHICLE_CODE);
		int car_user_index = cursor.getColumnIndex(CAR_USER);
		int car_phone_index = cursor.getColumnIndex(CAR_USER_PHONE);
		
		int image_path_index = cursor.getColumnIndex(IMAGE_PATH);
		int master_name_index = cursor.getColumnIndex(MASTER_NAME);
		int master_phone_index = cursor.getColumnIndex(MASTER_PHONE);
		
		int price_index = cursor.getColumnIndex(PRICE);
		int CREATE_LICENSE_index = cursor.getColumnIndex(CREATE_LICENSE_DATE);
		int RUN_KM_index = cursor.getColumnIndex(RUN_KM);
		
		int CAR_COLOR_index = cursor.getColumnIndex(CAR_COLOR);
		int TRADE_PROVINCE_index = cursor.getColumnIndex(TRADE_PROVINCE);
		int TRADE_CITY_index = cursor.getColumnIndex(TRADE_CITY);
		
		int TRADE_DISTRICT_index = cursor.getColumnIndex(TRADE_DISTRICT);
		int LICENCE_NUMBER_index = cursor.getColumnIndex(LICENCE_NUMBER);
		int LICENSE_PROVINCE_index = cursor.getColumnIndex(LICENSE_PROVINCE);
		
		int LICENSE_CITY_index = cursor.getColumnIndex(LICENSE_CITY);
		int INSURE_TIME_index = cursor.getColumnIndex(INSURE_TIME);
		int BUSI_INSUR_index = cursor.getColumnIndex(BUSI_INSUR_TIME);
		
		int YEAR_CHECK_index = cursor.getColumnIndex(YEAR_CHECK_TIME);
		int TRANSFER_NUM_index = cursor.getColumnIndex(TRANSFER_NUM);
		int MAINTAIN_ADDRESS_index = cursor.getColumnIndex(MAINTAIN_ADDRESS);
		
		int USE_QUAILTY_index = cursor.getColumnIndex(USE_QUAILTY);
		int SALE_QUALITY_index = cursor.getColumnIndex(SALE_QUALITY);
		int NOTE_index = cursor.getColumnIndex(NOTE);
		
		int UPDATA_TIME_index = cursor.getColumnIndex(UPDATA_TIME);
		int INSERT_TIME_index = cursor.getColumnIndex(INSERT_TIME);
		int PLATE_LOCATION_index = cursor.getColumnIndex(PLATE_LOCATION);
		
		int STATUS_SHOW_index = cursor.getColumnIndex(STATUS_SHOW);
		int title_index = cursor.getColumnIndex(THETITLE);
		int alterNumber_index= cursor.getColumnIndex(ALTERNUMBER);
		
		int Date_index= cursor.getColumnIndex(CREATE_DATE);//草稿箱存入数据库的时间
		int Time_index= cursor.getColumnIndex(CREATE_TIME);//草稿箱存入数据库的时间
		int CUSTOMER_ID_index = cursor.getColumnIndex(CUSTOMER_ID);
		cursor.getCount();

		// moveToFirst is false for an empty result, so the loop is skipped and the empty list is
		// returned.
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				item = new SellCarModel();
				item.ad_note=cursor.getString(title_index);
				item.contact_telephone2=cursor.getString(alterNumber_index);
				item.customer_id=cursor.getString(CUSTOMER_ID_index);
			
	
				// STATE is stored as an integer and turned back into text; a NULL column reads as
				// 0 and becomes "0".
				item.state = cursor.getInt(state_index)+"";
				item.localId = cursor.getInt(localId_index);
				item.id = cursor.getString(serverId_index);
				
				item.car_type = cursor.getString(car_itemId_index);
				item.brand_id = cursor.getString(car_makecode_index);
				item.series_id = cursor.getString(car_familycode_index);
				
				item.model_id = cursor.getString(car_vehicle_index);
				item.saleId = cursor.getString(car_user_index);
				item.telephone = cursor.getString(car_phone_index);
				
				item.photo = cursor.getString(image_path_index);
				item.contact_user = cursor.getString(master_name_index);
				item.contact_telephone = cursor.getString(master_phone_index);
			
				item.price = cursor.getString(price_index);
				item.card_time = cursor.getString(CREATE_LICENSE_index);
				item.kilometer = cursor.getString(RUN_KM_index);
			
				item.car_color= cursor.getString(CAR_COLOR_index);
			
				// The region codes are read the same way, so a NULL province, city or district
				// comes back as "0", not null.
				item.province = cursor.getInt(TRADE_PROVINCE_index)+"";
				item.city = cursor.getInt(TRADE_CITY_index)+"";
				item.district = cursor.getInt(TRADE_DISTRICT_index)+"";
				
				item.car_number = cursor.getString(LICENCE_NUMBER_index);
				item.plate_province = cursor.getInt(LICENSE_PROVINCE_index)+"";
				item.plate_city = cursor.getInt(LICENSE_CITY_index)+"";
				// A new ImagePathDao is made for each row and runs two lookups, one for regular
				// photos and one for plate photos, both keyed by the row's LOCAL_ID as text.
				ImagePathDao dao=new ImagePathDao(context);
				item.image=dao.searchById(item.localId+"");
				item.image_plate = dao.searchLicenImageById(item.localId+"");
				item.safe_time = cursor.getString(INSURE_TIME_index);
				item.busi_insur_time = cursor.getString(BUSI_INSUR_index);
				item.year_check_time = cursor.getString(YEAR_CHECK_index);
				item.transfer_num = cursor.getString(TRANSFER_NUM_index);
				item.maintain_address = cursor.getString(MAINTAIN_ADDRESS_index);
				
				item.use_quality = cursor.getString(USE_QUAILTY_index);
				item.sale_quality = cursor.getString(SALE_QUALITY_index);
				item.description = cursor.getString(NOTE_index);
				
				item.update_time = cursor.getString(UPDATA_TIME_index);
				item.insert_time = cursor.getString(INSERT_TIME_index);
				item.status_show = cursor.getString(STATUS_SHOW_index);
				item.plate_location = cursor.getString(PLATE_LOCATION_index);
				// The condition columns are looked up by name on every row, unlike the indexes
				// cached above.
				item.seeCarOnTime = cursor.getInt(cursor.getColumnIndex(SEE_CAR_ON_TIME));
				item.skeletonCondition = cursor.getInt(cursor.getColumnIndex(SKELETON_CONDITION));
				// The detail is only assigned when non-empty, so otherwise the model keeps its own
				// default value.
				String skeDetail = cursor.getString(cursor.getColumnIndex(SKELETON_DETAILS));
				if (!TextUtils.isEmpty(skeDetail)) {
					item.skeletonConditionDetail = skeDetail;
				}
				item.dipCondition = cursor.getInt(cursor.getColumnIndex(DIP_CONDITION));
				item.engineCondition = cursor.getInt(cursor.getColumnIndex(ENGINE_CONDITION));
				item.kilometerCondition = cursor.getInt(cursor.getColumnIndex(KILOMETER_CONDITION));
				item.responsibility = cursor.getInt(cursor.getColumnIndex(RESPONSIBILITY));
				item.busi_insur_checked = cursor.getString(cursor.getColumnIndex(BUSI_INSUR_HAVE));
				item.busi_insur_price = cursor.getString(cursor.getColumnIndex(BUSI_INSUR_PRICE));
				item.createDate = cursor.getString(Date_index);
				item.createTime=cursor.getString(Time_index);
				data.add(item);
				// Advancing past the last row makes isAfterLast true and ends the loop.
				cursor.moveToNext();
			}
		}
		cursor.close();
		db.close();
		
		return data;
	}

	/**
	 * Looks up one row by LOCAL_ID; as that column is the primary key at most one row matches, so
	 * the ORDER BY has no effect. Returns null when nothing matches or the cursor is null.
	 */
	public SellCarModel searchById(String id) {
		db = car.getReadableDatabase();
		SellCarModel item = null;
		Cursor cursor = db.rawQuery("select * from SELL_CAR where "+LOCAL_ID + "=? ORDER BY "+ CREATE_DATE+" DESC,"+CREATE_TIME+" DESC;",
				 new String[] {id });
		if(cursor==null){
			return null;
		}
		int localId_index = cursor.getColumnIndex(LOCAL_ID);
		int serverId_index = cursor.getColumnIndex(SERVER_ID);
		int state_index = cursor.getColumnIndex(STATE);
		
		int car_itemId_index = cursor.getColumnIndex(CAR_ITEM_ID);
		int car_makecode_index = cursor.getColumnIndex(CAR_MAKE_CODE);
		int car_familycode_index = cursor.getColumnIndex(CAR_FAMILY_CODE);
		
		int car_vehicle_index = cursor.getColumnIndex(CAR_VEHICLE_CODE);
		int car_user_index = cursor.getColumnIndex(CAR_USER);
		int car_phone_index = cursor.getColumnIndex(CAR_USER_PHONE);
		
		int image_path_index = cursor.getColumnIndex(IMAGE_PATH);
		int master_name_index = cursor.getColumnIndex(MASTER_NAME);
		int master_phone_index = cursor.getColumnIndex(MASTER_PHONE);
		
		int price_index = cursor.getColumnIndex(PRICE);
		int CREATE_LICENSE_index = cursor.getColumnIndex(CREATE_LICENSE_DATE);
		int RUN_KM_index = cursor.getColumnIndex(RUN_KM);
		
		int CAR_COLOR_index = cursor.getColumnIndex(CAR_COLOR);
		int TRADE_PROVINCE_index = cursor.getColumnIndex(TRADE_PROVINCE);
		int TRADE_CITY_index = cursor.getColumnIndex(TRADE_CITY);
		
		int TRADE_DISTRICT_index = cursor.getColumnIndex(TRADE_DISTRICT);
		int LICENCE_NUMBER_index = cursor.getColumnIndex(LICENCE_NUMBER);
		int LICENSE_PROVINCE_index = cursor.getColumnIndex(LICENSE_PROVINCE);
		
		int LICENSE_CITY_index = cursor.getColumnIndex(LICENSE_CITY);
		int INSURE_TIME_index = cursor.getColumnIndex(INSURE_TIME);
		int BUSI_INSUR_index = cursor.getColumnIndex(BUSI_INSUR_TIME);
		
		int YEAR_CHECK_index = cursor.getColumnIndex(YEAR_CHECK_TIME);
		int TRANSFER_NUM_index = cursor.getColumnIndex(TRANSFER_NUM);
		int MAINTAIN_ADDRESS_index = cursor.getColumnIndex(MAINTAIN_ADDRESS);
		
		int USE_QUAILTY_index = cursor.getColumnIndex(USE_QUAILTY);
		int SALE_QUALITY_index = cursor.getColumnIndex(SALE_QUALITY);
		int NOTE_index = cursor.getColumnIndex(NOTE);
		
		int UPDATA_TIME_index = cursor.getColumnIndex(UPDATA_TIME);
		int INSERT_TIME_index = cursor.getColumnIndex(INSERT_TIME);
		
		int STATUS_SHOW_index = cursor.getColumnIndex(STATUS_SHOW);
		
		int PLATE_LOCATION_index = cursor.getColumnIndex(PLATE_LOCATION);

		int title_index = cursor.getColumnIndex(THETITLE);
		int alterNumber_index= cursor.getColumnIndex(ALTERNUMBER);
		
		int Date_index= cursor.getColumnIndex(CREATE_DATE);//草稿箱存入数据库的时间
		int Time_index= cursor.getColumnIndex(CREATE_TIME);//草稿箱存入数据库的时间	
        int  CUSTOMER_ID_index = cursor.getColumnIndex(CUSTOMER_ID);
		
		// A new cursor sits before its first row; for an empty result isAfterLast is already true,
		// so for example an id of "5" with no such row leaves item null.
		if (!cursor.isAfterLast()) {
			// Moves from before the first row onto the single matching row so the reads below have
			// a current position.
			cursor.moveToNext();
				item = new SellCarModel();
				item.ad_note=cursor.getString(title_index);
				item.contact_telephone2=cursor.getString(alterNumber_index);
				item.customer_id=cursor.getString(CUSTOMER_ID_index);
			
	
				item.state = cursor.getInt(state_index)+"";
				item.localId = cursor.getInt(localId_index);
				item.id = cursor.getString(serverId_index);
				
				item.car_type = cursor.getString(car_itemId_index);
				item.brand_id = cursor.getString(car_makecode_index);
				item.series_id = cursor.getString(car_familycode_index);
				
				item.model_id = cursor.getString(car_vehicle_index);
				item.saleId = cursor.getString(car_user_index);
				item.telephone = cursor.getString(car_phone_index);
				
				item.photo = cursor.getString(image_path_index);
				item.contact_user = cursor.getString(master_name_index);
				item.contact_telephone = cursor.getString(master_phone_index);
			
				item.price = cursor.getString(price_index);
				item.card_time = cursor.getString(CREATE_LICENSE_index);
				item.kilometer = cursor.getString(RUN_KM_index);
			
				item.car_color= cursor.getString(CAR_COLOR_index);
			
				item.province = cursor.getInt(TRADE_PROVINCE_index)+"";
				item.city = cursor.getInt(TRADE_CITY_index)+"";
				item.district = cursor.getInt(TRADE_DISTRICT_index)+"";
				
				item.car_number = cursor.getString(LICENCE_NUMBER_index);
				item.plate_province = cursor.getInt(LICENSE_PROVINCE_index)+"";
				item.plate_city = cursor.getInt(LICENSE_CITY_index)+"";
				// Photos and plate photos are fetched as in searchStateCar, keyed by the row's
				// LOCAL_ID.
				ImagePathDao dao=new ImagePathDao(context);
				item.image=dao.searchById(item.localId+"");
				item.image_plate=dao.searchLicenImageById(item.localId+"");
				
				item.safe_time = cursor.getString(INSURE_TIME_index);
				item.busi_insur_time = cursor.getString(BUSI_INSUR_index);
				item.year_check_time = cursor.getString(YEAR_CHECK_index);
				item.transfer_num = cursor.getString(TRANSFER_NUM_index);
				item.maintain_address = cursor.getString(MAINTAIN_ADDRESS_index);
				
				item.use_quality = cursor.getString(USE_QUAILTY_index);
				item.sale_quality = cursor.getString(SALE_QUALITY_index);
				item.description =cursor.getString(NOTE_index);
				
				item.update_time = cursor.getString(UPDATA_TIME_index);
				item.insert_time = cursor.getString(INSERT_TIME_index);
				item.status_show= cursor.getString(STATUS_SHOW_index);
				item.plate_location = cursor.getString(PLATE_LOCATION_index);
				item.seeCarOnTime = cursor.getInt(cursor.getColumnIndex(SEE_CAR_ON_TIME));
				item.skeletonCondition = cursor.getInt(cursor.getColumnIndex(SKELETON_CONDITION));
				String skeDetail = cursor.getString(cursor.getColumnIndex(SKELETON_DETAILS));
				if (!TextUtils.isEmpty(skeDetail)) {
					item.skeletonConditionDetail = skeDetail;
				}
				item.dipCondition = cursor.getInt(cursor.getColumnIndex(DIP_CONDITION));
				item.engineCondition = cursor.getInt(cursor.getColumnIndex(ENGINE_CONDITION));
				item.kilometerCondition = cursor.getInt(cursor.getColumnIndex(KILOMETER_CONDITION));
			    item.responsibility = cursor.getInt(cursor.getColumnIndex(RESPONSIBILITY));
			    item.busi_insur_checked = cursor.getString(cursor.getColumnIndex(BUSI_INSUR_HAVE));
			    item.busi_insur_price = cursor.getString(cursor.getColumnIndex(BUSI_INSUR_PRICE));
			    item.createDate = cursor.getString(Date_index);
			    item.createTime= cursor.getString(Time_index);
			
		}
		cursor.close();
		db.close();
		
		return item;
	}
	
	/**
	 * Counts every row in SELL_CAR, whatever its STATUS_SHOW holds: three stored rows give 3 and
	 * an empty table gives 0.
	 */
	public int  getDraftSize(){
		db = car.getReadableDatabase();
		int count=0;
		// All columns are selected and sorted although only the row count is used.
		Cursor cursor = db.rawQuery("select * from SELL_CAR ORDER BY "+ CREATE_DATE+" DESC,"+CREATE_TIME+" DESC;",null);
		if(cursor!=null){
			// On an empty result isAfterLast is true, so count stays 0; otherwise getCount gives
			// the total number of rows.
			if (!cursor.isAfterLast()) {
				cursor.moveToNext();
				 count = cursor.getCount();
				    
			   }
			cursor.close();
			db.close();

		   }
		return count;
		     
	}
	
}
