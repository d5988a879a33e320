/*
 * Holds one filter's option list, type and title, plus the current selection kept as separate name
 * and value strings.
 */
package com.privetor.data;

import java.util.List;

public class FilterItem
{
	private String type;
	private String title;

	/**
	 * Both start null and are set independently; nothing keeps them in step with each other or
	 * with list.
	 */
	private String selectedNames;
	private String selectedValues;
	private List<TwoInfo> list; 
	/**
	 * Defaults to 1. Only the four-argument constructor changes it and there is no setter, so the
	 * mode is fixed for each instance.
	 */
	private int selectedMode = 1;

	public FilterItem(List<TwoInfo> list, String type,String title)
	{
		this.list = list;
		this.type = type;
		this.title = title;
	}

	public List<TwoInfo> getList()
	{
		return list;
	}

	public int getSelectedMode()
	{
		return selectedMode;
	}

	public String getSelectedNames()
	{
		return selectedNames;
	}
	public String getSelectedValues()
	{
		return selectedValues;
	}

	public String getTitle()
	{
		return title;
	}

	public String getType()
	{
		return type;
	}

	public void setList(List<TwoInfo> list)
	{
		this.list = list;
	}

	

	
	public void setSelectedNames(String selectNames)
	{
		this.selectedNames = selectNames;
	}
	public void setSelectedValues(String selectedValues)
	{
		this.selectedValues = selectedValues;
	}

	public FilterItem(int mode,List<TwoInfo> list, String type,String title)
	{
		this.selectedMode = mode;
		this.list = list;
		this.type = type;
		this.title = title;
	}
	
}
