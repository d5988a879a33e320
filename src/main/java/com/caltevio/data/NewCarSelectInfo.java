package com.caltevio.data;

import java.util.ArrayList;

/**
 * Each comment under a field below describes the field just above it.
 */
public class NewCarSelectInfo {


	/*    返回参数
		Arraylist - filter_list- 数组
		Field – filter_code- string - 筛选项代码
		Field – filter_name - string - 筛选项名称
		Field - filter_field_name - string- 筛选项字段名称
		Field - filter_type - string- 筛选项类型  1、单选  2、多选  3、区间
		Field  - filter_ranged - boolean - 是否为区间  true、false
		Field - filter_ranged_separator - string - 字段分隔符（--,~  如 1~3,3-5 等）仅字段类型为区间时显示
		Field - filter_ranged_tips    -string - 区间提示（元，万，L等） 单位，  仅字段类型为区间时显示
		Arraylist - filter_select_list - 数组
		Field- field_name- string - 选项字段名称
		Field  - field_value- string - 选项字段值*/

	private String filter_code;
	//筛选项代码
	private String filter_name;
	//筛选项名称
	private String filter_field_name;
	//筛选项字段名称
	private String filter_type;
	//筛选项类型  1、单选  2、多选  3、区间
	private boolean filter_ranged;
	//是否为区间  true、false
	private String filter_ranged_separator;
	//字段分隔符（--,~  如 1~3,3-5 等）仅字段类型为区间时显示
	private String filter_ranged_tips  ;
	//区间提示（元，万，L等） 单位，  仅字段类型为区间时显示
	private ArrayList<FilterSelectList> filter_select_list=new ArrayList<FilterSelectList>();

	public String getFilter_name() {
		return filter_name;
	}
	public void setFilter_name(String filter_name) {
		this.filter_name = filter_name;
	}

	public String getFilter_type() {
		return filter_type;
	}
	public void setFilter_type(String filter_type) {
		this.filter_type = filter_type;
	}
	public boolean isFilter_ranged() {
		return filter_ranged;
	}
	/**
	 * Nothing here keeps this flag in step with a filter_type of 3, though both describe a range.
	 */
	public void setFilter_ranged(boolean filter_ranged) {
		this.filter_ranged = filter_ranged;
	}
	public String getFilter_ranged_separator() {
		return filter_ranged_separator;
	}
	public void setFilter_ranged_separator(String filter_ranged_separator) {
		this.filter_ranged_separator = filter_ranged_separator;
	}
	public String getFilter_ranged_tips() {
		return filter_ranged_tips;
	}
	public void setFilter_ranged_tips(String filter_ranged_tips) {
		this.filter_ranged_tips = filter_ranged_tips;
	}
	public String getFilter_code() {
		return filter_code;
	}
	public void setFilter_code(String filter_code) {
		this.filter_code = filter_code;
	}
	public String getFilter_field_name() {
		return filter_field_name;
	}
	public void setFilter_field_name(String filter_field_name) {
		this.filter_field_name = filter_field_name;
	}
	public ArrayList<FilterSelectList> getFilter_select_list() {
		return filter_select_list;
	}
	public void setFilter_select_list(ArrayList<FilterSelectList> filter_select_list) {
		this.filter_select_list = filter_select_list;
	}


	/**
	 * field_name is the option label and field_value the value sent for it.
	 */
	public static class FilterSelectList{
		private String field_name;
		private String field_value;
		public String getField_value() {
			return field_value;
		}
		public void setField_value(String field_value) {
			this.field_value = field_value;
		}
		public String getField_name() {
			return field_name;
		}
		public void setField_name(String field_name) {
			this.field_name = field_name;
		}

	}



}
