/*
 * Holds one car listing as a serializable, cloneable value object, where most attributes are
 * strings with a plain getter and setter and setTel is the only setter that changes its input.
 * Identity rests on the listing ID alone: equals and hashCode both read carID_, so instances can
 * be deduplicated in hash-based collections once the ID is set. The ID must not change while an
 * instance is stored in a HashSet or used as a HashMap key. The two image fields are transient and
 * come back null after deserialization, while clone shares every reference field, the lists
 * included, with its copy.
 */
package com.caltevio.data;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.privetor.util.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class CarInfo implements Serializable, Cloneable {

	/**
	 * Fixed stream version for Java serialization; changing it makes previously serialized CarInfo
	 * data fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = -598906714772323560L;

	/**
	 * Sole key for equals and hashCode; while it is null the object equals nothing, itself
	 * included, and hashes to 0.
	 */
	private String carID_ = null; // 系统根据车源ID产生的车源ID(唯一）

	private String distName_=null;
    private String carUrl_=null;
	private String ownerComments_=null;//车主描述
	/**
	 * Primitive boolean, so it reads false until setIsSelect is called, and clone copies its
	 * current value.
	 */
	private boolean isSelect;

	/**
	 * 获取车主描述
	 * @return
	 */
	public String getOwnerComments() {
		return ownerComments_;
	}

	/**
	 * 设置车主描述
	 * @param ownerComments
	 */
	public void setOwnerComments(String ownerComments) {
		ownerComments_ = ownerComments;
	}


	/**
	 * @return the carStatus_
	 */
	public String getCarStatus() {
		return carStatus_;
	}

	/**
	 * @param carStatus the carStatus_ to set
	 */
	public void setCarStatus(String carStatus) {
		this.carStatus_ = carStatus;
	}

	private String carStatus_=null;

	public boolean getIsSelect() {
		return isSelect;
	}

	public void setIsSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	public String getCarID() {
		return carID_;
	}

	public void setCarID(String carID) {
		carID_ = carID;
	}

	private String carDetailURL_ = null; // 车源详细信息网址

	public String getCarDetailURL() {
		return carDetailURL_;
	}

	public void setCarDetailURL(String url) {
		carDetailURL_ = url;
	}

	private String carCity_ = null; // 车源所在地

	public String getCarCity() {
		return carCity_;
	}

	public void setCarCity(String city) {
		carCity_ = city;
	}

	private String carProvince_ = null; // 车源所在省份
	public String getCarProvince()
	{
		return carProvince_;
	}
	public void setCarProvince(String province)
	{
		carProvince_ = province;
	}

	private String title_ = null; // 车源广告标题
	public String getTitle() {
		return title_;
	}
	public void setTitle( String title ) {
		title_ = title;
	}

	private String carDescription_ = null; // 车源描述信息

	public String getCarDescription() {
		return carDescription_;
	}
	public void setCarDescription(String description) {
		carDescription_ = description;
	}

	private String picURL_ = null; // 展示图片URL

	public String getPicURL() {
		return picURL_;
	}

	public void setPicURL(String url) {
		picURL_ = url;
	}

	private String carBrandID_ = null; // 车源品牌ID

	public String getCarBrandID() {
		return carBrandID_;
	}

	public void setCarBrandID(String brandID) {
		carBrandID_ = brandID;
	}

	private String carBrandName_ = null; // 车源品牌名

	public String getCarBrandName() {
		return carBrandName_;
	}

	public void setCarBrandName(String brandName) {
		carBrandName_ = brandName;
	}

	private String carSeriesID_ = null; // 车源车系ID

	public String getCarSeriesID() {
		return carSeriesID_;
	}

	public void setCarSeriesID(String seriesID) {
		carSeriesID_ = seriesID;
	}

	private String carSeriesName_ = null; // 车源车系名

	public String getCarSeriesName() {
		return carSeriesName_;
	}

	public void setCarSeriesName(String name) {
		carSeriesName_ = name;
	}

	private String carModelID_ = null; // 车源车型ID

	public String getCarModelID() {
		return carModelID_;
	}

	public void setCarModelID(String modelID) {
		carModelID_ = modelID;
	}

	private String carModelName_ = null; // 车源车型名

	public String getCarModelName() {
		return carModelName_;
	}

	public void setCarModelName(String modelName) {
		carModelName_ = modelName;
	}

	/**
	 * Price, mileage, dates and similar figures are stored as strings exactly as set, so callers
	 * must parse them before sorting or doing arithmetic.
	 */
	private String carPrice_ = null; // 车源价格

	public String getCarPrice() {
		return carPrice_;
	}

	public void setCarPrice(String price) {
		carPrice_ = price;
	}

	private String miles_ = null; // 行驶里程

	public String getMiles() {
		return miles_;
	}
	public void setMiles( String miles ) {
		miles_ = miles;
	}
	private String registerDate_ = null; // 上牌日期

	public String getRegisterDate() {
		return registerDate_;
	}

	public void setRegisterDate(String date) {
		registerDate_ = date;
	}

	private String gearType_ = null; // 变速箱类型

	public String getGearType() {
		return gearType_;
	}

	public void setGearType(String type) {
		gearType_ = type;
	}

	private String carColor_ = null; // 车源颜色

	public String getCarColor() {
		return carColor_;
	}

	public void setCarColor(String color) {
		carColor_ = color;
	}

	private String carLiter_ = null; // 车源排量

	public String getCarLiter() {
		return carLiter_;
	}

	public void setCarLiter(String liter) {
		carLiter_ = liter;
	}

	/**
	 * Only tel_ passes through phone extraction; telUrl_ is stored as given and is never derived
	 * from tel_.
	 */
	private String tel_ = null; // 联系电话
	private String telUrl_ = null; // 联系电话URL


	public String getTel() {
		return tel_;
	}

	/**
	 * Stores whatever AppUtils.extractPhone pulls out of the input; when that call returns null,
	 * the raw input is stored unchanged, so getTel can return text that is not a bare number.
	 */
	public void setTel(String tel)
	{
		tel_ = AppUtils.extractPhone( tel );
		// A null extraction result keeps the original string instead of leaving the field empty.
		if ( tel_ == null ) {
			tel_ = tel;
		}
	}

	public String getTelUrl()
	{
		return telUrl_;
	}
	public void setTelUrl( String url )
	{
		telUrl_ = url;
	}


	private String contactor_ = null; // 联系人

	public String getContactor() {
		return contactor_;
	}

	public void setContactor(String contactor) {
		contactor_ = contactor;
	}

	/**
	 * Unset listings report 0, which cannot be told apart from an explicit 0 passed to
	 * setSellerType.
	 */
	private int sellerType_ = 0; // 卖家身份

	public int getSellerType() {
		return sellerType_;
	}

	public void setSellerType(int type) {
		sellerType_ = type;
	}

	private String dealerName_=null;// 经销商

	public String getDealerName() {
		return dealerName_;
	}

	public void setDealerName(String dealername) {
		this.dealerName_ = dealername;
	}

	private String carSource_ = null; // 车源来源

	public String getCarSource_() {
		return carSource_;
	}

	public void setCarSource(String source) {
		carSource_ = source;
	}

	private String postTime_ = null; // 发布时间

	public String getPostTime() {
		return postTime_;
	}

	public void setPostTime(String time) {
		postTime_ = time;
	}

	private String updateTime_ = null; // 更新时间

	public String getUpdateTime() {
		return updateTime_;
	}

	public void setUpdateTime(String time) {
		updateTime_ = time;
	}

	private String modelPrice_ = null; // 价格评估：车型基准价

	public String getModelPrice() {
		return modelPrice_;
	}

	public void setModelPrice(String price) {
		modelPrice_ = price;
	}

	private String evalPrice_ = null; // 价格评估结果（0~3个档级，-1无档级）
	public String getEvalPrice() {
		return evalPrice_;
	}
	public void setEvalPrice(String level) {
		evalPrice_ = level;
	}

	private String vpr_ = null;

	public String getVpr() {
		return vpr_;
	}

	public void setVpr(String vpr) {
		vpr_ = vpr;
	}

	// 以下字段用于图片查看器
	// tlci:更换新车日期
	private String tlciDate_ = null; // 更换新车日期

	public String getTlciDate() {
		return tlciDate_;
	}

	public void setTlciDate(String date) {
		tlciDate_ = date;
	}

	// auditdate:审核日期
	private String auditDate_ = null; // 审核日期

	public String getAuditDate() {
		return auditDate_;
	}

	public void setAuditDate(String date) {
		auditDate_ = date;
	}

	// nextyearprice:明年此时价格
	private String nextYearPrice_ = null; // 明年此时价格

	public String getNextYearPrice() {
		return nextYearPrice_;
	}

	public void setNextYearPrice(String price) {
		nextYearPrice_ = price;
	}

	// pickuplist:图片列表
	private ArrayList<String> picList_ = null; // 图片列表

	/**
	 * Returns the stored list itself, not a copy, so changes made through it show in this object
	 * and in any clone sharing it.
	 */
	public ArrayList<String> getPicList() {
		return picList_;
	}

	/**
	 * Keeps the caller's list by reference; later changes to that list are visible here.
	 */
	public void setPicList(ArrayList<String> list) {
		picList_ = list;
	}

	/**
	 * Transient, like pictures_: Java serialization skips both, so after deserializing they are
	 * null and must be rebuilt.
	 */
	private transient Bitmap bitmap_ = null; // 展示图片

	private transient ArrayList<Drawable> pictures_ = null; // 图片

	/**
	 * May return null after the object has passed through serialization, because the field is
	 * transient.
	 */
	public ArrayList<Drawable> getPictures() {
		return pictures_;
	}

	public void setPictures(ArrayList<Drawable> list) {
		pictures_ = list;
	}

	private String assessmentLevel_ = null;

	public String getAssessmentLevel() {
		return assessmentLevel_;
	}

	public void setAssessmentLevel(String assessmentLevel) {
		this.assessmentLevel_ = assessmentLevel;
	}

	private String sellReason_ = null;

	/**
	 * 获取卖车原因
	 * @return
	 */
	public String getSellReason() {
		return sellReason_;
	}

	/**
	 * 设置卖车原因
	 * @param sellReason
	 */
	public void setSellReason(String sellReason) {
		this.sellReason_ = sellReason;
	}


	public String getDistName() {
		return distName_;
	}

	public void setDistName(String distName) {
		this.distName_ = distName;
	}


	/**
	 * 获取车源地址
	 * @return
	 */
	public String getCarUrl() {
		return carUrl_;
	}

	/**
	 * 设置车源地址
	 * @param carUrl
	 */
	public void setCarUrl(String carUrl) {
		this.carUrl_ = carUrl;
	}

	private int sex_=0;//0先生,1女士
	/**
	 * 设置卖方性别
	 * @param sex
	 */
	public void setSellerSex(int sex){
		this.sex_ =sex;
	}

	/**
	 * 返回卖方性别
	 * @return
	 */
	public int getSellerSex(){
		return this.sex_;
	}

	public String getDischarge() {
		return discharge_;
	}

	public void setDischarge(String discharge) {
		this.discharge_ = discharge;
	}

	private String discharge_=null;

	/**
	 * 是否是评估师的车
	 */
	private int qa;

	public int getQa() {
		return qa;
	}

	public void setQa(int is_qa) {
		this.qa = is_qa;
	}

	/**
	 * Package-private, so other classes in com.caltevio.data can read or write it directly,
	 * bypassing the accessors.
	 */
	int authorized;
	/**
	 * 是否是认证的车
	 */
	public int getAuthorized() {
		return authorized;
	}

	public void setAuthorized(int authorized) {
		this.authorized = authorized;
	}

	public void setNeed_login(int need_login) {
		this.need_login = need_login;
	}

	public int getNeed_login() {
		return need_login;
	}

	private int need_login;

	/**
	 * 是否通过了质检,0没通过,1通过
	 */
	private int inspected;

	public int getInspected() {
		return inspected;
	}

	public void setInspected(int inspected) {
		this.inspected = inspected;
	}

	private String price_reduce_offset;

	private String tag;

	private String tagColor;

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getTagColor()
	{
		return tagColor;
	}

	public void setTagColor( String color )
	{
		tagColor = color;
	}

	public String getPrice_reduce_offset() {
		return price_reduce_offset;
	}

	public void setPrice_reduce_offset(String price_reduce_offset) {
		this.price_reduce_offset = price_reduce_offset;
	}

	private String booking_buy_car_url;

	private String booking_buy_car_image_url;

	private String comments;

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getBooking_buy_car_image_url() {
		return booking_buy_car_image_url;
	}

	public void setBooking_buy_car_image_url(String booking_buy_car_image_url) {
		this.booking_buy_car_image_url = booking_buy_car_image_url;
	}

	public String getBooking_buy_car_url() {
		return booking_buy_car_url;
	}

	public void setBooking_buy_car_url(String booking_buy_car_url) {
		this.booking_buy_car_url = booking_buy_car_url;
	}
	/**
	 * Compile-time String constants: Java copies their values into calling classes when those are
	 * compiled, so changing one requires recompiling the callers.
	 */
	public static final String EVAL_PRICE = "evalPrice"; // 成交价
	public static final String PRICE = "price"; // 价格
	public static final String MILES = "miles"; //里程
	public static final String POST_TIME = "postTime"; // 发布时间
	public static final String UPDATE_TIME = "updateTime";//更新时间
	public static final String VPR = "vpr";
	public static final String REGDATE = "regDate"; // 上牌日期
	public static final String ID = "id";
	public static final String TITLE = "title";
	public static final String PICURL = "picUrl"; // 展示图片URL
	public static final String SELLER_TYPE = "sellerType"; // 卖家身份
	public static final String CITY = "city"; // 车源所在地
	public static final String TAG_COLOR = "tagColor";
	public static final String TAG = "tag";
	public static final String INSPECT = "inspect";
	public static final String QA = "qa";
	public static final String PRICE_REDUCE = "priceReduce";
	public static final String SOURCE_NAME = "sourceName";

	public String getSource_name() {
		return source_name;
	}

	public void setSource_name(String source_name) {
		this.source_name = source_name;
	}

	private String source_name;

	public String getUrl() {
		return url;
	}

	private String url;

	public void setUrl(String url) {
		this.url = url;
	}
	/**
	 * Equal only when the argument is a CarInfo, a subclass included, whose non-null ID equals
	 * this object's ID; every other field is ignored. Example: two listings with ID "A7" but
	 * different prices are equal, while "A7" against null is not, and neither is null against
	 * null.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof CarInfo) {
			CarInfo info=(CarInfo)o;
			String id=info.getCarID();
			if (null!=id&&id.equals(carID_)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Hashes only carID_, matching equals: equal objects share a non-null ID and therefore the
	 * same hash, and objects without an ID all hash to 0.
	 */
	@Override
	public int hashCode() {
		return carID_ == null ? 0 : carID_.hashCode();
	}

	/**
	 * Shallow copy via Object.clone: primitives and string references are copied, while picList_,
	 * pictures_ and bitmap_ point to the same objects as the original, so mutating a shared list
	 * affects both.
	 */
	@Override
	public CarInfo clone() {
		CarInfo carInfo = null;
		try {
			carInfo = (CarInfo)super.clone();
		} catch (CloneNotSupportedException e) {
			// Fallback yields a fresh CarInfo with every field at its default, not a copy of this
			// one.
			carInfo = new CarInfo();
		}
		return carInfo;
	}

}
