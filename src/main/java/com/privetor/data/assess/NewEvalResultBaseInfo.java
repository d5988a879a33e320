/*
 * Holds one evaluation result for a car as a plain data object that Gson fills from JSON and Java
 * serialization can carry whole. Each @SerializedName ties a field to its JSON key. Nested objects
 * in the payload map to the static member classes declared here, and the outer fields reference
 * them. No method computes anything: getters return the stored reference and setters overwrite it.
 * The object keeps no rules between fields, so any check on presence, ranges or consistency falls
 * to the code that reads it.
 */
package com.privetor.data.assess;

import com.privetor.data.CarBaseInfo;
import com.privetor.data.EvalResultInfo;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Implements Serializable so the whole tree can be written with ObjectOutputStream. Every non-null
 * field's runtime type must be serializable too, or writing fails with NotSerializableException.
 * The nested classes below all implement Serializable. No serialVersionUID is declared, so the JVM
 * computes one from the class shape, and adding or removing a field changes it. Bytes written
 * before such a change then fail to read back with InvalidClassException.
 */
public class NewEvalResultBaseInfo implements Serializable {
	/**
	 * JSON keys here mix snake_case and camelCase, so each field pins its exact key. For example,
	 * "mile_age":"3.5" ends up as mileAge "3.5". The value stays a String, so callers parse it
	 * themselves.
	 */
	@SerializedName("mile_age")
	private String mileAge;
	/**
	 * A primitive int, so a payload without "logId" leaves it at 0. That cannot be told apart from
	 * a real 0. A quoted number such as "42" still reads as 42, but a non-numeric value makes Gson
	 * throw JsonSyntaxException.
	 */
	@SerializedName("logId")
	private int logId;
	/**
	 * Filled from the nested "modelInfo" object through ModelInfoInfo. It stays null when the key
	 * is absent or holds JSON null, so callers must check before reading any model detail.
	 */
	@SerializedName("modelInfo")
	private ModelInfoInfo modelInfo;
	@SerializedName("seriesPic")
	private String seriesPic;
	/**
	 * The type comes from another package, and this class places no further rule on it.
	 * Serializing this object succeeds only if that type is serializable at runtime.
	 */
	@SerializedName("evalResult")
	private EvalResultInfo evalResult;
	private String tip;
	@SerializedName("newCarPrice")
	private NewCarPriceInfo newCarPrice;
	@SerializedName("cityInf")
	private CityInfInfo cityInf;
	/**
	 * Month and year of registration arrive as two separate Strings. Nothing here checks that both
	 * are present or that they parse as numbers.
	 */
	@SerializedName("reg_month")
	private String regMonth;
	/**
	 * A primitive boolean, so a missing key reads as false. A quoted "true" (any case) becomes
	 * true through Gson's string handling, and any other quoted text becomes false. This is a
	 * separate value from CityInfInfo's String field under "sell_enabled".
	 */
	@SerializedName("sellEnabled")
	private boolean sellEnabled;
	@SerializedName("reg_year")
	private String regYear;
	/**
	 * Province details from the "provInf" object, kept apart from cityInf. Nothing here checks
	 * that cityInf's provId matches this object's provId.
	 */
	@SerializedName("provInf")
	private ProvInfInfo provInf;
	@SerializedName("factors")
	private FactorsInfo factors;
	/**
	 * The four share fields (title, text, url, img) are read independently. Any subset may be null
	 * when the payload leaves keys out.
	 */
	@SerializedName("shareTitle")
	private String shareTitle;
	@SerializedName("shareText")
	private String shareText;
	@SerializedName("shareUrl")
	private String shareUrl;
	@SerializedName("shareImg")
	private String shareImg;
	/**
	 * Typed with a nested class of CarBaseInfo, so this object depends on that class's shape for
	 * both JSON binding and serialization.
	 */
	@SerializedName("new_car_price_label")
	private CarBaseInfo.NewCarPriceLabel newCarPriceLabel;

	/**
	 * Each getter returns the stored reference as is. Changing a returned nested object changes
	 * this object's state too.
	 */
	public CityInfInfo getCityInf() {
		return cityInf;
	}

	public EvalResultInfo getEvalResult() {
		return evalResult;
	}

	public FactorsInfo getFactors() {
		return factors;
	}

	public int getLogId() {
		return logId;
	}

	public String getMileAge() {
		return mileAge;
	}

	public ModelInfoInfo getModelInfo() {
		return modelInfo;
	}

	public NewCarPriceInfo getNewCarPrice() {
		return newCarPrice;
	}

	public CarBaseInfo.NewCarPriceLabel getNewCarPriceLabel() {
		return newCarPriceLabel;
	}

	public ProvInfInfo getProvInf() {
		return provInf;
	}

	public String getRegMonth() {
		return regMonth;
	}

	public String getRegYear() {
		return regYear;
	}

	public String getSeriesPic() {
		return seriesPic;
	}

	public String getShareImg() {
		return shareImg;
	}

	public String getShareText() {
		return shareText;
	}

	public String getShareTitle() {
		return shareTitle;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public String getTip() {
		return tip;
	}

	public boolean isSellEnabled() {
		return sellEnabled;
	}

	/**
	 * Setters assign without validation, so null and any string are accepted and simply replace
	 * the earlier value.
	 */
	public void setCityInf(CityInfInfo cityInf) {
		this.cityInf = cityInf;
	}

	public void setEvalResult(EvalResultInfo evalResult) {
		this.evalResult = evalResult;
	}

	public void setFactors(FactorsInfo factors) {
		this.factors = factors;
	}

	public void setLogId(int logId) {
		this.logId = logId;
	}

	public void setMileAge(String mileAge) {
		this.mileAge = mileAge;
	}

	public void setModelInfo(ModelInfoInfo modelInfo) {
		this.modelInfo = modelInfo;
	}

	public void setNewCarPrice(NewCarPriceInfo newCarPrice) {
		this.newCarPrice = newCarPrice;
	}

	public void setNewCarPriceLabel(CarBaseInfo.NewCarPriceLabel newCarPriceLabel) {
		this.newCarPriceLabel = newCarPriceLabel;
	}

	public void setProvInf(ProvInfInfo provInf) {
		this.provInf = provInf;
	}

	public void setRegMonth(String regMonth) {
		this.regMonth = regMonth;
	}

	public void setRegYear(String regYear) {
		this.regYear = regYear;
	}

	public void setSellEnabled(boolean sellEnabled) {
		this.sellEnabled = sellEnabled;
	}

	public void setSeriesPic(String seriesPic) {
		this.seriesPic = seriesPic;
	}

	public void setShareImg(String shareImg) {
		this.shareImg = shareImg;
	}

	public void setShareText(String shareText) {
		this.shareText = shareText;
	}

	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	/**
	 * Maps the "newCarPrice" object. The class is static so Gson can create it without an
	 * enclosing NewEvalResultBaseInfo, and so serialization does not pull in an outer instance.
	 */
	public static class NewCarPriceInfo implements Serializable {
		@SerializedName("msg")
		private String msg;
		@SerializedName("status")
		private int status;
		/**
		 * Both ints default to 0 when their keys are missing, so a status of 0 or a stop_make of 0
		 * may also mean the key was absent.
		 */
		@SerializedName("stop_make")
		private int stopMake;

		public String getMsg() {
			return msg;
		}

		public int getStatus() {
			return status;
		}

		public int getStopMake() {
			return stopMake;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public void setStopMake(int stopMake) {
			this.stopMake = stopMake;
		}
	}

	/**
	 * Maps the "provInf" object. All fields are Strings, and Gson's String handling turns a JSON
	 * number or boolean into its text. A numeric prov_id of 12 therefore reads as "12" rather than
	 * failing, and callers convert as needed.
	 */
	public static class ProvInfInfo implements Serializable {
		@SerializedName("prov_id")
		private String provId;
		@SerializedName("prov_name")
		private String provName;
		@SerializedName("prov_simp_name")
		private String provSimpName;
		@SerializedName("eval_group_id")
		private String evalGroupId;
		@SerializedName("region_id")
		private String regionId;
		@SerializedName("cap_city_id")
		private String capCityId;
		@SerializedName("hot_level")
		private String hotLevel;
		@SerializedName("is_edge_prov")
		private String isEdgeProv;
		@SerializedName("sld")
		private String sld;
		@SerializedName("display_order")
		private String displayOrder;
		@SerializedName("series_count_group")
		private String seriesCountGroup;
		/**
		 * A String flag, not a boolean. Callers compare its text, and a null here means the key
		 * was missing.
		 */
		@SerializedName("enabled")
		private String enabled;
		/**
		 * expand1, expand1Id and expand2 are taken as opaque strings. This class gives them no
		 * meaning and no link to each other.
		 */
		@SerializedName("expand1")
		private String expand1;
		@SerializedName("expand1_id")
		private String expand1Id;
		@SerializedName("expand2")
		private String expand2;
		@SerializedName("eval_prov_expand")
		private String evalProvExpand;
		@SerializedName("update_time")
		private String updateTime;
		@SerializedName("initial")
		private String initial;

		/**
		 * Accessors are listed alphabetically, not in field order. The order has no effect on JSON
		 * binding, which goes by field annotations only.
		 */
		public String getCapCityId() {
			return capCityId;
		}

		public String getDisplayOrder() {
			return displayOrder;
		}

		public String getEnabled() {
			return enabled;
		}

		public String getEvalGroupId() {
			return evalGroupId;
		}

		public String getEvalProvExpand() {
			return evalProvExpand;
		}

		public String getExpand1() {
			return expand1;
		}

		public String getExpand1Id() {
			return expand1Id;
		}

		public String getExpand2() {
			return expand2;
		}

		public String getHotLevel() {
			return hotLevel;
		}

		public String getInitial() {
			return initial;
		}

		public String getIsEdgeProv() {
			return isEdgeProv;
		}

		public String getProvId() {
			return provId;
		}

		public String getProvName() {
			return provName;
		}

		public String getProvSimpName() {
			return provSimpName;
		}

		public String getRegionId() {
			return regionId;
		}

		public String getSeriesCountGroup() {
			return seriesCountGroup;
		}

		public String getSld() {
			return sld;
		}

		public String getUpdateTime() {
			return updateTime;
		}

		public void setCapCityId(String capCityId) {
			this.capCityId = capCityId;
		}

		public void setDisplayOrder(String displayOrder) {
			this.displayOrder = displayOrder;
		}

		public void setEnabled(String enabled) {
			this.enabled = enabled;
		}

		public void setEvalGroupId(String evalGroupId) {
			this.evalGroupId = evalGroupId;
		}

		public void setEvalProvExpand(String evalProvExpand) {
			this.evalProvExpand = evalProvExpand;
		}

		public void setExpand1(String expand1) {
			this.expand1 = expand1;
		}

		public void setExpand1Id(String expand1Id) {
			this.expand1Id = expand1Id;
		}

		public void setExpand2(String expand2) {
			this.expand2 = expand2;
		}

		public void setHotLevel(String hotLevel) {
			this.hotLevel = hotLevel;
		}

		public void setInitial(String initial) {
			this.initial = initial;
		}

		public void setIsEdgeProv(String isEdgeProv) {
			this.isEdgeProv = isEdgeProv;
		}

		public void setProvId(String provId) {
			this.provId = provId;
		}

		public void setProvName(String provName) {
			this.provName = provName;
		}

		public void setProvSimpName(String provSimpName) {
			this.provSimpName = provSimpName;
		}

		public void setRegionId(String regionId) {
			this.regionId = regionId;
		}

		public void setSeriesCountGroup(String seriesCountGroup) {
			this.seriesCountGroup = seriesCountGroup;
		}

		public void setSld(String sld) {
			this.sld = sld;
		}

		public void setUpdateTime(String updateTime) {
			this.updateTime = updateTime;
		}
	}

	/**
	 * Maps the "factors" object, whose four values are all read as Strings.
	 */
	public static class FactorsInfo implements Serializable {
		/**
		 * "default" is a Java keyword and cannot be a field name. The field is named defaultX and
		 * the annotation binds it back to the "default" key. Renaming the field is harmless, but
		 * the annotation value must stay "default".
		 */
		@SerializedName("default")
		private String defaultX;
		@SerializedName("good")
		private String good;
		@SerializedName("normal")
		private String normal;
		@SerializedName("excellent")
		private String excellent;

		public String getDefaultX() {
			return defaultX;
		}

		public String getExcellent() {
			return excellent;
		}

		public String getGood() {
			return good;
		}

		public String getNormal() {
			return normal;
		}

		public void setDefaultX(String defaultX) {
			this.defaultX = defaultX;
		}

		public void setExcellent(String excellent) {
			this.excellent = excellent;
		}

		public void setGood(String good) {
			this.good = good;
		}

		public void setNormal(String normal) {
			this.normal = normal;
		}
	}

	/**
	 * Maps the "cityInf" object. Like ProvInfInfo, every field is a String, so numeric or boolean
	 * JSON values arrive as their text and flag checks are string comparisons.
	 */
	public static class CityInfInfo implements Serializable {
		@SerializedName("city_id")
		private String cityId;
		@SerializedName("city_name")
		private String cityName;
		@SerializedName("city_alias")
		private String cityAlias;
		@SerializedName("zone_id")
		private String zoneId;
		@SerializedName("city_code")
		private String cityCode;
		@SerializedName("plate_prefix")
		private String platePrefix;
		/**
		 * lot and lat are kept as Strings. Using them as numbers needs parsing, and an empty or
		 * non-numeric value makes Double.parseDouble throw NumberFormatException.
		 */
		@SerializedName("lot")
		private String lot;
		@SerializedName("lat")
		private String lat;
		@SerializedName("enabled")
		private String enabled;
		@SerializedName("initial")
		private String initial;
		@SerializedName("update_time")
		private String updateTime;
		@SerializedName("sld")
		private String sld;
		/**
		 * Each of the *_enabled fields and has_trusted_car is an independent String, and nothing
		 * here combines them. Two Strings with equal text still need equals, not ==, to compare.
		 */
		@SerializedName("help_buy_enabled")
		private String helpBuyEnabled;
		@SerializedName("inspect_enabled")
		private String inspectEnabled;
		@SerializedName("has_trusted_car")
		private String hasTrustedCar;
		@SerializedName("hot_level")
		private String hotLevel;
		@SerializedName("admin_code")
		private String adminCode;
		@SerializedName("consumption_loan_enabled")
		private String consumptionLoanEnabled;
		@SerializedName("loan_enabled")
		private String loanEnabled;
		@SerializedName("financing_enabled")
		private String financingEnabled;
		@SerializedName("ensure_sale_pricing_enabled")
		private String ensureSalePricingEnabled;
		@SerializedName("display_order")
		private String displayOrder;
		/**
		 * Read from "sell_enabled" as a String, apart from the outer boolean read from
		 * "sellEnabled". The two can disagree, and this code reconciles nothing.
		 */
		@SerializedName("sell_enabled")
		private String sellEnabled;
		/**
		 * A second copy of a province id, carried inside the city object. It is stored as text
		 * only and not checked against provInf.
		 */
		@SerializedName("prov_id")
		private String provId;

		public String getAdminCode() {
			return adminCode;
		}

		public String getCityAlias() {
			return cityAlias;
		}

		public String getCityCode() {
			return cityCode;
		}

		public String getCityId() {
			return cityId;
		}

		public String getCityName() {
			return cityName;
		}

		public String getConsumptionLoanEnabled() {
			return consumptionLoanEnabled;
		}

		public String getDisplayOrder() {
			return displayOrder;
		}

		public String getEnabled() {
			return enabled;
		}

		public String getEnsureSalePricingEnabled() {
			return ensureSalePricingEnabled;
		}

		public String getFinancingEnabled() {
			return financingEnabled;
		}

		public String getHasTrustedCar() {
			return hasTrustedCar;
		}

		public String getHelpBuyEnabled() {
			return helpBuyEnabled;
		}

		public String getHotLevel() {
			return hotLevel;
		}

		public String getInitial() {
			return initial;
		}

		public String getInspectEnabled() {
			return inspectEnabled;
		}

		public String getLat() {
			return lat;
		}

		public String getLoanEnabled() {
			return loanEnabled;
		}

		public String getLot() {
			return lot;
		}

		public String getPlatePrefix() {
			return platePrefix;
		}

		public String getProvId() {
			return provId;
		}

		public String getSellEnabled() {
			return sellEnabled;
		}

		public String getSld() {
			return sld;
		}

		public String getUpdateTime() {
			return updateTime;
		}

		public String getZoneId() {
			return zoneId;
		}

		public void setAdminCode(String adminCode) {
			this.adminCode = adminCode;
		}

		public void setCityAlias(String cityAlias) {
			this.cityAlias = cityAlias;
		}

		public void setCityCode(String cityCode) {
			this.cityCode = cityCode;
		}

		public void setCityId(String cityId) {
			this.cityId = cityId;
		}

		public void setCityName(String cityName) {
			this.cityName = cityName;
		}

		public void setConsumptionLoanEnabled(String consumptionLoanEnabled) {
			this.consumptionLoanEnabled = consumptionLoanEnabled;
		}

		public void setDisplayOrder(String displayOrder) {
			this.displayOrder = displayOrder;
		}

		public void setEnabled(String enabled) {
			this.enabled = enabled;
		}

		public void setEnsureSalePricingEnabled(String ensureSalePricingEnabled) {
			this.ensureSalePricingEnabled = ensureSalePricingEnabled;
		}

		public void setFinancingEnabled(String financingEnabled) {
			this.financingEnabled = financingEnabled;
		}

		public void setHasTrustedCar(String hasTrustedCar) {
			this.hasTrustedCar = hasTrustedCar;
		}

		public void setHelpBuyEnabled(String helpBuyEnabled) {
			this.helpBuyEnabled = helpBuyEnabled;
		}

		public void setHotLevel(String hotLevel) {
			this.hotLevel = hotLevel;
		}

		public void setInitial(String initial) {
			this.initial = initial;
		}

		public void setInspectEnabled(String inspectEnabled) {
			this.inspectEnabled = inspectEnabled;
		}

		public void setLat(String lat) {
			this.lat = lat;
		}

		public void setLoanEnabled(String loanEnabled) {
			this.loanEnabled = loanEnabled;
		}

		public void setLot(String lot) {
			this.lot = lot;
		}

		public void setPlatePrefix(String platePrefix) {
			this.platePrefix = platePrefix;
		}

		public void setProvId(String provId) {
			this.provId = provId;
		}

		public void setSellEnabled(String sellEnabled) {
			this.sellEnabled = sellEnabled;
		}

		public void setSld(String sld) {
			this.sld = sld;
		}

		public void setUpdateTime(String updateTime) {
			this.updateTime = updateTime;
		}

		public void setZoneId(String zoneId) {
			this.zoneId = zoneId;
		}
	}

	/**
	 * Maps the "modelInfo" object. It has the most fields in the file, and all are Strings.
	 * Numeric-looking values such as price or door_number need parsing by the caller.
	 */
	public static class ModelInfoInfo implements Serializable {

		@SerializedName("model_api_update_time")
		private String modelApiUpdateTime;
		@SerializedName("id")
		private String id;
		@SerializedName("body_type")
		private String bodyType;
		/**
		 * max_reg_year and min_reg_year are two independent Strings. This class does not check
		 * that the minimum is not above the maximum.
		 */
		@SerializedName("max_reg_year")
		private String maxRegYear;
		@SerializedName("discharge_standard")
		private String dischargeStandard;
		@SerializedName("maker_type")
		private String makerType;
		@SerializedName("gear_type")
		private String gearType;
		@SerializedName("drive_name")
		private String driveName;
		@SerializedName("bid")
		private String bid;
		@SerializedName("brand_name")
		private String brandName;
		@SerializedName("min_reg_year")
		private String minRegYear;
		@SerializedName("level")
		private String level;
		@SerializedName("engine_power")
		private String enginePower;
		@SerializedName("door_number")
		private String doorNumber;
		@SerializedName("level_id")
		private String levelId;
		/**
		 * A String, so "price" kept as text survives Gson unchanged. An empty string would make
		 * Double.parseDouble throw NumberFormatException.
		 */
		@SerializedName("price")
		private String price;
		@SerializedName("year")
		private String year;
		@SerializedName("market_date")
		private String marketDate;
		@SerializedName("seat_number")
		private String seatNumber;
		@SerializedName("star")
		private String star;
		@SerializedName("price_reduce")
		private String priceReduce;
		@SerializedName("short_name")
		private String shortName;
		/**
		 * sid, sname and ssname are stored exactly as received, each under its own key.
		 */
		@SerializedName("sid")
		private String sid;
		@SerializedName("sname")
		private String sname;
		@SerializedName("ssname")
		private String ssname;
		@SerializedName("fuel_type")
		private String fuelType;
		@SerializedName("liter")
		private String liter;
		@SerializedName("maker_name")
		private String makerName;
		@SerializedName("gear_name")
		private String gearName;
		@SerializedName("liter_turbo")
		private String literTurbo;
		@SerializedName("ry_update_time")
		private String ryUpdateTime;
		/**
		 * model_status and stop_make_year are text. Any meaning given to their values belongs to
		 * callers, as this class compares nothing.
		 */
		@SerializedName("model_status")
		private String modelStatus;
		@SerializedName("stop_make_year")
		private String stopMakeYear;
		@SerializedName("name")
		private String name;

		/**
		 * Getters are grouped loosely rather than kept in field order. Each returns the raw field
		 * and may return null for keys missing from the payload.
		 */
		public String getBid() {
			return bid;
		}
		public String getBodyType() {
			return bodyType;
		}
		public String getBrandName() {
			return brandName;
		}
		public String getDischargeStandard() {
			return dischargeStandard;
		}
		public String getDoorNumber() {
			return doorNumber;
		}
		public String getDriveName() {
			return driveName;
		}
		public String getEnginePower() {
			return enginePower;
		}
		public String getFuelType() {
			return fuelType;
		}
		public String getGearName() {
			return gearName;
		}
		public String getId() {
			return id;
		}

		public String getLevel() {
			return level;
		}
		public String getLevelId() {
			return levelId;
		}
		public String getLiter() {
			return liter;
		}
		public String getLiterTurbo() {
			return literTurbo;
		}
		public String getMakerName() {
			return makerName;
		}
		public String getMakerType() {
			return makerType;
		}
		public String getMarketDate() {
			return marketDate;
		}
		public String getModelApiUpdateTime() {
			return modelApiUpdateTime;
		}
		public String getModelStatus() {
			return modelStatus;
		}

		public String getName() {
			return name;
		}
		public String getPrice() {
			return price;
		}
		public String getPriceReduce() {
			return priceReduce;
		}
		public String getRyUpdateTime() {
			return ryUpdateTime;
		}
		public String getSeatNumber() {
			return seatNumber;
		}

		public String getShortName() {
			return shortName;
		}
		public String getSid() {
			return sid;
		}
		public String getSname() {
			return sname;
		}
		public String getSsname() {
			return ssname;
		}
		public String getStar() {
			return star;
		}
		public String getStopMakeYear() {
			return stopMakeYear;
		}
		public String getYear() {
			return year;
		}

		public String getGearType() {
			return gearType;
		}
		public String getMaxRegYear() {
			return maxRegYear;
		}
		public String getMinRegYear() {
			return minRegYear;
		}

		/**
		 * Setters for this class follow the same pattern as the others: plain assignment with no
		 * checks, so a caller may set any field to null.
		 */
		public void setId(String id) {
			this.id = id;
		}

		public void setBid(String bid) {
			this.bid = bid;
		}
		public void setBodyType(String bodyType) {
			this.bodyType = bodyType;
		}
		public void setBrandName(String brandName) {
			this.brandName = brandName;
		}
		public void setDischargeStandard(String dischargeStandard) {
			this.dischargeStandard = dischargeStandard;
		}
		public void setDoorNumber(String doorNumber) {
			this.doorNumber = doorNumber;
		}
		public void setDriveName(String driveName) {
			this.driveName = driveName;
		}
		public void setEnginePower(String enginePower) {
			this.enginePower = enginePower;
		}
		public void setFuelType(String fuelType) {
			this.fuelType = fuelType;
		}
		public void setGearName(String gearName) {
			this.gearName = gearName;
		}
		public void setLevel(String level) {
			this.level = level;
		}
		public void setLevelId(String levelId) {
			this.levelId = levelId;
		}
		public void setLiter(String liter) {
			this.liter = liter;
		}
		public void setLiterTurbo(String literTurbo) {
			this.literTurbo = literTurbo;
		}

		public void setMakerName(String makerName) {
			this.makerName = makerName;
		}
		public void setMakerType(String makerType) {
			this.makerType = makerType;
		}
		public void setMarketDate(String marketDate) {
			this.marketDate = marketDate;
		}
		public void setModelApiUpdateTime(String modelApiUpdateTime) {
			this.modelApiUpdateTime = modelApiUpdateTime;
		}
		public void setModelStatus(String modelStatus) {
			this.modelStatus = modelStatus;
		}

		public void setName(String name) {
			this.name = name;
		}
		public void setPrice(String price) {
			this.price = price;
		}
		public void setPriceReduce(String priceReduce) {
			this.priceReduce = priceReduce;
		}
		public void setRyUpdateTime(String ryUpdateTime) {
			this.ryUpdateTime = ryUpdateTime;
		}
		public void setSeatNumber(String seatNumber) {
			this.seatNumber = seatNumber;
		}
		public void setShortName(String shortName) {
			this.shortName = shortName;
		}
		public void setSid(String sid) {
			this.sid = sid;
		}
		public void setSname(String sname) {
			this.sname = sname;
		}
		public void setSsname(String ssname) {
			this.ssname = ssname;
		}
		public void setStar(String star) {
			this.star = star;
		}
		public void setStopMakeYear(String stopMakeYear) {
			this.stopMakeYear = stopMakeYear;
		}
		public void setYear(String year) {
			this.year = year;
		}
		public void setGearType(String gearType) {
			this.gearType = gearType;
		}
		public void setMaxRegYear(String maxRegYear) {
			this.maxRegYear = maxRegYear;
		}
		/**
		 * minRegYear is set on its own, without touching maxRegYear, so the two can drift apart
		 * after edits.
		 */
		public void setMinRegYear(String minRegYear) {
			this.minRegYear = minRegYear;
		}
	}

}
