/*
 * Holds a news list response: column categories and a list of VideoListBean items. The category
 * accessors read and write the column field, so with default Gson settings the JSON key is column.
 */
package com.privetor.data.infomation;

import com.privetor.data.topic.VideoListBean;

import java.util.List;

/**
 * 资讯列表数据类
 */

public class InformationInfo {

    private List<CategoryInfo> column;
    private List<VideoListBean> info;

    public List<CategoryInfo> getCategory() {
        return column;
    }

    public List<VideoListBean> getInfo() {
        return info;
    }

    public void setCategory(List<CategoryInfo> set) {
        column = set;
    }

    public void setInfo(List<VideoListBean> set) {
        info = set;
    }

}
