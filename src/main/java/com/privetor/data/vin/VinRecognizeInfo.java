/*
 * Models the Gson-mapped result of a VIN recognition: the VIN, an accuracy message, boolean flags
 * named for manual verification and research, buttons to show with the result, and two lists of
 * candidate vehicle models. getBrandImg derives a brand image address from the first matched
 * model, and falls back to a fixed image when the list is empty. The nested ButtonInfo,
 * ModelListInfo with its NetPicInfo pictures, and Share describe list items and share data. Each
 * nested type declared here implements Serializable, so the whole result serializes together
 * provided HomeZhugeEvent in ButtonInfo does too.
 */
package com.privetor.data.vin;

import com.privetor.data.home.HomeZhugeEvent;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class VinRecognizeInfo implements Serializable {

    @SerializedName("accuracy_msg")
    private String accuracyMsg;
    /**
     * Null when detail_button is absent; no empty-list default is supplied, so code that iterates
     * it must check for null first.
     */
    @SerializedName("detail_button")
    private List<ButtonInfo> detailButton;
    /**
     * Primitive booleans here and below read as false when their key is absent, so a missing flag
     * cannot be told apart from an explicit false.
     */
    @SerializedName("manual")
    private boolean manual;
    @SerializedName("research")
    private boolean research;
    /**
     * Independent of showManualVerify; both are kept as given, and nothing relates visibility to
     * clickability.
     */
    @SerializedName("manual_verify_clickable")
    private boolean manualVerifyClickable;
    /**
     * Matched models in the order received; only entry 0 feeds getBrandImg, so reordering this
     * list changes the address it returns.
     */
    @SerializedName("model_list")
    private List<ModelListInfo> modelList;
    /**
     * Kept separate from modelList and never merged with it here. verifyModelCount and
     * verifyModelIds arrive as their own keys, and nothing in this class checks that they agree
     * with this list's size or contents.
     */
    @SerializedName("verify_model_list")
    private List<ModelListInfo> verifyModelList;
    @SerializedName("vin")
    private String vin;
    @SerializedName("show_manual_verify")
    private boolean showManualVerify;
    @SerializedName("verify_model_count")
    private int verifyModelCount;
    /**
     * Held as one String, not a list, so any splitting into separate ids happens outside this
     * class.
     */
    @SerializedName("verify_model_ids")
    private String verifyModelIds;
    /**
     * Has no annotation, so Gson maps it under the key share, its field name, unless a naming
     * policy is configured on the Gson instance.
     */
    private Share share;

    public String getAccuracyMsg() {
        return accuracyMsg;
    }

    /**
     * Returns the fixed fallback image when modelList is null or empty, which also keeps get(0)
     * from throwing IndexOutOfBoundsException. Otherwise it formats the first model's int brand id
     * into the %s slot of the brand image pattern. For brand id 12 the slot becomes the text 12,
     * and a model whose brand id was never set yields 0.
     */
    public String getBrandImg() {
        if (modelList == null || modelList.isEmpty())
            return "https://fezz.ralrevel.com/pics/h5/topic-detail/topic_logo@3x.png";
        return String.format("http://assets.ralrevel.com/theme/images/brand/large/b%s.jpg", modelList.get(0).getBrandId());
    }

    public List<ButtonInfo> getDetailButton() {
        return detailButton;
    }

    public List<ModelListInfo> getModelList() {
        // Returns the live list reference, so changes made through it alter this object and what
        // getBrandImg returns.
        return modelList;
    }

    public Share getShare() {
        return share;
    }

    public int getVerifyModelCount() {
        return verifyModelCount;
    }

    public String getVerifyModelIds() {
        return verifyModelIds;
    }

    public List<ModelListInfo> getVerifyModelList() {
        return verifyModelList;
    }

    public String getVin() {
        return vin;
    }

    public boolean isManual() {
        return manual;
    }

    public boolean isManualVerifyClickable() {
        return manualVerifyClickable;
    }

    public boolean isResearch() {
        return research;
    }

    public boolean isShowManualVerify() {
        return showManualVerify;
    }

    public void setAccuracyMsg(String accuracyMsg) {
        this.accuracyMsg = accuracyMsg;
    }

    public void setDetailButton(List<ButtonInfo> detailButton) {
        this.detailButton = detailButton;
    }

    public void setManual(boolean manual) {
        this.manual = manual;
    }

    public void setManualVerifyClickable(boolean manualVerifyClickable) {
        this.manualVerifyClickable = manualVerifyClickable;
    }

    public void setModelList(List<ModelListInfo> modelList) {
        // Stores the caller's list itself, so later edits to that list also change getBrandImg's
        // output.
        this.modelList = modelList;
    }

    public void setResearch(boolean research) {
        this.research = research;
    }

    public void setShare(Share share) {
        this.share = share;
    }

    public void setShowManualVerify(boolean showManualVerify) {
        this.showManualVerify = showManualVerify;
    }

    public void setVerifyModelCount(int verifyModelCount) {
        this.verifyModelCount = verifyModelCount;
    }

    public void setVerifyModelIds(String verifyModelIds) {
        this.verifyModelIds = verifyModelIds;
    }

    public void setVerifyModelList(List<ModelListInfo> verifyModelList) {
        this.verifyModelList = verifyModelList;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    /**
     * One button shown with the result: a title and subtitle, an icon, a link, a HomeZhugeEvent
     * object, an int clickable flag and a boxed needLogin. clickable defaults to 0 when its key is
     * absent.
     */
    public static class ButtonInfo implements Serializable {

        @SerializedName("clickable")
        private int clickable;
        @SerializedName("event")
        private HomeZhugeEvent event;
        @SerializedName("icon")
        private String icon;
        @SerializedName("link")
        private String link;
        @SerializedName("title")
        private String title;
        @SerializedName("sub_title")
        private String subTitle;

        /**
         * Boxed, so an absent need_login leaves null, distinct from false; unboxing it directly
         * would throw NullPointerException.
         */
        @SerializedName("need_login")
        private Boolean needLogin;

        public int getClickable() {
            return clickable;
        }

        public HomeZhugeEvent getEvent() {
            return event;
        }

        public String getIcon() {
            return icon;
        }

        public String getLink() {
            return link;
        }

        public Boolean getNeedLogin() {
            return needLogin;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public String getTitle() {
            return title;
        }

        public void setClickable(int clickable) {
            this.clickable = clickable;
        }

        public void setEvent(HomeZhugeEvent event) {
            this.event = event;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public void setNeedLogin(Boolean needLogin) {
            this.needLogin = needLogin;
        }

        public void setSubTitle(String subTitle) {
            this.subTitle = subTitle;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * Describes one candidate vehicle model: brand, series and model ids and names, technical
     * specs, year bounds, price, pictures and sale status. Year bounds and market date are kept as
     * Strings exactly as sent. Ids, accuracy and model year are ints and the price is a double, so
     * missing numeric keys read as 0 or 0.0.
     */
    public static class ModelListInfo implements Serializable {

        /**
         * Stored as sent; this class neither sorts modelList by it nor range-checks it.
         */
        @SerializedName("accuracy")
        private int accuracy;
        @SerializedName("brand_id")
        private int brandId;
        @SerializedName("brand_name")
        private String brandName;
        @SerializedName("car_struct")
        private String carStruct;
        @SerializedName("color")
        private String color;
        @SerializedName("discharge_standard")
        private String dischargeStandard;
        @SerializedName("engine")
        private String engine;
        @SerializedName("fuel_type")
        private String fuelType;
        @SerializedName("gear_name")
        private String gearName;
        @SerializedName("gear_type")
        private String gearType;
        @SerializedName("level")
        private String level;
        /**
         * These year bounds are Strings here, while VinResultInfo keeps the same bounds as ints,
         * so copying between them needs a parse.
         */
        @SerializedName("max_make_year")
        private String maxMakeYear;
        @SerializedName("max_reg_year")
        private String maxRegYear;
        @SerializedName("min_make_year")
        private String minMakeYear;
        @SerializedName("min_reg_year")
        private String minRegYear;
        @SerializedName("model_id")
        private int modelId;
        @SerializedName("model_liter")
        private String modelLiter;
        @SerializedName("model_name")
        private String modelName;
        @SerializedName("pic")
        private String pic;
        @SerializedName("model_year")
        private int modelYear;
        /**
         * This is a double, while VinResultInfo holds its price as a float, so moving a price from
         * here to there narrows precision.
         */
        @SerializedName("model_price")
        private double modelPrice;
        @SerializedName("net_pic")
        private List<NetPicInfo> netPic;
        @SerializedName("series_group_name")
        private String seriesGroupName;
        @SerializedName("series_id")
        private int seriesId;
        @SerializedName("series_name")
        private String seriesName;
        /**
         * The JSON key share_series_sign differs from the field name, so searching payloads for
         * seriesSign finds nothing.
         */
        @SerializedName("share_series_sign")
        private String seriesSign;
        @SerializedName("stop_make_year")
        private String stopMakeYear;
        @SerializedName("market_date")
        private String marketDate;
        /**
         * Initialised to 1, and an absent is_stop_sell leaves it at 1. Gson builds this class
         * through its implicit no-arg constructor, which runs the initializer, and an explicit 0
         * in the JSON overwrites it.
         */
        @SerializedName("is_stop_sell")
        private int isStopSell = 1;
        @SerializedName("model_sign")
        private String modelSign;

        public int getAccuracy() {
            return accuracy;
        }

        /**
         * Source of the id that getBrandImg formats into its image address.
         */
        public int getBrandId() {
            return brandId;
        }

        public String getBrandName() {
            return brandName;
        }

        public String getCarStruct() {
            return carStruct;
        }

        public String getColor() {
            return color;
        }

        public String getDischargeStandard() {
            return dischargeStandard;
        }

        public String getEngine() {
            return engine;
        }

        public String getFuelType() {
            return fuelType;
        }

        public String getGearName() {
            return gearName;
        }

        public String getGearType() {
            return gearType;
        }

        public int getIsStopSell() {
            return isStopSell;
        }

        public String getLevel() {
            return level;
        }

        public String getMarketDate() {
            return marketDate;
        }

        public String getMaxMakeYear() {
            return maxMakeYear;
        }

        public String getMaxRegYear() {
            return maxRegYear;
        }

        public String getMinMakeYear() {
            return minMakeYear;
        }

        public String getMinRegYear() {
            return minRegYear;
        }

        public int getModelId() {
            return modelId;
        }

        public String getModelLiter() {
            return modelLiter;
        }

        public String getModelName() {
            return modelName;
        }

        public double getModelPrice() {
            return modelPrice;
        }

        public String getModelSign() {
            return modelSign;
        }

        public int getModelYear() {
            return modelYear;
        }

        public List<NetPicInfo> getNetPic() {
            return netPic;
        }

        public String getPic() {
            return pic;
        }

        public String getSeriesGroupName() {
            return seriesGroupName;
        }

        public int getSeriesId() {
            return seriesId;
        }

        public String getSeriesName() {
            return seriesName;
        }

        public String getSeriesSign() {
            return seriesSign;
        }

        public String getStopMakeYear() {
            return stopMakeYear;
        }

        public void setAccuracy(int accuracy) {
            this.accuracy = accuracy;
        }

        public void setBrandId(int brandId) {
            this.brandId = brandId;
        }

        public void setBrandName(String brandName) {
            this.brandName = brandName;
        }

        public void setCarStruct(String carStruct) {
            this.carStruct = carStruct;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public void setDischargeStandard(String dischargeStandard) {
            this.dischargeStandard = dischargeStandard;
        }

        public void setEngine(String engine) {
            this.engine = engine;
        }

        public void setFuelType(String fuelType) {
            this.fuelType = fuelType;
        }

        public void setGearName(String gearName) {
            this.gearName = gearName;
        }

        public void setGearType(String gearType) {
            this.gearType = gearType;
        }

        /**
         * The parameter keeps the JSON spelling and simply replaces isStopSell, including its
         * default of 1.
         */
        public void setIsStopSell(int is_stop_sell) {
            this.isStopSell = is_stop_sell;
        }

        public void setLevel(String level) {
            this.level = level;
        }

        public void setMarketDate(String marketDate) {
            this.marketDate = marketDate;
        }

        public void setMaxMakeYear(String maxMakeYear) {
            this.maxMakeYear = maxMakeYear;
        }

        public void setMaxRegYear(String maxRegYear) {
            this.maxRegYear = maxRegYear;
        }

        public void setMinMakeYear(String minMakeYear) {
            this.minMakeYear = minMakeYear;
        }

        public void setMinRegYear(String minRegYear) {
            this.minRegYear = minRegYear;
        }

        public void setModelId(int modelId) {
            this.modelId = modelId;
        }

        public void setModelLiter(String modelLiter) {
            this.modelLiter = modelLiter;
        }

        public void setModelName(String modelName) {
            this.modelName = modelName;
        }

        public void setModelPrice(double modelPrice) {
            this.modelPrice = modelPrice;
        }

        public void setModelSign(String modelSign) {
            this.modelSign = modelSign;
        }

        public void setModelYear(int modelYear) {
            this.modelYear = modelYear;
        }

        public void setNetPic(List<NetPicInfo> netPic) {
            this.netPic = netPic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public void setSeriesGroupName(String seriesGroupName) {
            this.seriesGroupName = seriesGroupName;
        }

        public void setSeriesId(int seriesId) {
            this.seriesId = seriesId;
        }

        public void setSeriesName(String seriesName) {
            this.seriesName = seriesName;
        }

        public void setSeriesSign(String seriesSign) {
            this.seriesSign = seriesSign;
        }

        public void setStopMakeYear(String stopMakeYear) {
            this.stopMakeYear = stopMakeYear;
        }

        /**
         * One picture of the model: a title, an int type, a full-size url and a thumbnail url,
         * each stored as received, with no check that either url is present.
         */
        public static class NetPicInfo implements Serializable {

            @SerializedName("title")
            private String title;
            @SerializedName("type")
            private int type;
            @SerializedName("url")
            private String url;
            @SerializedName("url_thumb")
            private String urlThumb;

            public String getTitle() {
                return title;
            }

            public int getType() {
                return type;
            }

            public String getUrl() {
                return url;
            }

            public String getUrlThumb() {
                return urlThumb;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public void setType(int type) {
                this.type = type;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public void setUrlThumb(String urlThumb) {
                this.urlThumb = urlThumb;
            }
        }
    }

    /**
     * Share payload whose fields are assigned as received; none falls back to a default.
     */
    public static class Share implements Serializable {
        /**
         * url : 分享连接
         * content : 分享内容
         * title : 分享标题
         */

        @SerializedName("text")
        private String content;
        /**
         * title and url carry no annotation, so their JSON keys are the field names themselves,
         * while content above is read from and written to text.
         */
        private String title;
        private String url;

        /**
         * Returns the value parsed from the text key, not from a key named content.
         */
        public String getContent() {
            return content;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
