/*
 * Holds one used-car listing read from JSON with Gson and passed around as a Java Serializable,
 * with nested types for the new-car price, its price label, the model, an assurance badge with its
 * dialog entries, videos, market figures and an analysis report. Fields annotated with
 * @SerializedName take their JSON key from it, and listed alternate keys are also accepted when
 * reading. Identity rests on id alone: equals and hashCode look only at it, so sets and maps treat
 * two objects with the same id as one listing. The isHideLoan and isOptimizationCars methods turn
 * raw fields into flags; every other member is a plain get or set.
 */
package com.privetor.data;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class CarBaseInfo implements Serializable {
	/**
	 * Fixed stream version for Java serialization; changing it makes previously written instances
	 * fail to read with InvalidClassException. The nested classes declare none, so their version
	 * is computed from their shape and shifts whenever their fields change.
	 */
	private static final long serialVersionUID = -598906714772323560L;
	/**
	 * The only field that equals and hashCode consult; it may be null, and then every id-less
	 * listing compares equal to every other.
	 */
	private String id;

	private String reg_year;// 上牌时间
	/**
	 * Reading fills this from either register_date or reg_date; writing always uses register_date.
	 */
	@SerializedName(value = "register_date", alternate = "reg_date")
	private String register_date;// 上牌日期
	/**
	 * Reading accepts mile or mile_age, writing emits mile, so the JSON key differs from the field
	 * name; kept as a string, so any arithmetic needs parsing by the caller.
	 */
	@SerializedName(value = "mile", alternate = "mile_age")
	private String mile_age;// 行驶里程
	@SerializedName(value = "cityName", alternate = "city_name")
	private String cityName;// 城市
	private String pic_url;//首图地址
	private String title;// 车源标题
	private String model_name;
	private String car_source;
	/**
	 * Primitive with no initializer, so a listing whose JSON lacks price reads as 0.0 and cannot
	 * be told apart from a real zero.
	 */
	private double price;// 价格
	private double eval_price;// 评估价
	private String tag;// 车源标签
	private String post_time; // 发布日期
	/**
	 * Public and without accessors, unlike update_time, so callers read and write it directly.
	 */
	public String update_date;
	private String update_time;
	private String shared_url;
	private String tel;

	private String[] picUrls; // 车辆详情图片列表
	private String optimum_img; // 车况优选图片，非空即为优选车
	@SerializedName(value = "enable_contact")
	private int enable_contact;
	private SellerListInfo dealer_info;
	private ModelInfo modelInfo;
	@SerializedName(value = "is_hide_loan")
	private int hideLoan = 0;

	private String aux_detail; // 辅助描述

	@SerializedName(value = "contact_type")
	private int imStatus;
	private String liter;// 排量
	private String model_id;

	/**
	 * Float, unlike the double price fields, so mixing it with price widens it to double.
	 */
	private float price_reduce_offset;// 相对降价多少元
	private NewCarPrice new_car_price;// 新车价格

	private String brand_id;
	private String brand_name;
	private String series_name;
	private String series_id;
	private String car_desc;
	private String seller_color_solid;// 商家信息横幅背景色
	private int qa_flag;
	private String transfer_time;//最近一次过户时间
	private double vpr;
	private String seller_color_text;// 商家信息横幅文字色

	private NewCarPriceLabel new_car_price_label;// 价格标签
	@SerializedName(value = "spread_car_desc")
	private int spreadCarDesc;// 车源资讯报告

	public NewCarPriceLabel getNew_car_price_label() {
		return new_car_price_label;
	}

	public void setNew_car_price_label(NewCarPriceLabel new_car_price_label) {
		this.new_car_price_label = new_car_price_label;
	}


	@SerializedName(value = "car_detail_tag")
	private RestAssuredBuy restAssuredBuy;
	/**
	 * Neither this nor prov carries an annotation, and their setters take differently named
	 * parameters (mprovName, prov_id) that are stored unchanged.
	 */
	private String provName;
	private String prov;

	public String getId() {
		return id;
	}

	public double getPrice() {
		return price;
	}


	public String getMile_age() {
		return mile_age;
	}

	public String getReg_year() {
		return reg_year;
	}

	public String getTitle() {
		return title;
	}

	public String getCityName() {
		return cityName;
	}

	public String getPic_url() {
		return pic_url;
	}

	public String getRegister_date() {
		return register_date;
	}

	public double getEval_price() {
		return eval_price;
	}



	public String getLiter() {
		return liter;
	}

	public String getModel_id() {
		return model_id;
	}

	public String getCar_source() {
		return car_source;
	}

	public String getSource_name() {
		return source_name;
	}

	public void setSource_name(String source_name) {
		this.source_name = source_name;
	}

	public void setLiter(String car_liter) {
		this.liter = car_liter;
	}

	public void setModel_id(String modelId) {
		this.model_id = modelId;
	}

	public void setPrice(double price2) {
		// The boxing through Double.valueOf is unboxed straight back into the field, so the value
		// is stored exactly as passed.
		this.price = Double.valueOf(price2);
	}

	public float getPrice_reduce_offset() { // 降价多少钱
		return this.price_reduce_offset;
	}

	public void setPrice_reduce_offset(float price_reduce_offset) {
		this.price_reduce_offset = price_reduce_offset;
	}

	public String getTag() {
		return tag;
	}

	public String getPost_time() {
		return post_time;
	}

	public String getModel_name() {
		return model_name;
	}

	/**
	 * Declared after its accessors; field order has no effect on Java or on Gson's mapping.
	 */
	private String source_name;


	public void setProv(String prov_id) {
		this.prov = prov_id;
	}

	public String getProv() {
		return prov;
	}




	public String getProvName() {
		return provName;
	}

	public void setProvName(String mprovName) {
		this.provName = mprovName;
	}

	public NewCarPrice getNewCarPriceBean() { // 新车价格bean
		return new_car_price;
	}

	public void setNewCarPriceBean(NewCarPrice newCarPriceBean) {
		this.new_car_price = newCarPriceBean;
	}

	public String getShared_url() {
		return shared_url;
	}

	public void setShared_url(String shared_url) {
		this.shared_url = shared_url;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

	/**
	 * A non-static inner class: each instance holds a hidden reference to an enclosing
	 * CarBaseInfo, must be created as outer.new NewCarPrice(), and Java serialization of it writes
	 * that outer listing too. Every value, price included, is a string, so numeric use needs
	 * parsing by the caller.
	 */
	public class NewCarPrice implements Serializable {
		private String dealer_name;
		private String label;
		private String msg;
		private String price;
		private String status;
		private String stop_make;
		private String report_date;
		private String dealer_url;

		public String getDealer_name() {
			return dealer_name;
		}

		public String getLabel() {
			return label;
		}

		public String getMsg() {
			return msg;
		}

		public String getPrice() {
			return price;
		}

		public String getStatus() {
			return status;
		}

		public String getStop_make() {
			return stop_make;
		}

		public void setDealer_name(String dealer_name) {
			this.dealer_name = dealer_name;
		}

		public void setLabel(String label) {
			this.label = label;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}

		public void setPrice(String price) {
			this.price = price;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public void setStop_make(String stop_make) {
			this.stop_make = stop_make;
		}

		public String getReport_date() {
			return report_date;
		}

		public void setReport_date(String report_date) {
			this.report_date = report_date;
		}


		public String getDealer_url() {
			return dealer_url;
		}

		public void setDealer_url(String dealer_url) {
			this.dealer_url = dealer_url;
		}


	}


	/**
	 * Also a non-static inner class tied to an enclosing CarBaseInfo; click_able and
	 * has_middle_line are ints that stay 0 when absent, while both prices and price_reduce are
	 * strings.
	 */
	public  class NewCarPriceLabel implements  Serializable{
		private String label_one;
		private String label_two;
		private String label_one_price;
		private String label_two_price;
		private int click_able;
		private String price_reduce;
		private int has_middle_line;
		public String getLabel_one() {
			return label_one;
		}
		public void setLabel_one(String label_one) {
			this.label_one = label_one;
		}
		public String getLabel_two() {
			return label_two;
		}
		public void setLabel_two(String label_two) {
			this.label_two = label_two;
		}
		public String getLabel_one_price() {
			return label_one_price;
		}
		public void setLabel_one_price(String label_one_price) {
			this.label_one_price = label_one_price;
		}
		public String getLabel_two_price() {
			return label_two_price;
		}
		public void setLabel_two_price(String label_two_price) {
			this.label_two_price = label_two_price;
		}
		public int getClick_able() {
			return click_able;
		}
		public void setClick_able(int click_able) {
			this.click_able = click_able;
		}
		public String getPrice_reduce() {
			return price_reduce;
		}
		public void setPrice_reduce(String price_reduce) {
			this.price_reduce = price_reduce;
		}
		public int getHas_middle_line() {
			return has_middle_line;
		}
		public void setHas_middle_line(int has_middle_line) {
			this.has_middle_line = has_middle_line;
		}

	}


	public String[] getPicUrls() {
		return picUrls;
	}


	public void setPicUrls(String[] picUrls) {
		this.picUrls = picUrls;
	}


	public ModelInfo getModelInfo() {
		return modelInfo;
	}


	public void setModelInfo(ModelInfo modelInfo) {
		this.modelInfo = modelInfo;
	}

	public SellerListInfo getDealer_info() {
		return dealer_info;
	}


	public void setDealer_info(SellerListInfo dealer_info) {
		this.dealer_info = dealer_info;
	}



	@Override
	public boolean equals(Object obj) {
		// Same reference is always equal, skipping the id comparison.
		if (this == obj) {
			return true;
		}

		if (obj == null) {
			return false;
		}
		// Compares exact classes rather than using instanceof, so a subclass instance never equals
		// a plain CarBaseInfo even with the same id, which keeps equals symmetric.
		if (CarBaseInfo.class != obj.getClass()) {
			return false;
		}
		CarBaseInfo other = (CarBaseInfo) obj;

		// TextUtils.equals also treats two nulls as equal. Example: ids "88" and "88" with prices
		// 5.0 and 6.0 are equal, so adding both to a HashSet keeps only the first.
		if (!TextUtils.equals(this.getId(), other.getId())) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		// Matches equals: a null id hashes to 0, the same for every id-less listing, and equal ids
		// give equal hashes whatever the other fields hold.
		String id = getId();
		return id == null ? 0 : id.hashCode();
	}


	public boolean isHideLoan() {
		// Only exactly 1 counts; 0, 2 or -1 all return false.
		return hideLoan == 1;
	}

	/**
	 * Static, so unlike the inner classes above it carries no reference to a listing and can be
	 * built or serialized alone; dialog_content stays null when the JSON omits it.
	 */
	public static class RestAssuredBuy implements Serializable {

		private String name;
		private String img;
		private String title;
		private String dialog_img;
		private List<DialogContentBean> dialog_content;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getImg() {
			return img;
		}

		public void setImg(String img) {
			this.img = img;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getDialog_img() {
			return dialog_img;
		}

		public void setDialog_img(String dialog_img) {
			this.dialog_img = dialog_img;
		}

		public List<DialogContentBean> getDialog_content() {
			return dialog_content;
		}

		public void setDialog_content(List<DialogContentBean> dialog_content) {
			this.dialog_content = dialog_content;
		}

		/**
		 * One title and sub-content pair shown inside the assurance dialog; static, so it is
		 * independent of any RestAssuredBuy.
		 */
		public static class DialogContentBean implements Serializable {
			private String title;
			private String sub_content;

			public String getTitle() {
				return title;
			}

			public void setTitle(String title) {
				this.title = title;
			}

			public String getSub_content() {
				return sub_content;
			}

			public void setSub_content(String sub_content) {
				this.sub_content = sub_content;
			}
		}
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}


	/**
	 * Non-static inner class, so it too keeps a hidden reference to its enclosing listing.
	 * highlight_config holds the raw configuration highlights while lightConfigMap holds a
	 * converted form; nothing in this class converts one into the other, so the map stays null
	 * until setlightConfigMap is called.
	 */
	public class ModelInfo implements Serializable {

		private String id;
		private String name;
		private String sid;
		private String sname;
		private String ssname;
		private String short_name;
		private String bid;
		private String gear_type;
		private String level;
		private String liter_turbo;
		private String market_date;
		private String liter;
		private String maker_name;
		private String maker_type;
		private String max_reg_year;
		private String min_reg_year;
		private String price;
		private String year;
		private String star;
		private String discharge_standard;
		private String model_status;
		private String highlight_config;//配置亮点
		/**
		 * Filled only by setlightConfigMap; reading highlight_config does not update it.
		 */
		private Map<String,String> lightConfigMap;//转换之后的配置亮点


		public Map<String, String> getlightConfigMap() {
			return lightConfigMap;
		}

		public void setlightConfigMap(Map<String, String> lightConfigMap) {
			this.lightConfigMap = lightConfigMap;
		}



		public String getHighlight_config() {
			return highlight_config;
		}

		public void setHighlight_config(String highlight_config) {
			this.highlight_config = highlight_config;
		}

		public String getModel_status() {
			return model_status;
		}

		public void setModel_status(String model_status) {
			this.model_status = model_status;
		}

		public String getDischarge_standard() {
			return discharge_standard;
		}

		public void setDischarge_standard(String discharge_standard) {
			this.discharge_standard = discharge_standard;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getSid() {
			return sid;
		}

		public void setSid(String sid) {
			this.sid = sid;
		}

		public String getSname() {
			return sname;
		}

		public void setSname(String sname) {
			this.sname = sname;
		}

		public String getSsname() {
			return ssname;
		}

		public void setSsname(String ssname) {
			this.ssname = ssname;
		}

		public String getShort_name() {
			return short_name;
		}

		public void setShort_name(String short_name) {
			this.short_name = short_name;
		}

		public String getBid() {
			return bid;
		}

		public void setBid(String bid) {
			this.bid = bid;
		}

		public String getGear_type() {
			return gear_type;
		}

		public void setGear_type(String gear_type) {
			this.gear_type = gear_type;
		}

		public String getLevel() {
			return level;
		}

		public void setLevel(String level) {
			this.level = level;
		}

		public String getMarket_date() {
			return market_date;
		}

		public void setMarket_date(String market_date) {
			this.market_date = market_date;
		}

		public String getLiter() {
			return liter;
		}

		public void setLiter(String liter) {
			this.liter = liter;
		}

		public String getMaker_name() {
			return maker_name;
		}

		public void setMaker_name(String maker_name) {
			this.maker_name = maker_name;
		}

		public String getMaker_type() {
			return maker_type;
		}

		public void setMaker_type(String maker_type) {
			this.maker_type = maker_type;
		}

		public String getMax_reg_year() {
			return max_reg_year;
		}

		public void setMax_reg_year(String max_reg_year) {
			this.max_reg_year = max_reg_year;
		}

		public String getMin_reg_year() {
			return min_reg_year;
		}

		public void setMin_reg_year(String min_reg_year) {
			this.min_reg_year = min_reg_year;
		}

		public String getPrice() {
			return price;
		}

		public void setPrice(String price) {
			this.price = price;
		}

		public String getYear() {
			return year;
		}

		public void setYear(String year) {
			this.year = year;
		}

		public String getLiter_turbo() {
			return liter_turbo;
		}

		public void setLiter_turbo(String liter_turbo) {
			this.liter_turbo = liter_turbo;
		}

		public String getStar() {
			return star;
		}

		public void setStar(String star) {
			this.star = star;
		}


	}

	public String getOptimum_img() {
		return optimum_img;
	}

	public void setOptimum_img(String optimum_img) {
		this.optimum_img = optimum_img;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setReg_year(String reg_year) {
		this.reg_year = reg_year;
	}

	public void setRegister_date(String register_date) {
		this.register_date = register_date;
	}

	public void setMile_age(String mile_age) {
		this.mile_age = mile_age;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setModel_name(String model_name) {
		this.model_name = model_name;
	}

	public void setCar_source(String car_source) {
		this.car_source = car_source;
	}

	public void setEval_price(double eval_price) {
		this.eval_price = eval_price;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setPost_time(String post_time) {
		this.post_time = post_time;
	}


	public int getEnable_contact() {
		return enable_contact;
	}

	public void setEnable_contact(int enable_contact) {
		this.enable_contact = enable_contact;
	}

	public void setImStatus(int imStatus) {
		this.imStatus = imStatus;
	}

	public int getSpreadCarDesc() {
		return spreadCarDesc;
	}

	public void setSpreadCarDesc(int spreadCarDesc) {
		this.spreadCarDesc = spreadCarDesc;
	}



	/**
	 * Static holder for one video entry, a path with its thumbs string; the listing keeps a list
	 * of them in videoInfo.
	 */
	public static class VideoInfo implements Serializable {
		private String path;
		private String thumbs;

		public String getPath() {
			return path;
		}

		public void setPath(String path) {
			this.path = path;
		}

		public String getThumbs() {
			return thumbs;
		}

		public void setThumbs(String thumbs) {
			this.thumbs = thumbs;
		}
	}


	public RestAssuredBuy getRestAssuredBuy() {
		return restAssuredBuy;
	}

	public void setRestAssuredBuy(RestAssuredBuy restAssuredBuy) {
		this.restAssuredBuy = restAssuredBuy;
	}

	/**
	 * Public fields with no accessors; when market_quotation is present but a key inside it is
	 * missing, that number reads as 0.
	 */
	public static class MarketInfo implements Serializable {
		@SerializedName(value = "final_price")
        public float finalPrice;
		@SerializedName(value = "same_model_sale")
        public int sameModelSale;
		@SerializedName(value = "same_series_sale")
        public int sameSeriesSale;

	}

	@SerializedName(value = "market_quotation")
	public MarketInfo marketQuotation;

	/**
	 * For price, cost_per, car_age, maintain_value and mileage the report carries a value, a
	 * percent string and an int rank; the value is a string for price, car_age and mileage but an
	 * int for cost_per and maintain_value. Missing int ranks read as 0.
	 */
	public static class AnalysisInfo implements Serializable {
		@SerializedName(value = "has_problem")
		public boolean hasProblem;
		@SerializedName(value = "problem_content")
		public String problemContent;
		@SerializedName(value = "analysis_content")
		public String analysisContent;
		@SerializedName(value = "price")
		public String price;
		@SerializedName(value = "percent_price")
		public String percentPrice;
		@SerializedName(value = "rank_price")
		public int rankPrice;
		@SerializedName(value = "cost_per")
		public int costPer;
		@SerializedName(value = "percent_cost_per")
		public String percentCostPer;
		@SerializedName(value = "rank_cost_per")
		public int rankCostPer;
		@SerializedName(value = "cost_per_level")
		public String costPerLevel;
		@SerializedName(value = "car_age")
		public String carAge;
		@SerializedName(value = "percent_car_age")
		public String percentCarAge;
		@SerializedName(value = "rank_car_age")
		public int rankCarAge;
		@SerializedName(value = "maintain_value")
		public int maintainValue;
		@SerializedName(value = "percent_maintain_value")
		public String percentMaintainValue;
		@SerializedName(value = "rank_maintain_value")
		public int rankMaintainValue;
		@SerializedName(value = "mileage")
		public String mileage;
		@SerializedName(value = "percent_mileage")
		public String percentMileage;
		@SerializedName(value = "rank_mileage")
		public int rankMileage;
		@SerializedName(value = "chart")
		public Map<String, SingleChartTitle> chartTitles;

		/**
		 * Static title and sub_title pair used as the value type of chartTitles.
		 */
		public static class SingleChartTitle implements Serializable {
			public String title;
			public String sub_title;
		}


	}

	@SerializedName(value = "car_analysis")
	public AnalysisInfo carAnalysis;


	public String getAux_detail() {
		return aux_detail;
	}

	public void setAux_detail(String aux_detail) {
		this.aux_detail = aux_detail;
	}

	public int getImStatus(){
		return this.imStatus;
	}

	public String getDeclare() {
		return declare;
	}

	public void setDeclare(String declare) {
		this.declare = declare;
	}

	public String getSeller_type() {
		return seller_type;
	}

	public void setSeller_type(String seller_type) {
		this.seller_type = seller_type;
	}

	public int getInspected() {
		return inspected;
	}

	public void setInspected(int inspected) {
		this.inspected = inspected;
	}

	public int getService_fee() {
		return service_fee;
	}

	public void setService_fee(int service_fee) {
		this.service_fee = service_fee;
	}

	/**
	 * Declared after their accessors; the two ints read as 0 when absent.
	 */
	private String declare;
	private String seller_type;
	private int inspected;
	private int service_fee;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	private String type;//车源类型

	// 优选车：有车况优选图片即为优选车
	public boolean isOptimizationCars() {
		// TextUtils.isEmpty is true for null or "", so a listing without optimum_img or with an
		// empty one is not flagged; a value of " " still counts as present.
		return !TextUtils.isEmpty(optimum_img);
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	private String url;




	@SerializedName(value = "video_info")
	private List<VideoInfo> videoInfo;

	public List<VideoInfo> getVideoInfo() {
		return videoInfo;
	}

	public void setVideoInfo(List<VideoInfo> videoInfo) {
		this.videoInfo = videoInfo;
	}

	private String city;


	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getBrand_id() {
		return brand_id;
	}

	public void setBrand_id(String brand_id) {
		this.brand_id = brand_id;
	}

	public String getBrand_name() {
		return brand_name;
	}

	public void setBrand_name(String brand_name) {
		this.brand_name = brand_name;
	}

	public String getSeries_name() {
		return series_name;
	}

	public void setSeries_name(String series_name) {
		this.series_name = series_name;
	}

	public String getSeries_id() {
		return series_id;
	}

	public void setSeries_id(String series_id) {
		this.series_id = series_id;
	}

	public String getCar_desc() {
		return car_desc;
	}

	public void setCar_desc(String car_desc) {
		this.car_desc = car_desc;
	}


	public String getSeller_color_solid() {
		return seller_color_solid;
	}

	public void setSeller_color_solid(String seller_color_solid) {
		this.seller_color_solid = seller_color_solid;
	}

	public String getSeller_color_text() {
		return seller_color_text;
	}

	public void setSeller_color_text(String seller_color_text) {
		this.seller_color_text = seller_color_text;
	}

	public int getQa_flag() {
		return qa_flag;
	}

	public void setQa_flag(int qa_flag) {
		this.qa_flag = qa_flag;
	}

	public String getTransfer_time() {
		return transfer_time;
	}

	public void setTransfer_time(String transfer_time) {
		this.transfer_time = transfer_time;
	}


	public boolean isHas_vin() {
		return has_vin;
	}

	public void setHas_vin(boolean has_vin) {
		this.has_vin = has_vin;
	}

	/**
	 * Primitive boolean, so a missing key reads as false.
	 */
	private boolean has_vin;

	/**
	 * Double with no initializer, read as 0.0 when absent.
	 */
	public double getVpr() {
		return vpr;
	}

	public void setVpr(double vpr) {
		this.vpr = vpr;
	}

}
