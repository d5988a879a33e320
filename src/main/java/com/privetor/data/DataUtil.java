/*
 * Static helpers that turn server JSON into the app's data objects and build a request signature.
 * Each converter creates new objects, reads named keys with org.json and returns them. get-style
 * reads throw JSONException on a missing or mistyped key, while opt-style reads fall back to an
 * empty string, 0, NaN or false. Several grouped responses share one pattern: an array of names
 * gives the group order, each name indexes an array in a sibling object, and the result comes out
 * as one flat list in that order. No state is kept between calls.
 */
package com.privetor.data;

import android.content.Context;

import com.privetor.util.AppUtils;

import app.security.sign.SignUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataUtil 
{

	/**
	 * Maps each array element to a NewCarSearchInfo in array order. All five keys are read with
	 * getString, so one element missing any of them throws and no list is returned.
	 */
	public static List<NewCarSearchInfo> convertNewSearchInfoToJava(JSONArray jsonArray) throws JSONException
	{
		List<NewCarSearchInfo> list = new ArrayList<NewCarSearchInfo>();
		
		
		for(int i =0; i<jsonArray.length();i++)
		{
			JSONObject obj = jsonArray.optJSONObject(i);
			NewCarSearchInfo info = new NewCarSearchInfo();
			info.setBrand(obj.getString("brand"));
			info.setSeries(obj.getString("series"));
			info.setTitle(obj.getString("title"));
			info.setBrand_img(obj.getString("brand_img"));
			info.setMdoel(obj.getString("model"));
			list.add(info);
		}
		
		return list;
		
	}
	
	/**
	 * Same shape as the new-car variant, but brand and series go into the Id setters and the
	 * display names come from brand_name and series_name. Any missing key throws and the partial
	 * list is discarded.
	 */
	public static List<CarSearchInfo> convertSearchInfoToJava(JSONArray jsonArray) throws JSONException
	{
		List<CarSearchInfo> list = new ArrayList<CarSearchInfo>();
		
		
		for(int i =0; i<jsonArray.length();i++)
		{
			JSONObject obj = jsonArray.optJSONObject(i);
			CarSearchInfo info = new CarSearchInfo();
			info.setBrandId(obj.getString("brand"));
			info.setSeriesId(obj.getString("series"));
			info.setTitle(obj.getString("title"));
			info.setBrand_name(obj.getString("brand_name"));
			info.setSeries_name(obj.getString("series_name"));
			list.add(info);
		}
		
		return list;
		
	}
	
	/**
	 * Builds the text to sign from the parameter values only, in ascending key order, and passes
	 * it to SignUtil.sign. A null or empty map returns an empty string without signing.
	 */
	public static String getSignText(Context context,Map<String, String> params)
	{
		StringBuilder paramsValues = new StringBuilder();
		if(params == null ||params.isEmpty())
			return "";
		// The comparator gives the same order as String.compareTo, which compares UTF-16 code
		// units, so uppercase keys sort before lowercase ones. Keys are not part of the text; for
		// example, {b=2, a=1, C=3} becomes "312".
		Map<String, String> treeMap = new TreeMap<String, String>(
				new Comparator<String>() {
					@Override
					public int compare(String key1, String key2) {
						return key1.compareTo(key2);
					}
				});
		treeMap.putAll(params);
		for (String key : treeMap.keySet()) 
		{
			// A null value is appended as the four letters null, because StringBuilder.append
			// writes a null String that way.
			paramsValues.append(treeMap.get(key));
		}
	return	SignUtil.sign(context, paramsValues.toString());
	}
	
	/**
	 * Reads series grouped by the names in keys into one flat list and tags each SeriesInfo with
	 * its group name. id and name are required; the other fields default to empty strings.
	 */
	public static List<SeriesInfo> convertCarsForBrandToJava(String jsonString) throws Exception
	{
		List<SeriesInfo> result = new ArrayList<SeriesInfo>();
		JSONObject obj = new JSONObject(jsonString);
		
		// getString returns the text form of whatever data holds. When data is an empty array that
		// text is [], and the method returns the empty list instead of parsing it as an object,
		// which would throw.
		String dataString = obj.getString("data");
		if(dataString.equals("[]"))
		{
			return result;
		}
		JSONObject dataObject = new JSONObject(dataString);
		// keys is read from the top level, not from data. Every name in it must be a property of
		// data that holds an array, or getJSONArray throws.
		JSONArray keys = obj.getJSONArray("keys");
				
		for(int i =0 ; i<keys.length();i++)
		{
			String key = keys.getString(i);
			JSONArray list = dataObject.getJSONArray(key);
			int length = list.length();
			for(int j =0;j<length;j++){

				SeriesInfo info = new SeriesInfo();
				JSONObject seriesInfo = (JSONObject) list.opt(j);
				info.setSeriesGroupName(key);

				info.setId(seriesInfo.getInt("id"));

				info.setName(seriesInfo.getString("name"));
				info.setLowestPrice(seriesInfo.optString("price_range_low"));
				info.setHighestPrice(seriesInfo.optString("price_range_high"));
				info.setImage(seriesInfo.optString("image"));
				info.setStop_sale(seriesInfo.optString("stop_sale"));
				info.setLevelName(seriesInfo.optString("level_group_name"));
				result.add(info);
			}
		}
		return result;
	}

	/**
	 * Every field uses optString, so absent keys become empty strings and the method does not fail
	 * on a missing field. The month value is read from the key mouth.
	 */
	public static PayInfo covertPayInfoFromJson(JSONObject obj) throws JSONException
	{
		PayInfo info = new PayInfo();
		info.setId(obj.optString("id"));
		info.setContent(obj.optString("content"));
		info.setActive(obj.optString("active"));
		info.setProductName(obj.optString("product_name"));
		info.setProductDesc(obj.optString("product_desc"));
		info.setAmount(obj.optString("amount"));
		info.setBaseFee(obj.optString("base_fee"));
		info.setCreateTime(obj.optString("create_time"));
		info.setDeviceNum(obj.optString("device_num"));
		info.setDiscount(obj.optString("discount"));
		info.setMonth(obj.optString("mouth"));
		info.setTariffCode(obj.optString("tariff_code"));
		info.setOrderNumber(obj.optString("order_number"));
		info.setAlipayCallback(obj.optString("alipay_callback"));
		return info;
		
	}
	
	/**
	 * Builds a ModelListInfo from two parts of one response: models grouped by the names in keys,
	 * and a liters object whose arrays are visited in the order given by gears.
	 */
	public static ModelListInfo convertCarsDetailsToJava(String jsonString) throws Exception
	{
		JSONObject obj = new JSONObject(jsonString);
		
		ModelListInfo mInfo = new ModelListInfo();
		ArrayList<ModelInfo> modelInfos = new ArrayList<ModelInfo>();
		

		JSONObject dataObject =  obj.getJSONObject("data");
		
		JSONArray keyValues = obj.getJSONArray("keys");
		for(int keysIndex = 0;keysIndex<keyValues.length() ; keysIndex++)
		{	
			String key = keyValues.getString(keysIndex);
			JSONArray list  =null;
			list =  dataObject.getJSONArray(key);
			int length =  list.length();
			for(int i =0 ; i<length; i++)
			{
				JSONObject modelInfo = list.getJSONObject(i);
				ModelInfo info = new ModelInfo();
				// The group name from keys is stored as the model's year.
				info.setYear(key);
				info.setId(modelInfo.getInt("id"));
				info.setSimpleName(modelInfo.getString("name"));
				info.setName(modelInfo.getString("full_name"));
				// A missing price gives NaN and missing minimum years give 0. name, full_name,
				// liter, gear_type and both maximum years must be present or the call throws.
				info.setPrice(modelInfo.optDouble("price"));
				info.setLiter(modelInfo.getString("liter"));
				info.setGearType(modelInfo.getString("gear_type"));
				info.setMinRegYear(modelInfo.optInt("min_reg_year"));
				info.setMaxRegYear(modelInfo.getInt("max_reg_year"));
				info.setMin_make_year(modelInfo.optInt("min_make_year"));
				info.setMax_make_Year(modelInfo.getInt("max_make_year"));
				modelInfos.add(info);
				
			}
		}
			
		JSONObject likeObject = obj.getJSONObject("liters");
		
		JSONArray gearArray  = obj.getJSONArray("gears");
		
		Map<String, List<String>> gearMap = new HashMap<String, List<String>>();
		HashMap<String, String> filterMap = new HashMap<String, String>();
		// For each gear, gearMap records the option names in array order, and filterMap maps each
		// name to its value across all gears. A name listed under two gears keeps the later gear's
		// value: gears [A, B] that both list n, with values x then y, leave n mapped to y.
		for(int i =0 ;i<gearArray.length();i++)
		{
			String gear = gearArray.getString(i);
			JSONArray classArray =  likeObject.getJSONArray(gear);
			List<String> likes = new ArrayList<String>();
			for(int j =0 ; j<classArray.length();j++)
			{
				JSONObject jobj = classArray.getJSONObject(j);
				String key = jobj.optString("name");
				likes.add(key);
				String value = jobj.optString("value");
				filterMap.put(key, value);
			}
			gearMap.put(gear, likes);
		}
		mInfo.setFilterMap(filterMap);
		mInfo.setModelInfos(modelInfos);
		mInfo.setGearMap(gearMap);
		return mInfo;
	}
	
	/**
	 * Flattens cities grouped under the initials array into one list and tags each CityInfo with
	 * its initial.
	 */
	public static List<CityInfo> convertLimitCityInfo(JSONObject object) throws JSONException
	{
		List<CityInfo> list = new ArrayList<CityInfo>();
		// This read happens before the try, so a missing initial array throws to the caller.
		JSONArray keys = object.getJSONArray("initial");
		
		// Any failure from here on is only printed. The method then returns the cities parsed
		// before the failure, so one bad entry shortens the list instead of failing the call.
		try {
			JSONObject data = object.getJSONObject("group");
			for(int l = 0;l<keys.length();l++)
			{
				String key = keys.getString(l);
				JSONArray citys = data.getJSONArray(key);
				for(int i =0;i<citys.length();i++)
				{
					JSONObject cityObj =  citys.getJSONObject(i);
					CityInfo info = new CityInfo();
					info.setCityName(cityObj.getString("name"));
					info.setId(cityObj.getInt("id"));
					info.setInitial(key);
					info.setProvinceId(cityObj.getInt("prov"));
					
					
					list.add(info);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}
	
	/**
	 * Builds a comparison table for the given cars. categoryList follows the order array. Each
	 * SingleCarCmpInfo gets value and color maps per category, read from data under its car ID.
	 * paramMap collects, for each category, every parameter name seen on any car.
	 */
	public static CarCmpInfo convertCarCmpInfo(JSONObject obj,List<CarInfo> comparisionCars) throws JSONException
	{
		CarCmpInfo result = new CarCmpInfo();
		List<String> categoryList = new ArrayList<String>();
		Map<String, List<String>> paramMap = new HashMap<String, List<String>>();
		List<SingleCarCmpInfo> carInfos =new ArrayList<SingleCarCmpInfo>();
	    result.setCategoryList(categoryList);
		result.setParamMap(paramMap);
		result.setCarInfos(carInfos);
		
		
		JSONArray categorys = obj.getJSONArray("order");
		for(int i =0;i<categorys.length();i++)
		{
			categoryList.add(categorys.getString(i));
		}
		
		
		JSONObject allCarsObj = obj.getJSONObject("data");
		for(CarInfo selectCar:comparisionCars)
		{
			SingleCarCmpInfo singleCarInfo = new SingleCarCmpInfo();
			singleCarInfo.setModelName(selectCar.getTitle());
			singleCarInfo.setImgUrl(selectCar.getPicURL());
			singleCarInfo.setTel(selectCar.getTel());
			singleCarInfo.setCarID(selectCar.getCarID());
			singleCarInfo.setSourceName(selectCar.getSource_name());
			singleCarInfo.setUrl(selectCar.getUrl());
			singleCarInfo.setCarSource(selectCar.getCarSource_());
			Map<String, Map<String, String>>	values = new HashMap<String, Map<String,String>>();
			singleCarInfo.setValues(values);
			Map<String, Map<String, String>> colors = new HashMap<String, Map<String,String>>();
			singleCarInfo.setColors(colors);
			
			// Each selected car's ID must be a key of data; otherwise getJSONObject throws and the
			// whole conversion fails.
			JSONObject singleCarInfoSourceObj = allCarsObj.getJSONObject(selectCar.getCarID());
			@SuppressWarnings("unchecked")
			Iterator<String> allItr = singleCarInfoSourceObj.keys();
			
			while(allItr.hasNext())
			{
				String singleKey = allItr.next();
				// Only keys of the car's object that also appear in order are kept; other keys are
				// skipped.
				for(int i =0;i<categoryList.size();i++)
				{
					String categoryItem = categoryList.get(i);
					if(singleKey.equals(categoryItem))
					{
						Map<String, String> list = new HashMap<String,String>();
						values.put(categoryItem, list);
						
						Map<String, String> colorList = new HashMap<String, String>();
						colors.put(categoryItem, colorList);
						
						// paramMap is shared by all cars, so a category's list grows to the union
						// of names in first-seen order. For example, car one with x, y and car two
						// with y, z give [x, y, z]; the contains check keeps the names unique.
						List<String> paramsList = paramMap.get(categoryItem);
						if(paramsList == null)
						{
							paramsList = new ArrayList<String>();
							paramMap.put(categoryItem, paramsList);
						}
						
						JSONObject paramObj = singleCarInfoSourceObj.getJSONObject(categoryItem);
						@SuppressWarnings("unchecked")
						Iterator<String> paramItr = paramObj.keys();
						while(paramItr.hasNext())
						{
							String paramName = paramItr.next();
							
							if(!paramsList.contains(paramName))
							{
								paramsList.add(paramName);
							}
							
							JSONObject paramValue = paramObj.getJSONObject(paramName);
							String value = paramValue.getString("value");
							String color = paramValue.getString("color");
							
							// Values are normalized for display: a value that AppUtils.isNotEmpty
							// rejects becomes -, 1 becomes a filled dot, 0 becomes a hollow dot,
							// and any other text is kept as is. The color is stored unchanged.
							if(!AppUtils.isNotEmpty(value))
								value = "-";
							else if(value.equals("1"))
								value = "●";
							else if (value.equals("0")) 
								value = "○";
							list.put(paramName, value);
							colorList.put(paramName, color);
							
						}
					}
				}
			}
			
			carInfos.add(singleCarInfo);
		}
		
		return result;
	}
	
	/**
	 * Lenient reader for car-list entries. When a key is absent, strings default to empty, ints to
	 * 0 and stick to false.
	 */
	public static CarInfo getCarInfoFromJson(JSONObject obj) throws JSONException
	{
		CarInfo info = new CarInfo();
		info.setCarBrandID(obj.optString("brand_id"));
		info.setCarCity(obj.optString("city"));
		info.setCity_name(obj.optString("city_name"));
		info.setCarDetailURL(obj.optString("url"));
		info.setCarID(obj.optString("id"));
		info.setCarModelID(obj.optString("model_id"));
		info.setCarPrice(obj.optString("price"));
		info.setCarSeriesID(obj.optString("series_id"));
		info.setEvalPrice(obj.optString("eval_price"));
		info.setMiles(obj.optString("mile_age"));
		info.setPicURL(obj.optString("pic_url"));
		info.setRegisterDate(obj.optString("register_date"));
		info.setTel(obj.optString("tel"));
		info.setTitle(obj.optString("model_name"));
		info.setUpdateTime(obj.optString("update_time"));
		info.setVpr(obj.optString("vpr"));
		info.setCarSource(obj.optString("car_source"));
		info.setSellerType(obj.optInt("seller_type"));
		info.setQa(obj.optInt("qa_flag"));
		info.setInspected(obj.optInt("inspected"));
		info.setTag(obj.optString("tag"));
		info.setTagColor(obj.optString("tag_bg_color"));
		info.setCarStatus(obj.optString("car_status"));
		info.setSource_name(obj.optString("source_name"));
		info.setBooking_buy_car_url(obj.optString("booking_buy_car_url"));
		info.setBooking_buy_car_image_url(obj.optString("booking_buy_car_image_url"));
		// optimum_img and need_login are set only when present; otherwise CarInfo keeps its own
		// defaults. need_login still throws if the key is present but not numeric.
		if(obj.has("optimum_img"))
			info.setOptimum_img(obj.optString("optimum_img"));
		if(obj.has("need_login"))
			info.setNeed_login(obj.getInt("need_login"));
		info.setHas_video(obj.optString("has_video"));
		info.stick = obj.optBoolean("stick");
		return info;
	}
	
	/**
	 * Strict reader: every key except source_name and eval_price must be present, or the call
	 * throws.
	 */
	public static CarInfo getNearCarInfoFromJson(JSONObject obj) throws JSONException
	{
		CarInfo info = new CarInfo();
		info.setTitle(obj.getString("model_name"));
		info.setMiles(obj.getString("mile_age"));
		String registerDate = obj.getString("register_date");
		// Keeps only the text before the first space, so "d t" becomes "d". Text without a space
		// is kept whole.
		info.setRegisterDate(registerDate.split(" ")[0]);
		// The city ID comes from the city name through Data.getCityID and is turned into a string
		// by concatenation.
		info.setCarCity("" + Data.getCityID(obj.getString("city_name")));
		info.setCarID(obj.getString("id"));
		info.setCity_name(obj.getString("city_name"));
		info.setCarModelID(obj.getString("model_id"));
		info.setCarPrice(obj.getString("price"));

		info.setPicURL(obj.getString("pic_url"));
		info.setVpr(obj.getString("vpr"));
		info.setCarSource(obj.getString("car_source"));
		info.setSellerType(obj.getInt("seller_type"));
		info.setQa(obj.getInt("qa_flag"));
		info.setInspected(obj.getInt("inspected"));
		info.setTag(obj.getString("tag"));
		info.setTagColor(obj.getString("tag_bg_color"));
		info.setUpdateTime(obj.getString("update_time"));
		// The status is always set to 1 instead of being read from the JSON.
		info.setCarStatus("1");
		info.setSource_name(obj.optString("source_name"));
		info.setEvalPrice(obj.optString("eval_price"));
		return info;
	}
	
	
	/**
	 * Parses a JSON array string. brand must be an int and becomes the id; title becomes the name.
	 */
	public static List<BrandInfo> convertHotBrandToJava(String jsonString) throws JSONException
	{
		List<BrandInfo> list = new ArrayList<BrandInfo>();
		JSONArray array =  new JSONArray(jsonString);
		for(int i = 0;i<array.length();i++)
		{
			JSONObject obj = array.getJSONObject(i);
			BrandInfo info = new BrandInfo();
			info.setId(obj.getInt("brand"));
			info.setName(obj.getString("title"));
			list.add(info);
		}
		return list;
		
	}
	
	/**
	 * Reads favorite entries, whose key names differ from the list format (brand, series, model,
	 * mile, reg_date, update_date). Every key is required except qa_flag, comments, source_name
	 * and has_video.
	 */
	public static CarInfo getFavoriteInfoFromJson(JSONObject obj) throws JSONException
	{
		CarInfo info = new CarInfo();
		info.setCarID(obj.getString("id"));
		info.setCarBrandID(obj.getString("brand"));
		info.setCarSeriesID(obj.getString("series"));
		info.setCarModelID(obj.getString("model"));
		info.setVpr(obj.getString("vpr"));
		info.setCarPrice(obj.getString("price"));
		info.setPicURL(obj.getString("pic_url"));
		info.setMiles(obj.getString("mile"));
		info.setRegisterDate(obj.getString("reg_date"));
		info.setCarCity(""+Data.getCityID(obj.getString("city_name")));
		info.setCity_name(obj.getString("city_name"));
		info.setTitle(obj.getString("title"));
		info.setSellerType(obj.getInt("seller_type"));
		info.setQa(obj.optInt("qa_flag"));
		info.setInspected(obj.getInt("inspected"));
		info.setTag(obj.getString("tag"));
		info.setTagColor(obj.getString("tag_bg_color"));
		info.setUpdateTime(obj.getString("update_date"));
		info.setCarStatus(obj.getString("car_status"));
		info.setEvalPrice(obj.getString("eval_price"));
		// opt returns null only when comments is absent, and then the field is left unset. A JSON
		// null is JSONObject.NULL, whose text is null, so both it and the literal string null
		// become empty.
		if(obj.opt("comments")!=null)
		{
			
			String tempComment =obj.opt("comments").toString(); 
			if(tempComment.equals("null"))
			{
				info.setComments("");
			}
			else
			{
				info.setComments(obj.getString("comments"));
			}
		}

		info.setSource_name(obj.optString("source_name"));
		info.setHas_video(obj.optString("has_video"));
		return info;
		
	}
}
