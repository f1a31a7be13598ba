/*
 * Static validators for form input such as phone numbers, names, prices, mileage, dates, plates,
 * ID numbers and VINs, mostly regular expressions that must match the whole string. isName,
 * isContentPhone and the phone search share helpers (isAllChinese, isDigit, getNumbers), so
 * changing a helper changes its callers too. Most checks return false on empty input, but
 * isMobile, isNumber, isIDCard, isAllDigit, comparePrice and getNumbers call methods on their
 * argument directly and need a non-null string.
 */
package com.zendalin.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 检测字符串（或数字）的相关方法集合
 */
@SuppressLint("SimpleDateFormat")
public class CheckUtil {
	
	// 检查电话是否可用
	public static boolean isMobile(String mobiles) {
		if (mobiles.length() >13) {
			return false;
		}
		// Any one of the three patterns matching the whole input accepts it; e.g. "13812345678"
		// passes p2 as 13 plus nine digits, and "0571-88886666" passes the first pattern as an
		// area code plus an eight-digit number.
		Pattern phone = Pattern.compile("(^(0[0-9]{2,3}\\-)?([2-9][0-9]{6,7})+(\\-[0-9]{1,4})?$)|(^((\\(\\d{3}\\))|(\\d{3}\\-))?(1[3458]\\d{9})$)");
		Matcher ma = phone.matcher(mobiles);
		Pattern p1 = Pattern
				.compile("((\\(\\d{2,3}\\))|(\\d{3}\\-))?(\\(0\\d{2,3}\\)|0\\d{2,3}-?)?[1-9]\\d{6,7}(\\-\\d{1,4})?");
		Pattern p2 = Pattern
				.compile("((\\(\\d{2,3}\\))|(\\d{3}\\-))?(13|15|14|17|18)\\d{9}");
		Matcher isPhone = p1.matcher(mobiles);
		Matcher isMoble = p2.matcher(mobiles);
		if (ma.matches() || isPhone.matches() || isMoble.matches()) {
			return true;
		}

		return false;
	}
	
	// 检查姓名是否可用
	public static boolean isName(String name){
		// Accepts 2 to 5 characters that all fall in isChinese's range, so a single character or
		// any Latin letter fails.
		if(!TextUtils.isEmpty(name) && name.length()<=5 && name.length()>1 && 
				isAllChinese(name) ){
			return true;
		}
		return false;
	}
	
	// 检查价格是否可用 不合法、小于0.01、大于9999 都是不合法
	public static boolean isPrice(String price){
		if(TextUtils.isEmpty(price))
			return false;
		// Commas are stripped before parsing, so "1,200" reads as 1200 and passes, while "10,000"
		// becomes 10000 and fails the upper bound.
		if(price.contains(","))
			price = price.replace(",", "");
		final double p;
		try {
			p = Double.parseDouble(price);
		}catch (NumberFormatException e) {
			return false;
		}
		if(p<0.01 || p>9999)
			return false;
		return true;
	}
	
	// 日期是否大于现在的年月日
	public static boolean isLargerThanNowDate(String cardDate){
		// Expects three dash-separated integer parts; a part that is not an integer makes
		// Integer.parseInt throw NumberFormatException out of this method.
		if(TextUtils.isEmpty(cardDate) || cardDate.split("-").length!=3)
			return false;

		boolean result = true;
		String spits[] = cardDate.split("-");
		int year = Integer.parseInt(spits[0]);
		int month = Integer.parseInt(spits[1]);
		int dayOfMonth = Integer.parseInt(spits[2]);

		// Today is formatted the same way in the default time zone and compared field by field: a
		// later year passes at once, an equal year defers to the month, an equal month needs the
		// day to be at least today's, so today itself returns true.
		SimpleDateFormat sDateFormat=new SimpleDateFormat("yyyy-MM-dd");
		String nSpilts[] = sDateFormat.format(new Date()).split("-");
		int nYear = Integer.parseInt(nSpilts[0]);
		int Nmonth = Integer.parseInt(nSpilts[1]);
		int NDayofMonth = Integer.parseInt(nSpilts[2]);

		if(year>nYear){
		}else if(year==nYear){
			if(month>Nmonth){
			}else if(month==Nmonth){
				if(dayOfMonth>=NDayofMonth){

				}else{
					result = false;
				}
			}else{
				result = false;
			}
		}else
			result = false;
		return result;
	}
	//高价要大于低价
	public static boolean comparePrice(String low,String high){
		// Equal prices return true; non-numeric text makes Double.valueOf throw.
		double priceLow = Double.valueOf(low);
		double priceHigh = Double.valueOf(high);
		if(priceHigh < priceLow){
			return false;
		}else{
			return true;
		}
	}
	public static boolean isNumber(String str){
		// The pattern [0-9]* also matches the empty string, so "" returns true, unlike isAllDigit.
		Pattern pattern = Pattern.compile("[0-9]*"); 
		Matcher match=pattern.matcher(str);
		if(match.matches()==false){
			return false;
		}else {
			return true;
		}
	}
	public static boolean isIDCard(String idcard){
		// After removing spaces it accepts 15 digits, 18 digits, or 17 digits followed by X or x,
		// with no checksum or date check.
		idcard = idcard.replace(" ", "");
		Pattern pattern = Pattern.compile("^(^\\d{15}$|^\\d{18}$|" +
		        "^\\d{17}(\\d|X|x))$");
		Matcher match=pattern.matcher(idcard);
		if(match.matches()==false){
			return false;
		}else {
			return true;
		}
	}
	/**
	 * 检测用户输入里程正确性
	 * @param km
	 * @return
	 */
	public static boolean isRunKm(String km){
		// Same comma handling as isPrice, with a range of 0.01 to 100 inclusive: "12.5" passes,
		// "0" and "150" fail.
		if(km == null || km.equals("")){
			return false;
		}
		if(km.contains(",")){
			km=km.replace(",", "");
		}
		final Double runKmFloat;
		try {
			runKmFloat = Double.parseDouble(km);
		}catch (NumberFormatException e) {
			return false;
		}
		if(runKmFloat < 0.01 || runKmFloat > 100){
			return false;
		}
		return true;
	}
	public static boolean isPlate(String plate){
		if(TextUtils.isEmpty(plate)){
			return false;
		}
		// One Chinese character, one uppercase letter, then five characters from A-Z, 0-9 and
		// underscore, or four of them followed by one fixed Chinese character; lowercase letters
		// fail.
		Pattern pattern = Pattern.compile("^[\u4e00-\u9fa5]{1}[A-Z]{1}(([A-Z_0-9]{5})|([A-Z_0-9]{4}[\u5b66]{1}))$");
		Matcher match=pattern.matcher(plate);
		if(match.matches()==false){
			return false;
		}
		return true;
	}
	
	public static boolean isIDCardNum(String idCard){
		if(TextUtils.isEmpty(idCard)){
			return false;
		}
		// Eighteen characters: a non-zero digit and five more digits, a four-digit year starting
		// 1-9, a two-digit month group, the day group, three digits, then a digit or uppercase X;
		// lowercase x fails here, unlike isIDCard.
		Pattern pattern = Pattern.compile("^[1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}([0-9]|X)$");
		Matcher match=pattern.matcher(idCard);
		if(match.matches()==false){
			return false;
		}
		return true;
	}
	
	public static boolean isContentPhone(String note){
		// When the text holds any non-Chinese character, the answer is just whether getNumbers
		// finds a phone-like run anywhere in it.
		if(isAllChinese(note)==false){
			if(CheckUtil.getNumbers(note).equals("")){
				return false;
			}else {
				return true;
			}
		}else {
			note=note.replace(" ", "");
			String subStr="",allStr=note;
			// Collects consecutive digits into subStr; at a non-digit, or at the last character,
			// the run is tested with getNumbers, a hit returns true and a miss clears the run.
			for(int i=0;i<allStr.length();i++){
				if(isDigit(allStr.charAt(i))==true){
					subStr=subStr+allStr.charAt(i);
					if(i==allStr.length()-1){
						if(subStr==null || subStr.equals("")){
							return false;
						}
						String phoneStr = CheckUtil.getNumbers(subStr);
						if(phoneStr.equals("")){
							return false;
						}
						else {
							return true;
						}
					}
				}else {
					if(subStr==null || subStr.equals("")){
						subStr="";
					}else {
						String phoneStr = CheckUtil.getNumbers(subStr);
						if(phoneStr.equals("")){
							subStr="";
						}
						else {
							return true;
						}
					}
				}
			}
			return false;
		}
	}
	/**
	 * 输入的内容是不是全是汉字
	 * @param s
	 * @return
	 */
	public static boolean isAllChinese(String s){
		if(!TextUtils.isEmpty(s)){
			for(int i=0 ; i<s.length() ; i++){
				if(!isChinese(s.charAt(i)))
					return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * 字符是不是汉字
	 * @param c
	 * @return
	 */
	public static boolean isChinese(char c){
		// Only chars from 0x4e00 to 0x9fa5 inclusive count; isPlate uses the same range in its
		// pattern.
		if(c>=0x4e00 && c<=0x9fa5)
			return true;
		return false;
	}




	/**
	 * 验证车架号/车牌证扫描分割输入数字是否正确
	 * @param str
	 * @return
	 */
	public static boolean isLetterOrDigital(String str){
		boolean isTrue = false;
		if(!TextUtils.isEmpty(str)){
			// matches needs the whole string and the pattern has no quantifier, so only one
			// letter, digit or underscore passes; "A1" fails.
			final String reg = "[a-z0-9A-Z_]";
			if (str.matches(reg)) {
				isTrue = true;
			}
		}
		return isTrue;
	}
	/**
	 * 验证VIN车辆识别号
	 * @param vin
	 * @return
	 */
	public static boolean isVIN(String vin){
		boolean isAble = false;
		if(!TextUtils.isEmpty(vin)){
			// Exactly 17 letters, digits or underscores in either case; no check digit is
			// verified.
			final String reg = "^[a-z0-9A-Z_]{17}$";
			if (vin.matches(reg)) {
				isAble = true;
			}
		}
		return isAble;
	}

	/**
	 * 检验车牌扫描分割输入字母是否正确
	 * @param str
	 * @return
	 */
	public static boolean isLetter(String str){
		boolean isLetter = false;
		if(!TextUtils.isEmpty(str) && str.length() <= 1){
			String reg = "[a-zA-Z]";
			if (str.matches(reg)) {
				isLetter = true;
			}
		}
		return isLetter;
	}

	/**
	 * 检验车牌扫描分割输入数字是否正确
	 * @param str
	 * @return
	 */
	public static boolean isDigital(String str){
		boolean isDigital = false;
		// Same single-character rule as isLetter, for one ASCII digit.
		if(!TextUtils.isEmpty(str) && str.length() <= 1){
			String reg = "[0-9]";
			if (str.matches(reg)) {
				isDigital = true;
			}
		}
		return isDigital;
	}

	/**
	 * 字符是不是数字
	 * @param chStr
	 * @return
	 */
	public static boolean isDigit(char chStr) {
		boolean flag = false;
		String str = chStr + "";
		if (str.matches("[0-9]{1,}")) {
			flag = true;
		}
		return flag;
	}
	
	/**
	 * 整个字符串都是数字
	 */
	public static boolean isAllDigit(String strNum) {
		boolean flag = false;
		// Needs at least one digit, so "" and "12a" both return false.
		Pattern pattern = Pattern.compile("[0-9]{1,}");
		Matcher matcher = pattern.matcher(strNum);
		if (matcher.matches()) {
			flag = true;
		}
		return flag;
	}

	//整个字符串出现服务端识别的电话
	public static String getNumbers(String content) {
		// find searches anywhere in the text; p1 is tried first and p2 only when p1 finds nothing,
		// and "" means no match. For "13812345678", p1 already finds "13812345", so p2 is not
		// consulted.
		Pattern p1 = Pattern.compile("((\\(\\d{2,3}\\))|(\\d{3}\\-))?(\\(0\\d{2,3}\\)|0\\d{2,3}-?)?[1-9]\\d{6,7}(\\-\\d{1,4})?");
		Pattern p2 = Pattern.compile("((\\(\\d{2,3}\\))|(\\d{3}\\-))?(13|15|14|18)\\d{9}");

		Matcher isPhone = p1.matcher(content);
		String s = "";
		if(isPhone.find()){
			s = isPhone.group(0);
		}else{
			Matcher isMoble = p2.matcher(content);
			if(isMoble.find()){
				s = isMoble.group(0);
			}
		}
		return s;
	}
	
	//整个字符串出现不是数字以外的字符串
	public static String splitNotNumber(String content) {
		// Returns the first run of non-digits, e.g. "12ab34cd" gives "ab", or "" when there is
		// none.
		Pattern pattern = Pattern.compile("\\D+");
		Matcher matcher = pattern.matcher(content);
		if(matcher.find()){
			return matcher.group(0);
		}
		return "";
	}

	/**
	 * Same result as TextUtils.isEmpty: true for null or "", false for " ".
	 */
	public static boolean isEmpty(String content){
		if(content == null || content.equals("")){
			return true;
		}else{
			return false;
		}
	}

}
