/*
 * Turns a nested JSON array into a VINModel tagged with the given vin. Each outer element becomes
 * a VINItem, each object inside it becomes a titled section, and each object in that section's
 * data array becomes a key/value cell. A second pass then scans the finished items to fill the
 * model's car info list, so it has to run after the tree is built.
 */
package com.zendalin.parser.json;

import com.zendalin.model.VINItem;
import com.zendalin.model.VINItem.VINItemCell;
import com.zendalin.model.VINItem.VINItemModel;
import com.zendalin.model.VINModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VINItemParser {
	
	private final String id = "id";
	private final String value = "value";
	private final String title = "title";
	private final String data = "data";
	
	

	public VINModel parse(String vin, JSONArray jsonArray) throws JSONException{
		// A null array yields null rather than an empty model.
		if( jsonArray == null) return null;

		VINModel vinModel = new VINModel();
		vinModel.setVINNumber(vin);
		int nameSize = jsonArray.length();
		for(int i = 0; i < nameSize; i++){
			VINItem vinItem = new VINItem();
			JSONArray nameJsonArray = jsonArray.optJSONArray(i);
			// Outer elements that are not arrays are skipped and add no VINItem. An array whose
			// objects all lack data still adds an empty item.
			if(nameJsonArray == null)  continue;
			int modelSize = nameJsonArray.length();
			for(int j = 0; j < modelSize; j++){
				JSONObject modelJsonObj = nameJsonArray.optJSONObject(j);
				if( modelJsonObj == null) continue;
				VINItemModel vinItemModel = new VINItemModel();
				vinItemModel.setTitle( modelJsonObj.optString(title));
				JSONArray contentJsonArray = modelJsonObj.optJSONArray(data);
				// A section without a data array is dropped entirely, title included, rather than
				// added empty.
				if( contentJsonArray == null ) continue;
				int contentSize = contentJsonArray.length();
				for(int k=0; k< contentSize; k++){
					JSONObject contentJsonObj = contentJsonArray.optJSONObject(k);
					if( contentJsonObj == null) continue;
					// A missing id or value becomes an empty string in the cell.
					vinItemModel.addCell( contentJsonObj.optString(id), contentJsonObj.optString(value));
				}
				vinItem.addVINModel(vinItemModel);
			}
			vinModel.addVINItem(vinItem);
		}
		
		  // collect the values of cell "212" from every "基本信息" section
		  int size = vinModel.getVINItems().size();
		  // size is only the initial capacity. One item can contribute several values, and they
		  // are appended in item and section order.
		  List<String> carInfoList = new ArrayList<String>(size);
		  for(int i = 0; i < size; i++){
		   ArrayList<VINItemModel> vinItemModel = vinModel.getVINItems().get(i).getVINModels();
		   for(VINItemModel _itemModel : vinItemModel){
		    if( "基本信息".equals(_itemModel.getTitle()))
		     for( VINItemCell cell : _itemModel.getVINItems()){
		      if("212".equals( cell.getKey())){
		       carInfoList.add(cell.getValue());
		      }
		     }
		   }
		  }
		  
		  vinModel.setCarInfoList(carInfoList);
		
		return vinModel;
	}
	
	
	public JSONObject toJSONObject(VINModel t) throws JSONException{
		return null;
	}
}
