/*
 * Describes one car listing as exchanged with the server and kept locally, plus static helpers for
 * its image lists. Once fields are filled, initData normalises them: null strings become empty,
 * fixed tokens in photo and image URLs are swapped, images are flagged and sorted by index, plate
 * images get their type, and condition_info is flattened into plain fields. The copy constructor
 * copies each field it lists, giving a new image list but sharing the other lists and nested
 * objects. The static methods take any ImagePathModel list, such as image, and look up, replace,
 * mark or filter entries by their index or cover flag.
 */
package com.zendalin.model;

import android.text.TextUtils;

import com.zendalin.util.Config;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SellCarModel implements Serializable {

	private static final long serialVersionUID = 1L;
	// 车辆状态
	public enum QUALITYSTATE {
		STATE_PASS("2"), // 已上架
		STATE_NOTPASS("6"),// 未通过--->草稿
		STATE_NOTPASSDOWN("3"),// 未通过--->
		STATE_NOTPASSREJEST("4");// 未通过

		public String value;

		private QUALITYSTATE(String value) {
			this.value = value;
		}
	}

	//客户ID---(求购)
	public String customer_id;
	// 自加图像的唯一标识
	public String id = "";
	// 车辆状态
	// (1,未上架,4未通过)
	// (1,未上架,3未通过)
	// (1,未上架,6未通过)
	// (2，已上架)
	// (3, 已售出)
	// (-1, 已删除)
	// (9，已下架)
	public String state = "";
	// 展厅Id
	public String saleId = "";
	public String salePassword = "";
	public String dept_id = "";
	// 用户名称
	public String follow_user_name = "";
	// 用户电话
	public String telephone = "";
	// 部门
	public String dept_name = "";
	// 车辆类型（0新车，1二手车）
	public String car_type = "";
	// 品牌ID
	public String brand_id = "";
	// 品牌名称
	public String brand_name = "";
	// 车系ID
	public String series_id = "";
	// 车系名称
	public String series_name = "";
	// 车型ID
	public String model_id = "";
	// 车型名称
	public String modelName = "";
	// 车型文本，不为空时覆盖modelName
	public String model_text;
	// 车辆首页小图
	public String photo = "";
	// 客户名称
	public String contact_user = "";
	// 客户电话
	public String contact_telephone = "";
	//联系人电话归属地
	public String contactTelephoneAddr;
	// 区号的类型 1:拨固话， 2：拨手机(默认)
	public int phoneType = 2;
	// 价格（万为单位）
	public String price = "";
	// 出厂价格（万为单位）(求购)
	public String factoryPrice = null;
	// 首次上牌时间(yyyyMM)
	public String card_time = "";
	// 差异信息
	public String syncInfoVisible = "";
	// 差异时提示的错误码
	public String syncInfoErrorMsg = "";
	// 循环在线的网站信息。
	public ArrayList<PartnerPublishModel> sites = new ArrayList<PartnerPublishModel>();

	// 行驶里程（万为单位）
	public String kilometer = "";
	// 车辆颜色
	public String car_color = "";
	// 颜色名称(外观)
	public String colorName = "";
	// vin码
	public String car_number = "";
	// 交易地点的省份
	public String province = "";
	// 交易地点的省份名称
	public String tradeProvinceName = "";
	// 交易地点的城市
	public String city = "";
	// 交易地点的城市名称
	public String tradCityName = "";
	// 交易地点的地区ID
	public String district = "";
	// 交易地点的地区名称
	public String tradeDistrictName = "";
	//号牌地点省id
	public String plate_province = "";
	//号牌地点省名称
	public String plateProvinceName = "";
	//号牌地点城市id
	public String plate_city = "";
	//号牌地点城市名称
	public String plateCityName = "";
	//号牌地点
	public String plate_location;
	// 保险到期 （yyyy-MM-dd）
	public String safe_time = "";
	// 年检到期(yyyy-MM-dd)
	public String year_check_time = "";
	// 过户次数
	public String transfer_num = "";
	//过户类型名
	public String transferName="";

	// 维修地点
	public String maintain_address = "";
	public String maintainName = "";
	// 使用性质
	public String use_quality = "";
	//看车方便时间(求购)
	public int seeCarOnTime = 0;
	public String useTypeName = "";
	// 车主售价
	public String sale_quality = "";
	// 租车类型
	public String carSourceName = "";
	// 描述
	public String description = "";
	// 上架时生成的时间：yyyy-MM-dd
	public String createDate = "";
	// 生成时间：yyy-MM-dd HH:mm
	public String createTime = "";
	// vin码
	public String vinCode = "";
	// 车辆状态 4.已上架(求购)
	public int statusNum;
	// 车辆状态
	public String status_show = "";
	// 错误信息
	public String errorMessge = "";
	// 当前错误码
	public int errorCode;
	// 图片服务器地址
	public String carServerAddress = "";
	// 车辆更新上架的时间
	public String insert_time = "";
	// 品牌品牌字母
	public String brand_caption = "";
	// 图片路径
	public ArrayList<ImagePathModel> image = new ArrayList<ImagePathModel>();
	//请求失败的图片的个数
	public int requestNumber =0;

	//牌照图片
	public ArrayList<ImagePathModel> image_plate = new ArrayList<ImagePathModel>();

	// 1:初审未通过; 3:审核通过，复审未通过; 4:审核不通过; 5:发布成功，审核中; 6:初审通过，复审未通过; -1:已删除
	public String check_status = "";// 审核状态
	public String check_status_show = "";// 审核状态
	public String check_remark = "";// 审核备注
	public String check_time = "";// 审核时间
	// 可撤销按钮
	public int is_todo;

	// 呼入的电话
	public String callInPhone = "";
	// 呼叫时间
	public String callInTime = "";
	// 呼叫时长
	public String callInLasting = "";
	// 录音文件路径
	public String audioURL = "";
	public String callInPhoneAddr = "";
	// 联系人
	public String contactUser = "";
	// follow_user
	public String followUser = "";
	// follow_user_name
	public String followUserName = "";

	// 方便播放录音的时候判断是否正在播放
	public boolean isRecordPlaying = false;

	// 备用电话号码2
	public String contact_telephone2 = "";
	// 广告语
	public String ad_note = "";

	// 是否本地草稿: 0：否，1：是
	public int is_local_draft;

	// 是否自己
	public int is_self;

	// 积分
	// 累计算分
	public String totalNumber = "";
	// 刷新算分
	public String refreshNumber = "";

	public String cs_note;//一句话卖点

	// 0 未付款 待接车 4 待处理 5 已付款 待接车 6 已接车 待审核 7 已拒绝 待审核 8 客服审核通过,待发布 9 发布
	// 10,未接车 录入信息
	// 13未付款待发布(求购)
	public String sale_status_show = "";

	// 三个按钮
	// 顾问状态
	public String advisor_status = "";
	// 领车状态
	public String driving_status = "";
	// 订单状态
	public String order_status = "";
	// 厂商认证标志
	public String identified_status = "";
	public String car_status = "";
	public String status = "";
	// 是否刷新 0 未刷新 1 已刷新
	public int is_refresh = 0;
	public String car_status_show = "";
	public String status_color = "";
	// 计算字段
	public int is_draft = -1;
	//二手车检测信息
	public ConditionInfo condition_info;
	
	// 可用的操作按钮
	public ArrayList<Operators> operators;
	public ArrayList<Operators> pop_operators;

	public SellCarModel() {
		super();
	}

	/**
	 * Copies item field by field, so item must not be null. Declared initialisers, including those
	 * of fields declared after this constructor, run before this body, which is why image already
	 * exists to append to. model_text is not copied, so the copy keeps whatever modelName item
	 * already had.
	 */
	public SellCarModel(SellCarModel item) {
		this.customer_id = item.customer_id; 
		this.contactTelephoneAddr = item.contactTelephoneAddr;
		this.localId = item.localId;
		this.id = item.id;
		this.state = item.state;
		this.saleId = item.saleId;
		this.salePassword = item.salePassword;
		this.dept_id = item.dept_id;
		this.follow_user_name = item.follow_user_name;
		this.telephone = item.telephone;
		this.dept_name = item.dept_name;
		this.car_type = item.car_type;
		this.brand_id = item.brand_id;
		this.brand_name = item.brand_name;
		this.series_id = item.series_id;
		this.series_name = item.series_name;
		this.model_id = item.model_id;
		this.modelName = item.modelName;
		this.photo = item.photo;
		this.contact_user = item.contact_user;
		this.contact_telephone = item.contact_telephone;
		this.phoneType = item.phoneType;
		this.price = item.price;
		this.card_time = item.card_time;
		this.syncInfoVisible = item.syncInfoVisible;
		this.syncInfoErrorMsg = item.syncInfoErrorMsg;
		this.sites = item.sites;
		this.kilometer = item.kilometer;
		this.car_color = item.car_color;
		this.colorName = item.colorName;
		this.car_number = item.car_number;
		this.province = item.province;
		this.tradeProvinceName = item.tradeProvinceName;
		this.city = item.city;
		this.tradCityName = item.tradCityName;
		this.district = item.district;
		this.tradeDistrictName = item.tradeDistrictName;
		this.plate_province = item.plate_province;
		this.plateProvinceName = item.plateProvinceName;
		this.plate_city = item.plate_city;
		this.plateCityName = item.plateCityName;
		this.safe_time = item.safe_time;
		this.year_check_time = item.year_check_time;
		this.transfer_num = item.transfer_num;
		this.transferName = item.transferName;

		this.maintain_address = item.maintain_address;
		this.maintainName = item.maintainName;
		this.use_quality = item.use_quality;
		this.useTypeName = item.useTypeName;
		this.sale_quality = item.sale_quality;
		this.carSourceName = item.carSourceName;
		this.description = item.description;
		this.createDate = item.createDate;
		this.createTime = item.createTime;
		this.vinCode = item.vinCode;
		this.statusNum = item.statusNum;
		this.status_show = item.status_show;
		this.errorMessge = item.errorMessge;
		this.errorCode = item.errorCode;
		this.carServerAddress = item.carServerAddress;
		this.insert_time = item.insert_time;
		this.brand_caption = item.brand_caption;

		// Builds a new image list holding the same ImagePathModel objects: adding or removing on
		// one model's list leaves the other alone, but changing an element shows in both.
		for (int i = 0; i < item.image.size(); i++) {
			this.image.add(item.image.get(i));
		}
		this.requestNumber = item.requestNumber;

		// image_plate, sites, condition_info, tags, status_details, operators and pop_operators
		// are assigned by reference, so both models share those objects.
		this.image_plate = item.image_plate;
		this.check_status = item.check_status;
		this.check_status_show = item.check_status_show;
		this.check_remark = item.check_remark;
		this.check_time = item.check_time;

		this.callInPhone = item.callInPhone;
		this.callInTime = item.callInTime;
		this.callInLasting = item.callInLasting;
		this.audioURL = item.audioURL;
		this.callInPhoneAddr = item.callInPhoneAddr;
		this.contactUser = item.contactUser;
		this.followUser = item.followUser;
		this.followUserName = item.followUserName;
		this.isRecordPlaying = item.isRecordPlaying;
		this.contact_telephone2 = item.contact_telephone2;
		this.ad_note = item.ad_note;
		this.seeCarOnTime = item.seeCarOnTime; 
		this.skeletonCondition = item.skeletonCondition; 
		this.skeletonConditionDetail = item.skeletonConditionDetail; 
		this.dipCondition = item.dipCondition; 
		this.engineCondition = item.engineCondition; 
		this.kilometerCondition = item.kilometerCondition;
		this.responsibility = item.responsibility;
		this.busi_insur_checked = item.busi_insur_checked; 
		this.busi_insur_price = item.busi_insur_price; 
		this.busi_insur_time = item.busi_insur_time;
		this.update_time = item.update_time;
		this.info_id = item.info_id;
		this.contact_telephone_addr = item.contact_telephone_addr;
		this.isWaitForQueue = item.isWaitForQueue;
		this.totalNumber = item.totalNumber;
		this.refreshNumber = item.refreshNumber;
		this.sale_status_show = item.sale_status_show;
		this.advisor_status = item.advisor_status;
		this.driving_status = item.driving_status;
		this.order_status = item.order_status;
		this.identified_status = item.identified_status;
		this.car_status = item.car_status;
		this.status = item.status;
		this.is_todo = item.is_todo;
		this.is_local_draft = item.is_local_draft;
		this.is_self = item.is_self;
		this.is_refresh = item.is_refresh;
		this.car_status_show = item.car_status_show;
		this.status_color = item.status_color;
		this.is_draft = item.is_draft;
		this.factoryPrice = item.factoryPrice;
		this.condition_info = item.condition_info;
		this.gearbox_type = item.gearbox_type;
		this.displacement = item.displacement;
		this.emission_standard = item.emission_standard;
		this.cs_note = item.cs_note;
		this.call_num = item.call_num;
		this.callback_num = item.callback_num;
		this.takelook_num = item.takelook_num;
		this.pageview_num = item.pageview_num;
		this.tags = item.tags;
		this.status_details = item.status_details;
		this.refresh_time = item.refresh_time;
		this.plate_location = item.plate_location;

		this.operators =item.operators;
		this.pop_operators =item.pop_operators;
	}

	/**
	 * Normalises fields after they are filled. photo must be non-null, each image entry needs a
	 * non-null url, and each plate entry a numeric type, or this call throws.
	 */
	public void initData(){
		// With Config.OEM set, statusNum is forced to 1 whatever was filled in.
		if(Config.OEM){
			statusNum = 1;
		}
		// Swaps one fixed token in the photo string for another; a photo without that token is
		// left as it is.
		photo = photo.replace("_120-90_6_0_0",
				"_96-73c_6_0_0");
		// These null-to-empty steps let callers use string methods on these fields without null
		// checks.
		if (contact_user == null) {
			contact_user = "";
		}
		if (contact_telephone == null) {
			contact_telephone = "";
		}
		if (contact_telephone_addr == null) {
			contact_telephone_addr = "";
		}
		if (info_id == null) {
			info_id = "";
		}
		if (check_status == null) {
			check_status = "";
		}
		if (check_status_show == null) {
			check_status_show = "";
		}
		if (check_remark == null) {
			check_remark = "";
		}
		if (check_time == null) {
			check_time = "";
		}
		if (advisor_status == null) {
			advisor_status = "";
		}
		if (driving_status == null) {
			driving_status = "";
		}
		if (order_status == null) {
			order_status = "";
		}
		if (identified_status == null) {
			identified_status = "";
		}
		if (follow_user_name == null) {
			follow_user_name = "";
		}
		if (telephone == null) {
			telephone = "";
		}
		// Marks each plate image as a plate and derives its typePic from the numeric type via
		// getTypeById.
		if (image_plate != null) {
			for (ImagePathModel im : image_plate) {
				im.isPlate = "1";
				im.typePic = getTypeById(Integer.parseInt(im.type));
			}
		}
		if (image != null) {
			for (int i = 0; i < image.size(); i++) {
				ImagePathModel im = image.get(i);
				// isCover is rebuilt from the cover string: only "1" counts, and any other value
				// or null clears it.
				if ("1".equals(im.cover)) {
					im.isCover = true;
				} else {
					im.isCover = false;
				}
				// Swaps a fixed token in each image url, using a different replacement token than
				// photo gets.
				im.url = im.url.replace("_120-90_6_0_0",
						"_110-110c_6_0_1");
			}
			// Sorts ascending by index so list position follows index, e.g. indexes 3, 1, 2 end up
			// as 1, 2, 3.
			Collections.sort(image, new Comparator<ImagePathModel>() {
				@Override
				public int compare(ImagePathModel item1, ImagePathModel item2) {
					return item1.index - item2.index;
				}
			});
		}
		
		//二手车检测信息
		if(condition_info != null){
			// A present condition_info sets seeCarOnTime to 1 and copies its parts into the flat
			// condition fields declared further down.
			seeCarOnTime = 1;
			skeletonCondition = condition_info.getScratched();
			// The scratches value is kept as text without outer brackets, e.g. a string form "[a,
			// b]" becomes "a, b"; each bracket is stripped only if present.
			String s = condition_info.getScratches().toString();
			if(s.startsWith("[")) s = s.substring(1,s.length());
			if(s.endsWith("]")) s = s.substring(0,s.length()-1);
			skeletonConditionDetail = s;
			dipCondition = condition_info.getSoaked();
			engineCondition = condition_info.getEngine_fixed();
			kilometerCondition = condition_info.getOdometer_fixed();	
		}
		// A non-null model_text, even an empty one, replaces modelName.
		if(model_text != null){
			modelName = model_text;
		}
	}
	/**
	 * Maps 97, 98 and 99 to their picture types; any other id falls back to BEFORE, the same
	 * result as 99.
	 */
	private ImagePathModel.PICTYPE getTypeById(int Id) {
		ImagePathModel.PICTYPE pic_type = ImagePathModel.PICTYPE.BEFORE;
		switch (Id) {
		case 97:
			pic_type = ImagePathModel.PICTYPE.PEOCAR;
			break;
		case 98:
			pic_type = ImagePathModel.PICTYPE.LISEN;
			break;
		case 99:
			pic_type = ImagePathModel.PICTYPE.BEFORE;
			break;
		}
		return pic_type;
	}

	/**
	 * Compares chosen listing fields and the image list. A field is compared only when it is
	 * non-null on both sides, so a null on either side matches any value; fields such as id, state
	 * and the name fields play no part.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		if (o instanceof SellCarModel) {
			SellCarModel temp = (SellCarModel) o;

			if (contact_user != null && temp.contact_user != null) {
				if (!temp.contact_user.equals(contact_user)) {
					return false;
				}
			}
			if (contact_telephone2 != null && temp.contact_telephone2 != null) {
				if (!temp.contact_telephone2.equals(contact_telephone2)) {
					return false;
				}
			}
			if (ad_note != null && temp.ad_note != null) {
				if (!temp.ad_note.equals(ad_note)) {
					return false;
				}
			}
			if (contact_telephone != null && temp.contact_telephone != null) {
				if (!temp.contact_telephone.equals(contact_telephone)) {
					return false;
				}
			}

			if (price != null && temp.price != null) {
				if (!temp.price.equals(price)) {
					return false;
				}
			}
			if (car_number != null && temp.car_number != null) {
				if (!temp.car_number.equals(car_number)) {
					return false;
				}
			}
			if (kilometer != null && temp.kilometer != null) {
				if (!temp.kilometer.equals(kilometer)) {
					return false;
				}
			}
			if (description != null && temp.description != null) {
				if (!temp.description.equals(description)) {
					return false;
				}
			}
			if (maintain_address != null && temp.maintain_address != null) {
				if (!temp.maintain_address.equals(maintain_address)) {
					return false;
				}
			}
			if (car_type != null && temp.car_type != null) {
				if (!temp.car_type.equals(car_type)) {
					return false;
				}
			}
			if (brand_id != null && temp.brand_id != null) {
				if (!temp.brand_id.equals(brand_id)) {
					return false;
				}
			}
			if (series_id != null && temp.series_id != null) {
				if (!temp.series_id.equals(series_id)) {
					return false;
				}
			}
			if (model_id != null && temp.model_id != null) {
				if (!temp.model_id.equals(model_id)) {
					return false;
				}
			}
			if (card_time != null && temp.card_time != null) {
				if (!temp.card_time.equals(card_time)) {
					return false;
				}
			}
			if (car_color != null && temp.car_color != null) {
				if (!temp.car_color.equals(car_color)) {
					return false;
				}
			}
			if (province != null && temp.province != null) {
				if (!temp.province.equals(province)) {
					return false;
				}
			}
			if (city != null && temp.city != null) {
				if (!temp.city.equals(city)) {
					return false;
				}
			}

			if (district != null && temp.district != null) {
				if (!temp.district.equals(district)) {
					return false;
				}
			}
			if (plate_province != null && temp.plate_province != null) {
				if (!temp.plate_province.equals(plate_province)) {
					return false;
				}
			}
			if (plate_city != null && temp.plate_city != null) {
				if (!temp.plate_city.equals(plate_city)) {
					return false;
				}
			}

			if (safe_time != null && temp.safe_time != null) {
				if (!temp.safe_time.equals(safe_time)) {
					return false;
				}
			}
			if (year_check_time != null && temp.year_check_time != null) {
				if (!temp.year_check_time.equals(year_check_time)) {
					return false;
				}
			}
			if(busi_insur_time != null && temp.busi_insur_time != null){
				if(!temp.busi_insur_time.equals(busi_insur_time)){
					return false;
				}
			}
			if (transfer_num != null && temp.transfer_num != null) {
				if (!temp.transfer_num.equals(transfer_num)) {
					return false;
				}
			}
			if (maintain_address != null && temp.maintain_address != null) {
				if (!temp.maintain_address.equals(maintain_address)) {
					return false;
				}
			}
			if (use_quality != null && temp.use_quality != null) {
				if (!temp.use_quality.equals(use_quality)) {
					return false;
				}
			}
			if (sale_quality != null && temp.sale_quality != null) {
				if (!temp.sale_quality.equals(sale_quality)) {
					return false;
				}
			}

			// When this image list is null the models count as equal. Otherwise temp.image must be
			// non-null and equal under ArrayList.equals, which checks size, order and each
			// element's equals.
			if (image == null) {
				return true;
			} else {
				if (!(image.equals(temp.image))
						|| image.size() != temp.image.size()) {
					return false;
				}
			}
			
			return true;
		}
		return false;
	}
	/**
	 * Searches by each entry's index field, not by list position, and returns the first match. A
	 * null or empty list, or no match, gives null.
	 */
	public static ImagePathModel getImageIndex(int _index,
			ArrayList<ImagePathModel> _image) {
		if (_image == null) {
			return null;
		}
		int size = _image.size();
		if (size == 0) {
			return null;
		}
		for (int i = 0; i < size; i++) {
			if (_image.get(i).index == _index) {
				return _image.get(i);
			}
		}
		return null;
	}

	/**
	 * Sets isCover on the entry at list position count and clears it on all others, e.g. count 2
	 * on four entries marks only the third; a count outside the list clears every entry.
	 */
	public static void setImageCover(int count,ArrayList<ImagePathModel> _image){
		if (_image == null) {
			return;
		}
		int size = _image.size();
		if (size == 0) {
			return;
		}   
		for (int i = 0; i < size; i++) {
			if(i == count){
				_image.get(i).isCover = true;
			}else{
				_image.get(i).isCover = false;
			}
		}
	}
	
	/**
	 * Returns the path of the first entry flagged as cover, trying imagePath, then originalPath,
	 * then url; the result can still be empty or null if all three are.
	 */
	public static String getCover(ArrayList<ImagePathModel> _image) {
		if (_image == null) {
			return "";
		}
		int size = _image.size();
		if (size == 0) {
			return "";
		}

		for (int i = 0; i < size; i++) {
			if (_image.get(i).isCover) {
				String path = _image.get(i).imagePath;
				if (TextUtils.isEmpty(path)) {
					path = _image.get(i).originalPath;
				}
				if (TextUtils.isEmpty(path)) {
					path = _image.get(i).url;
				}
				return path;
			}
		}
		// With no entry flagged, the first entry becomes the cover as a side effect, so this call
		// changes the list.
		String path = _image.get(0).imagePath;
		_image.get(0).isCover = true;
		if (TextUtils.isEmpty(path)) {
			path = _image.get(0).originalPath;
		}
		if (TextUtils.isEmpty(path)) {
			path = _image.get(0).url;
		}
		return path;
	}

	/**
	 * Replaces the first entry with the same index by item, or appends item when none matches.
	 * Returns with no change for _index -1 or a null list or item.
	 */
	public static void InsertImage2(int _index,
			ArrayList<ImagePathModel> _image, ImagePathModel item) {
		if (_index == -1 || _image == null || item == null) {
			return;
		}
		int size = _image.size();

		ImagePathModel pathModel = null;

		for (int i = 0; i < size; i++) {
			pathModel = _image.get(i);
			if (pathModel != null && pathModel.index == _index) {
				if (pathModel != null && pathModel.imagePath != null
						&& !pathModel.imagePath.equals("")) {
					// The replaced entry's file at imagePath is deleted from disk before it leaves
					// the list; the result of delete is not checked.
					File path = new File(pathModel.imagePath);
					if (path.exists()) {
						path.delete();
					}
				}
				// The replacement is appended at the end rather than put back at position i, so
				// the list is no longer in index order until it is sorted again.
				_image.remove(i);
				_image.add(item);
				return;
			}
		}
		_image.add(item);
	}

	// 更新网络图片：替换同一序号的图片，没有则追加
	public static void InsertNetImage(int _index,
			ArrayList<ImagePathModel> _image, ImagePathModel item) {
		// Unlike InsertImage2, the replacement keeps the old entry's position and no file is
		// deleted. A null list is left alone, and item is not checked for null.
		if (_image != null) {
			int size = _image.size();
			for (int i = 0; i < size; i++) {
				if (_image.get(i).index == _index) {
					_image.remove(i);
					_image.add(i, item);
					return;
				}
			}
			_image.add(item);
		}
	}

	/**
	 * Collects entries with isChange set into a new list, in their original order. A null or empty
	 * input gives null, but a list with no changed entries gives an empty list, so callers must
	 * handle both.
	 */
	public static ArrayList<ImagePathModel> getChangeImage(
			ArrayList<ImagePathModel> _image) {
		ArrayList<ImagePathModel> result = null;
		if (_image == null) {
			return null;
		}
		int size = _image.size();
		if (size == 0) {
			return null;
		}
		result = new ArrayList<ImagePathModel>();
		for (int i = 0; i < size; i++) {
			ImagePathModel s = _image.get(i);
			if (_image.get(i).isChange) {
				result.add(s);
			}
		}
		return result;
	}

	// 本地Id
	public int localId = -1;

	// 图像的品牌名
	public String getCarBrindName() {
		return brand_name;
	}

	public void setCarBrindName(String carBrindName) {
		brand_name = carBrindName;
	}

	// 图像的车系名
	public String getCarFamilyName() {
		return series_name;
	}

	public void setCarFamilyName(String carFamilyName) {
		series_name = carFamilyName;
	}

	// 图像的车型名
	public String getCarVehicleName() {
		return modelName;
	}

	public void setCarVehicleName(String carVehicleName) {
		modelName = carVehicleName;
	}

	// 车辆颜色名
	public String getColorName() {
		return colorName;
	}

	public void setColorName(String colorName) {
		this.colorName = colorName;
	}

	// 交易地点的省份
	public String getTradeProvinceName() {
		return tradeProvinceName;
	}

	public void setTradeProvinceName(String tradeProvinceName) {
		this.tradeProvinceName = tradeProvinceName;
	}

	// 交易地点的城市
	public String getTradCityName() {
		return tradCityName;
	}

	public void setTradCityName(String tradCityName) {
		this.tradCityName = tradCityName;
	}

	// 交易地区
	public String getTradeDistrictName() {
		return tradeDistrictName;
	}

	public void setTradeDistrictName(String tradeDistrictName) {
		this.tradeDistrictName = tradeDistrictName;
	}

	// 号牌地点所在省
	public String getLiceseProvinceName() {
		return plateProvinceName;
	}

	public void setLiceseProvinceName(String liceseProvinceName) {
		this.plateProvinceName = liceseProvinceName;
	}

	// 号牌地点城市
	public String getLiceseCityName() {
		return plateCityName;
	}

	public void setLiceseCityName(String liceseCityName) {
		this.plateCityName = liceseCityName;
	}

	// 维修地点
	public String getMaintainName() {
		return maintainName;
	}

	public void setMaintainName(String maintainName) {
		this.maintainName = maintainName;
	}

	// 使用性质
	public String getUseTypeName() {
		return useTypeName;
	}

	public void setUseTypeName(String useTypeName) {
		this.useTypeName = useTypeName;
	}

	public String getCarSaleName() {
		return carSourceName;
	}

	public void setCarSaleName(String carSaleName) {
		this.carSourceName = carSaleName;
	}

	public String getTransferName() {
		return this.transferName;
	}

	public void setTransferName(String transferName) {
		this.transferName = transferName;
	}

	// 设置、获取呼入电话
	public String getCallInPhone() {
		return callInPhone;
	}

	public void setCallInPhone(String callInPhone) {
		this.callInPhone = callInPhone;
	}

	public String getCallInTime() {
		return callInTime;
	}

	public void setCallInTime(String callInTime) {
		this.callInTime = callInTime;
	}

	// 呼入时长
	public String getCallInLasting() {
		return callInLasting;
	}

	public void setCallInLasting(String callInLasting) {
		this.callInLasting = callInLasting;
	}

	public String getAudioURL() {
		return audioURL;
	}

	public void setAudioURL(String audioURL) {
		this.audioURL = audioURL;
	}

	public String getCallInPhoneAddr() {
		return callInPhoneAddr;
	}

	public void setCallInPhoneAddr(String callInPhoneAddr) {
		this.callInPhoneAddr = callInPhoneAddr;
	}

	public int getIs_draft() {
		return is_draft;
	}

	public void setIs_draft(int is_draft) {
		this.is_draft = is_draft;
	}

	// 品牌名称+车系名称+车型名称
	public String getCarNameInfo() {
		// Joins brand and series with no space and puts one space before the model, e.g. brand
		// "A", series "B", model "C" give "AB C"; a null part shows as "null".
		return getCarBrindName() + getCarFamilyName() + " " + getCarVehicleName();
	}

	public String getDeptAndName() {
		// Returns follow_user_name alone; getSearchDeptAndName is the form that appends the
		// department.
		return follow_user_name;
	}

	// 截取insert_time中的 MM-dd HH:mm 部分
	public String getUp_time() {
		// insert_time must be longer than 16 characters, as in yyyy-MM-dd HH:mm:ss. Characters 5
		// to 15 skip the year and its dash and give MM-dd HH:mm, while a bare yyyy-MM-dd HH:mm of
		// exactly 16 characters gives "".
		if (insert_time != null && insert_time.length() > 16) {
			return (String) insert_time.subSequence(5, 16);
		}
		return "";
	}
	/**
	 * @Description: 最短的yy年上牌日期格式 2014-04-01 -> 14年上牌
	 * @return yy年上牌，card_time过短时返回空串
	 */ 
	public String getMyCar_time() {
		// card_time needs at least 10 characters, as in yyyy-MM-dd, before dateChange gets it.
		if (card_time != null && card_time.length() > 9) {
			return dateChange(card_time);
		}
		return "";
	}
	/**
	 * @Description: 将2014-04 -> 14年上牌
	 * @param date
	 * @return yy年上牌，date为空时返回空串
	 */ 
	private String dateChange(String date) {
		if (!TextUtils.isEmpty(date)) {
			// Spaces are dropped and the text is split on dashes, then the first part is kept from
			// index 2, so a four-digit yyyy yields yy. The first part must have at least two
			// characters.
			String[] tem = date.replace(" ", "").split("-");
			return tem[0].substring(2) + "年上牌";
		}
		return "";
	}

	// 截取card_time中的 yyyy-MM 部分
	public String getStoreCar_time() {
		if (card_time != null && card_time.length() > 9) {
			// Keeps the first seven characters, the yyyy-MM of a yyyy-MM-dd value, and appends the
			// 上牌 suffix, under the same length rule as getMyCar_time.
			return card_time.substring(0, 7) + "上牌";
		}
		return "";
	}

	// ---检测的结果
	public int skeletonCondition = 0;// 违章骨架结构
	/**
	 * initData fills skeletonConditionDetail and the condition fields next to it from
	 * condition_info, and the copy constructor carries them over.
	 */
	public String skeletonConditionDetail = "";
	public int dipCondition = 0;// 水泡
	public int engineCondition = 0;// 发动机
	public int kilometerCondition = 0;// 里程表
	public int responsibility = 0;// 是否能承担事故责任 0,否 1,是

	// 0表示未检查，1表示检查,2表示验车报告
	public String busi_insur_checked = "0";
	public String busi_insur_price = "";
	/**
	 * busi_insur_time takes part in equals; busi_insur_checked and busi_insur_price do not.
	 */
	public String busi_insur_time = "";

	// 车源被刷新定时更新提醒
	public String update_time = "";
	/**
	 * initData turns a null info_id or contact_telephone_addr into an empty string.
	 */
	public String info_id = "";

	public String contact_telephone_addr = "";
	// 在求购里面判断是否是在等待接口或换车中
	public boolean isWaitForQueue = true;

	// 跟进人-部门
	public String getSearchDeptAndName() {
		// Joins with a dash, e.g. name "A" and department "B" give "A-B"; a null part shows as
		// "null".
		return follow_user_name + "-" + dept_name;
	}

	public String call_num;// 呼叫成功总数
	public String callback_num; // 回拨成功总数
	public String takelook_num; // 预约总数
	public String pageview_num; // （被访问总数） 浏览总数
	public ArrayList<String> tags; // 短标题（最多三个）

	public String gearbox_type; // 变速箱 string 1 自动 2 手动 3其它
	public String displacement; // 排量
	public String emission_standard; // 排放标准
	public ArrayList<SellCarStatusDetails> status_details; // 状态详情 String
															// 根据状态标全部已完成待处理等

	public String refresh_time;// 下次刷新时间

}
