/*
 * Holds the parsed detail of one new-car listing: price and trend text, model and status fields,
 * contact and publish details, and three nested beans for car attributes, share text and pictures.
 * Fields without @SerializedName rely on Gson's default of matching a JSON key to the exact field
 * name, which is why they keep snake_case names; renaming one makes Gson ignore its key and leave
 * the field unset. The recommendation lists reuse NewCarSaleItem.ListInfo, so each recommended
 * entry has the same shape as a row of the sale list. No accessor validates or computes anything;
 * each reads or writes one field.
 */
package com.privetor.data.newcar;

import com.privetor.data.CarBaseInfo;
import com.ralrevel.toc.data.new_car.NewCarComplain;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NewCarDetailInfo {
    /**
     * Null when the "car_info" key is absent, so callers of getCar_info must check it before
     * reading the nested colours or locations.
     */
    private CarInfoBean car_info;
    /**
     * car_price and price come from separate keys and are held as text, not numbers; nothing here
     * derives one from the other or formats them.
     */
    private String car_price;
    private String price;
    private String trend;
    private ShareInfoBean share_info;
    private PicUrlsBean pic_urls;
    private String model_id;
    private String model_name;
    private String status;
    private String contact_mobile;
    private String publish_time;
    private String notice_msg;
    /**
     * Named balance here, while NewCarSaleItem.ListInfo maps the same JSON key "balance" onto a
     * field called reducePrice; code that moves values between the two must match them by key, not
     * by field name.
     */
    private String balance;
    private String highlight_config;
    /**
     * Primitive, so a missing "show_install" key leaves it false rather than null.
     */
    private boolean show_install;
    private String desc;
    /**
     * From here on each annotation binds a JSON key to a camelCase field; the annotated key, not
     * the field name, is what must match the response.
     */
    @SerializedName("video_info")
    private List<CarBaseInfo.VideoInfo> videoInfo;
    /**
     * The key is "typical_complain" while the field and its accessors say newCarComplain, so trace
     * it by the key when following the response.
     */
    @SerializedName("typical_complain")
    private List<NewCarComplain> newCarComplain;
    @SerializedName("series_complain_url")
    private String seriesComplainUrl;
    @SerializedName("series_name")
    private String seriesName;
    @SerializedName("series_url")
    private String seriesUrl;

    /**
     * Reuses NewCarSaleItem.ListInfo, whose own annotations decide the keys inside each element;
     * for example an element's "balance" value lands in getReducePrice.
     */
    private List<NewCarSaleItem.ListInfo> recommend_series;
    private List<NewCarSaleItem.ListInfo> recommend_price;

    public String getSeriesName() {
        return seriesName;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    public String getSeriesUrl() {
        return seriesUrl;
    }

    public void setSeriesUrl(String seriesUrl) {
        this.seriesUrl = seriesUrl;
    }

    public String getSeriesComplainUrl() {
        return seriesComplainUrl;
    }

    public void setSeriesComplainUrl(String seriesComplainUrl) {
        this.seriesComplainUrl = seriesComplainUrl;
    }

    public List<NewCarComplain> getNewCarComplain() {
        return newCarComplain;
    }

    public void setNewCarComplain(List<NewCarComplain> newCarComplain) {
        this.newCarComplain = newCarComplain;
    }

    public List<CarBaseInfo.VideoInfo> getVideoInfo() {
        return videoInfo;
    }

    public void setVideoInfo(List<CarBaseInfo.VideoInfo> videoInfo) {
        this.videoInfo = videoInfo;
    }

    public boolean isShow_install() {
        return show_install;
    }

    public void setShow_install(boolean show_install) {
        this.show_install = show_install;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    public CarInfoBean getCar_info() {
        return car_info;
    }

    public void setCar_info(CarInfoBean car_info) {
        this.car_info = car_info;
    }

    public String getCar_price() {
        return car_price;
    }

    public void setCar_price(String car_price) {
        this.car_price = car_price;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTrend() {
        return trend;
    }

    public void setTrend(String trend) {
        this.trend = trend;
    }

    public ShareInfoBean getShare_info() {
        return share_info;
    }

    public void setShare_info(ShareInfoBean share_info) {
        this.share_info = share_info;
    }

    public PicUrlsBean getPic_urls() {
        return pic_urls;
    }

    public void setPic_urls(PicUrlsBean pic_urls) {
        this.pic_urls = pic_urls;
    }

    public String getModel_id() {
        return model_id;
    }

    public void setModel_id(String model_id) {
        this.model_id = model_id;
    }

    public String getModel_name() {
        return model_name;
    }

    public void setModel_name(String model_name) {
        this.model_name = model_name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getContact_mobile() {
        return contact_mobile;
    }

    public void setContact_mobile(String contact_mobile) {
        this.contact_mobile = contact_mobile;
    }

    public String getPublish_time() {
        return publish_time;
    }

    public void setPublish_time(String publish_time) {
        this.publish_time = publish_time;
    }

    public String getNotice_msg() {
        return notice_msg;
    }

    public void setNotice_msg(String notice_msg) {
        this.notice_msg = notice_msg;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getHighlight_config() {
        return highlight_config;
    }

    public void setHighlight_config(String highlight_config) {
        this.highlight_config = highlight_config;
    }

    public List<NewCarSaleItem.ListInfo> getRecommend_series() {
        return recommend_series;
    }

    public void setRecommend_series(List<NewCarSaleItem.ListInfo> recommend_series) {
        this.recommend_series = recommend_series;
    }

    public List<NewCarSaleItem.ListInfo> getRecommend_price() {
        return recommend_price;
    }

    public void setRecommend_price(List<NewCarSaleItem.ListInfo> recommend_price) {
        this.recommend_price = recommend_price;
    }

    /**
     * Car attributes, all Strings whose JSON keys equal the field names; delivery_day is held as
     * text, not as an int.
     */
    public static class CarInfoBean {
        private String stock_type;
        private String sale_locations;
        private String location;
        private String delivery_day;
        private String general_color;
        private String interior_color;

        public String getStock_type() {
            return stock_type;
        }

        public void setStock_type(String stock_type) {
            this.stock_type = stock_type;
        }

        public String getSale_locations() {
            return sale_locations;
        }

        public void setSale_locations(String sale_locations) {
            this.sale_locations = sale_locations;
        }

        public String getLocation() {
            return location;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public String getDelivery_day() {
            return delivery_day;
        }

        public void setDelivery_day(String delivery_day) {
            this.delivery_day = delivery_day;
        }

        public String getGeneral_color() {
            return general_color;
        }

        public void setGeneral_color(String general_color) {
            this.general_color = general_color;
        }

        public String getInterior_color() {
            return interior_color;
        }

        public void setInterior_color(String interior_color) {
            this.interior_color = interior_color;
        }
    }

    /**
     * Share content whose title, sub_title, car_pic and url are stored as given; nothing here
     * builds or checks the url.
     */
    public static class ShareInfoBean {
        private String title;
        private String sub_title;
        private String car_pic;
        private String url;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSub_title() {
            return sub_title;
        }

        public void setSub_title(String sub_title) {
            this.sub_title = sub_title;
        }

        public String getCar_pic() {
            return car_pic;
        }

        public void setCar_pic(String car_pic) {
            this.car_pic = car_pic;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * A message string plus a list of picture strings under "list"; getList returns the stored
     * reference, so edits through it change this object.
     */
    public static class PicUrlsBean {
        private String msg;
        private List<String> list;

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public List<String> getList() {
            return list;
        }

        public void setList(List<String> list) {
            this.list = list;
        }
    }
}
