/*
 * Holds a category list and a topic list, with plain access only.
 */
package com.caltevio.data.infomation;

import com.caltevio.data.topic.TopicListBean;

import java.util.List;

public class InformationInfo {

    private List<CategoryInfo> column;
    private List<TopicListBean> info;

    /**
     * Named category but reads the field column, so field-based and getter-based access see
     * different names.
     */
    public List<CategoryInfo> getCategory() {
        return column;
    }

    public void setCategory(List<CategoryInfo> column) {
        this.column = column;
    }

    public List<TopicListBean> getInfo() {
        return info;
    }

    public void setInfo(List<TopicListBean> info) {
        this.info = info;
    }
}
