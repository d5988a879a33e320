/*
 * Plain holder for one filter entry: name, description, hint, current value, a custom flag, a
 * select size and the NewCarConfig options behind it. Everything is set through the constructor
 * and can be replaced later by setters. Nothing here checks selectSize against the number of
 * configs or validates value.
 */
package com.privetor.data.mycar;

import com.privetor.data.newcar.NewCarConfig;

import java.util.List;

public class NewCarFilter {

    private List<NewCarConfig> configs;

    private String name;
    private String desc;
    private boolean custom;
    private int selectSize;
    private String hint;
    private String value;

    /**
     * Stores every argument as given with no null checks; the parameter order puts value before
     * selectSize and configs last, unlike the field order, so positional calls must follow this
     * signature.
     */
    public NewCarFilter(String name, String desc, boolean custom, String hint, String value,int selectSize, List<NewCarConfig> configs) {
        this.name = name;
        this.desc = desc;
        this.custom = custom;
        this.hint = hint;
        this.value = value;
        this.selectSize=selectSize;
        this.configs = configs;
    }

    public List<NewCarConfig> getConfigs() {
        return configs;
    }

    public String getDesc() {
        return desc;
    }

    public String getHint() {
        return hint;
    }

    public String getName() {
        return name;
    }

    public int getSelectSize() {
        return selectSize;
    }

    public String getValue() {
        return value;
    }

    public boolean isCustom() {
        return custom;
    }

    public void setConfigs(List<NewCarConfig> configs) {
        this.configs = configs;
    }

    public void setCustom(boolean custom) {
        this.custom = custom;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelectSize(int selectSize) {
        this.selectSize = selectSize;
    }


    public void setValue(String value) {
        this.value = value;
    }
}
