/*
 * Prepares sell-car records for display and handles related user actions. DealData and DealData2
 * turn the record's region, color, transfer, maintenance, use and source codes into readable
 * names, and DealData also loads the record's images. isCarNumberEdit decides from the image
 * statuses whether the plate number can still be edited, and deleteItemAction asks for
 * confirmation before deleting a record.
 */
package com.zendalin.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import com.zendalin.activity.R;
import com.zendalin.dao.ExtendsDbDao;
import com.zendalin.dao.ImagePathDao;
import com.zendalin.model.CarMaintainModel;
import com.zendalin.model.CarSaleModel;
import com.zendalin.model.CarTransferModel;
import com.zendalin.model.CarUseModel;
import com.zendalin.model.ColorModel;
import com.zendalin.model.ImagePathModel;
import com.zendalin.model.SellCarModel;

import java.util.ArrayList;

public class SellCarDataUtil {
	
	public static final String isPlate = "isPlate";
	
	/**
	 * 转换需要显示的名字
	 * @param item
	 * @return
	 */
	public static SellCarModel DealData(Context context, SellCarModel item){
		// Fills the name fields on the passed object itself and returns that same object, so the
		// caller's reference is already updated.
		item.tradeProvinceName = ExtendsDbDao.getProvinceName(item.province);
		item.tradCityName = ExtendsDbDao.getCityName(item.city);
		item.tradeDistrictName = ExtendsDbDao.getDistrictName(item.district);
		
		item.plateProvinceName = ExtendsDbDao.getProvinceName(item.plate_province);
		item.plateCityName = ExtendsDbDao.getCityName(item.plate_city);
		item.colorName = ColorModel.getColorName(context, item.car_color);
		item.transferName = CarTransferModel.getName(item.transfer_num);
		item.maintainName = CarMaintainModel.getNameById(item.maintain_address);
		item.useTypeName = CarUseModel.getNameById(item.use_quality);
		item.carSourceName = CarSaleModel.getNameId(item.sale_quality);
		
		// Images are looked up by the local id as a string, so localId 42 is searched as "42".
		ImagePathDao dao = new ImagePathDao(context);
        item.image = dao.searchById(String.valueOf(item.localId));
		
		return item;
	}
	/**
	 * Same name lookups as DealData, but it leaves item.image untouched and opens no ImagePathDao.
	 */
	public static SellCarModel DealData2(Context context, SellCarModel item){
		item.tradeProvinceName = ExtendsDbDao.getProvinceName(item.province);
		item.tradCityName = ExtendsDbDao.getCityName(item.city);
		item.tradeDistrictName = ExtendsDbDao.getDistrictName(item.district);
		
		item.plateProvinceName = ExtendsDbDao.getProvinceName(item.plate_province);
		item.plateCityName = ExtendsDbDao.getCityName(item.plate_city);
		item.colorName = ColorModel.getColorName(context, item.car_color);
		item.transferName = CarTransferModel.getName(item.transfer_num);
		item.maintainName = CarMaintainModel.getNameById(item.maintain_address);
		item.useTypeName = CarUseModel.getNameById(item.use_quality);
		item.carSourceName = CarSaleModel.getNameId(item.sale_quality);
		
		return item;
	}
	
	/**
	 * 判断是否能够编辑车牌号
	 * @param mList
	 * @return false不能 true可以
	 */
	public static boolean isCarNumberEdit(ArrayList<ImagePathModel> mList){
		// A null or empty list allows editing; any image whose trimmed status equals 已审核 blocks
		// it, so statuses ["", " 已审核 "] return false.
		if (mList == null || mList.size() == 0)
			return true;
		
		for (int i=0; i<mList.size(); i++){
			String imageStatus = mList.get(i).image_status_name;
			if (!TextUtils.isEmpty(imageStatus) && (imageStatus.trim().equals("已审核"))){
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * The record is deleted only from the positive button, and the success toast follows the
	 * DBUtil.deleteItem call without any check of its outcome; the negative button just dismisses.
	 */
	public static void deleteItemAction(final SellCarModel sellCar, final Context context){
		new AlertDialog.Builder(context)
		.setTitle(R.string.sellcar_delete_title)
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				DBUtil.deleteItem(context, sellCar);
				Toast.makeText(context, R.string.sellcar_delete_succ, Toast.LENGTH_SHORT).show();
			}
		}).show();
	}
}
