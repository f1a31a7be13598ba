/*
 * Wraps SellCarDao to delete a stored sell-car record together with its images, or to load one
 * record by id; each call builds a new DAO from the given context.
 */
package com.zendalin.util;

import android.content.Context;

import com.zendalin.dao.SellCarDao;
import com.zendalin.model.ImagePathModel;
import com.zendalin.model.SellCarModel;

import java.util.ArrayList;

public class DBUtil {
	/**
	 * 
	 * @param context
	 * @param sellCar
	 */
	public static void deleteItem(Context context,SellCarModel sellCar){
		if(sellCar!=null){
			//删除数据库记录和图片
			SellCarDao sellCarDao= new SellCarDao(context);
			// The row is deleted by localId, while querySellCarById takes a string id; a null
			// sellCar does nothing.
			sellCarDao.deleteById(sellCar.localId);
			ArrayList<ImagePathModel> images = sellCar.image;
			ImagePathModel.removeImages(images);
		}
	}
	public static SellCarModel querySellCarById(Context context, String id) {

		SellCarDao sellCarDao = new SellCarDao(context);
		return sellCarDao.searchById(id);
	}
}
