/*
 * Groups a list of ModelInfo entries with a map from string keys to string lists, as one
 * serializable object.
 */
package com.caltevio.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModelListInfo implements Serializable{
	private static final long serialVersionUID = -4400550173259265780L;
	private Map<String, List<String>> gearMap ;
	private List<ModelInfo> modelInfos ;
	
	/**
	 * Both collections are created up front, so the getters return non-null values unless a setter
	 * later passes null.
	 */
	public ModelListInfo() {
		gearMap = new HashMap<String, List<String>>();
		modelInfos = new ArrayList<ModelInfo>();
	}
	
	public Map<String, List<String>> getGearMap() {
		return gearMap;
	}

	public void setGearMap(Map<String, List<String>> gearMap) {
		this.gearMap = gearMap;
	}

	public List<ModelInfo> getModelInfos() {
		return modelInfos;
	}

	public void setModelInfos(List<ModelInfo> modelInfos) {
		this.modelInfos = modelInfos;
	}
	
}
