/*
 * Carries one request to buy a car in public fields, with methods that normalise those fields and
 * format them for display. initData turns id strings into ints and region ids into names through
 * ExtendsDbDao. The getMy, getStore and getSearch methods build display text and read string
 * resources through ActivityUtils.topActivity(). Some getters also write fields: getProvince_id
 * sets province and tradeProvinceName, and getMyAgeAndKilometer sets carAgeName, which
 * getSearchContent later reads.
 */
package com.zendalin.model;

import android.text.TextUtils;

import cn._273.framework.app.ActivityUtils;

import com.zendalin.activity.R;
import com.zendalin.dao.ExtendsDbDao;
import com.zendalin.util.BuyCarDetailUtil;

import java.io.Serializable;

/**
 * 求购信息
 */

public class BuyCarModel implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * 错误代码
     */
    public int errorCode;
    /**
     * 求购编号
     **/
    public String id;
    /**
     * 本地唯一id
     **/
    public int localID = -1;
    /**
     * 状态
     **/
    public int status = 0;
    /**
     * 状态名称
     **/
    public String status_show = "";
    /**
     * 联系人
     **/
    public String contact_user = "";
    /**
     * 联系电话
     **/
    public String contact_telephone = "";
    /**
     * 省份id编号
     **/
    public int province_id;
    /**
     * 城市id编号
     **/
    public String city;
    /**
     * 地区id编号
     **/
    public String district;
    /**
     * 价格区间
     **/
    public String min_price = "";
    public String max_price = "";
    /**
     * 里程查询
     **/
    public String kilometer = "";
    /**
     * The display name for the kilometer range; getSearchContent shows it.
     */
    public String runKmName = "";
    /**
     * 排量id
     **/
    public String air_displacement = "";
    public String powerName = "";
    /**
     * 名称
     **/
    public String tradeProvinceName = "";
    /**
     * Holds the province id as text after getProvince_id runs. initData first parses it into
     * province_id and then overwrites it with the city name.
     */
    public String province = "";
    /**
     * 地区名称
     **/
    public String tradeDistrictName = "";
    /**
     * 车辆类型
     **/
    public String car_type;
    /**
     * 上牌时间
     **/
    public String end_card_time = "";
    public String start_card_time = "";
    public String BrandNote = "";
    /**
     * 省份车牌id
     **/
    public String plate_province = "";
    /**
     * Filled by initData from plate_province.
     */
    public int plate_province_id;
    /**
     * 城市车牌id
     **/
    public String plate_city = "";
    /**
     * Filled by initData from plate_city.
     */
    public int plate_city_id;
    /**
     * note
     **/
    public String note = "";
    /**
     * 车龄
     **/
    public String card_age = "";
    /**
     * getMyAgeAndKilometer sets it from card_age, and getSearchContent reads it.
     */
    public String carAgeName = "";
    /**
     * 组织部门id
     **/
    public String dept_id = "";
    /**
     * 组织部门名称
     **/
    public String dept_name = "";
    /**
     * 销售id
     **/
    public String saleId = "";
    /**
     * 电话
     **/
    public String telephone = "";
    /**
     * 客户销售名称
     **/
    public String follow_user_name = "";
    /**
     * 错误信息
     **/
    public String errorMessge = "";
    /**
     * 主品牌名称
     **/
    public String brind_name = "";
    /**
     * 品牌id
     **/
    public String brand_id = "";
    /**
     * 品牌名称
     **/
    public String brandName = "";
    /**
     * 系列id
     **/
    public String series_id = "";
    /**
     * 系列名称
     **/
    public String seriesName = "";
    /**
     * 车型id
     **/
    public String model_id = "";
    /**
     * 车型名称
     **/
    public String vehileName = "";
    public String brand_caption = "";
    public int demand_id;
    public String telephone1 = "";
    public String info_id = "";
    public String customer_id;
    /**
     * 身份证号
     **/
    public String idcard = "";
    public String contact_telephone_addr = "";
    public String salePassword;
    /**
     * 更新时间与创建时间
     **/
    public String update_time;
    public String insert_time;
    /**
     * 操作类型
     **/
    public int[] operators = null;

    public void setStatus(int status) {
        if (status == 0) {
            this.status = 0;
        } else {
            this.status = status;
        }
    }

    public void setProvince_id(int province_id) {
        this.province_id = province_id;
    }

    /**
     * Besides returning the id, sets province to its text form and tradeProvinceName to the name
     * ExtendsDbDao finds for it; e.g. id 11 sets province to '11'.
     */
    public int getProvince_id() {
        province = province_id + "";
        tradeProvinceName = ExtendsDbDao.getProvinceName(province_id + "");
        return province_id;
    }


    // 某些数值进行初始化
    public void initData() {
        if (status == 0) {
            status = 0;
        }
        if (note == null) {
            note = "";
        }
        if (brind_name == null) {
            brind_name = "";
        }
        if (brand_caption == null) {
            brand_caption = "";
        }

        // 编号字段不为空时转换为整数
        if (!TextUtils.isEmpty(plate_city)) {
            // Integer.parseInt throws NumberFormatException on non-numeric ids; null or empty ids
            // leave the int fields unchanged.
            plate_city_id = Integer.parseInt(plate_city);
        }
        if (!TextUtils.isEmpty(plate_province)) {
            plate_province_id = Integer.parseInt(plate_province);
        }
        // province must be parsed here, before the next step replaces it with a city name. An
        // empty province resets province_id to 0.
        if (!TextUtils.isEmpty(province)) {
            province_id = Integer.parseInt(province);
        } else {
            province_id = 0;
        }
        // 城市与地区字段转换为汉字名称
        province = ExtendsDbDao.getCityName(city + "");
        tradeDistrictName = ExtendsDbDao.getDistrictName(district);

    }


    // 我的求购显示用户与人员的数据
    public String getMySaleInfo() {
        String saleInfo;

        // A non-empty contact name gives 'name(phone)', e.g. 'A' and '123' give 'A(123)'. A null
        // phone gives the name alone, and an empty or null name gives the no-name string resource.
        if (contact_user != null && !contact_user.equals("")) {
            if (contact_telephone != null) {
                saleInfo = contact_user + "(" + contact_telephone + ")";
            } else {
                saleInfo = contact_user;
            }
        } else {
            saleInfo = ActivityUtils.topActivity().getString(R.string.adapter_without_name);
        }
        return saleInfo;
    }

    // 我的求购的车龄与里程
    public String getMyAgeAndKilometer() {
        // Stores carAgeName as a side effect; e.g. card_age '305' gives '3-5年', and unknown codes
        // give ''. The kilometer text gets a unit suffix only when it is non-empty, and it must
        // not be null.
        String age_kilometer = "";
        // 车龄
        carAgeName = CarAgeModel.getName(this.card_age);
        // 里程不为空时追加里程说明
        if (!kilometer.equals("")) {
            age_kilometer += this.kilometer
                    + ActivityUtils.topActivity().getString(R.string.adapter_km_under);
        }

        // Joins the age text and the kilometer text with three spaces, so the age part still ends
        // with those spaces when there is no kilometer text.
        return carAgeName + "   " + age_kilometer;
    }

    // 我的求购从创建时间中,取出月、日和时间
    public String getMyUpTime() {
        // Expects 'yyyy-MM-dd HH:mm:ss' style text and keeps characters 5 to 15, giving 'MM-dd
        // HH:mm'; text of 16 characters or fewer gives ''.
        if (insert_time != null && insert_time.length() > 16) {
            return insert_time.substring(5).substring(0, 11);
        }
        return "";
    }

    // 我的求购的价格区间
    public String getMyPriceRange() {
        String content_str = "";
        // Both bounds at '0.00' means no price limit. Otherwise commas are removed, e.g.
        // '1,200.00' and '2,000.00' give '1200.00-2000.00万   '.
        if (max_price.equals("0.00") && min_price.equals("0.00")) {
            content_str += ActivityUtils.topActivity().getString(R.string.adapter_unlimited_price);
        } else {
            content_str += min_price.replace(",", "") + "-" + max_price.replace(",", "")
                    + "万" + "   ";
        }
        return content_str;
    }

    // 我的求购的车辆名称
    public String getMyCarAllName() {
        // A non-empty brind_name wins. Otherwise the brand, model and series names are joined,
        // each followed by a space, e.g. 'B M S '. An empty or null brandName gives '品牌不限'
        // whatever the other names hold.
        if (brind_name != null && !brind_name.equals("")) {
            return brind_name;
        } else {
            String carInfo_str = "";
            carInfo_str += brandName + " ";
            carInfo_str += vehileName + " ";
            carInfo_str += seriesName + " ";
            if (brandName == null || brandName.equals("")) {
                carInfo_str = "品牌不限";
            }
            return carInfo_str;
        }
    }

    // 店铺信息的车辆名称
    public String getStoreCarAllName() {
        return getMyCarAllName();
    }


    /**
     * Uses the same age lookup as getMyAgeAndKilometer, but without storing carAgeName or adding
     * kilometers.
     */
    public String getStoreAge() {
        return CarAgeModel.getName(card_age);
    }

    public String getStorePriceRange() {
        return getMyPriceRange();
    }

    public String getStoreSaleInfo() {
        String showInfo;

        // Shows follow_user_name when contact_user is non-empty, and the no-name resource
        // otherwise.
        if (contact_user != null && !contact_user.equals("")) {
            showInfo = follow_user_name;
        } else {
            showInfo = ActivityUtils.topActivity().getString(R.string.adapter_without_name);
        }

        return showInfo;
    }

    public String getStoreUpTime() {
        return getMyUpTime();
    }

    // 获取查看求购显示车辆名称
    public String getSearchBind_name() {
        // BuyCarDetailUtil.dealDetail runs on this object before brind_name is read; an empty
        // result falls back to the unlimited-brand resource.
        BuyCarDetailUtil.dealDetail(this);

        return (TextUtils.isEmpty(brind_name) ? ActivityUtils.topActivity().getString(R.string.adapter_unlimited_brand) : brind_name);
    }

    // 查看求购车龄
    public String getSearchContent() {
        String content_str = "";
        // Reads carAgeName and runKmName as they stand, with no lookup of its own.
        content_str = this.carAgeName + "   " + runKmName;
        return content_str;
    }

    // 查看求购的价格区间
    public String getSearchShowPrice() {
        // Follows the same rule and format as getMyPriceRange.
        if (max_price.equals("0.00") && min_price.equals("0.00")) {
            return ActivityUtils.topActivity().getString(R.string.adapter_unlimited_price);
        } else {
            return min_price.replace(",", "") + "-" + max_price.replace(",", "") + "万" + "   ";
        }
    }

    // 查看求购的销售人员信息
    public String getSearchSaleInfo() {
        // For example, seller 'A' in department 'D' gives 'A-D'; a null dept_name shows as 'null'.
        if (follow_user_name != null && !follow_user_name.equals("")) {
            return follow_user_name + "-" + dept_name;
        } else {
            return ActivityUtils.topActivity().getString(R.string.adapter_without_name);
        }
    }

    // 查看求购创建时间
    public String getSearchInsertTime() {
        // Unlike getMyUpTime, this accepts text of exactly 16 characters, e.g. 'yyyy-MM-dd HH:mm'
        // gives 'MM-dd HH:mm'.
        if (insert_time != null && !insert_time.equals("") && insert_time.length() >= 16) {
            return insert_time.substring(5).substring(0, 11);
        } else {
            return "";
        }
    }

}
