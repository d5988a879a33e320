/*
 * Holds one series search result that Gson fills from the keys low_price_link, model_link, name,
 * pic, price_range and sub_title into camelCase fields; each accessor reads or writes its field
 * unchanged.
 */
package com.privetor.data.newcar;

import com.google.gson.annotations.SerializedName;

public class SearchNewCarSeriesInfo {
    @SerializedName("low_price_link")
    private String lowPriceLink;
    @SerializedName("model_link")
    private String modelLink;
    @SerializedName("name")
    private String name;
    @SerializedName("pic")
    private String pic;
    /**
     * price_range is kept as one text value, so no lower or upper bound is parsed out of it here.
     */
    @SerializedName("price_range")
    private String priceRange;
    @SerializedName("sub_title")
    private String subTitle;

    public String getLowPriceLink() {
        return lowPriceLink;
    }

    public void setLowPriceLink(String lowPriceLink) {
        this.lowPriceLink = lowPriceLink;
    }

    public String getModelLink() {
        return modelLink;
    }

    public void setModelLink(String modelLink) {
        this.modelLink = modelLink;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getPriceRange() {
        return priceRange;
    }

    public void setPriceRange(String priceRange) {
        this.priceRange = priceRange;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }
}
