/*
 * Holds one car listing as strings and ints that setters fill and getters read back, plus a few
 * derived checks for video, the optimized-car image and phone normalization. Identity rests only
 * on carID_: equals and hashCode both use it, so two listings with the same ID count as the same
 * in hash sets and in contains or indexOf, whatever their other fields hold. The class is
 * Serializable and Cloneable, so a listing can be written out whole or copied shallowly through
 * clone.
 */
package com.privetor.data;

import android.text.TextUtils;

import com.privetor.util.AppUtils;

import java.io.Serializable;

public class CarInfo implements Serializable, Cloneable {
    /**
     * Fixed so that serialized instances still deserialize after compatible field changes;
     * changing this value makes previously written data fail with InvalidClassException.
     */
    private static final long serialVersionUID = -598906714772323560L;
    public boolean stick;
    /**
     * 该汽车详细的url
     */
    private String carDetailURL_;
    private String picURL_; // 图片地址
    private String booking_buy_car_image_url; // 优选车 图片地址
    private String title_; // 车的标题
    private String miles_; // 公里数
    private String registerDate_; // 上牌日期
    private String carPrice_; // 实价

    private String evalPrice_; // 评估价
    private String updateTime_; // 更新时间
    private String carSource_;
    private String carSeriesID_;
    private String carModelID_;
    private String carID_; // 车的唯一id
    private String carCity_;
    private String carBrandID_;
    private String booking_buy_car_url; // 优选车 车辆详情跳转链接
    private String tel_;
    private String comments;// 标签
    private String has_video;//是否有效视频
    private String vpr_;
    private String source_name;
    private String city_name;
    private int qa;//质检报告
    private int inspected;//是否提供评估报告

    private int need_login;
    private String url;
    private String tag; //标签文字
    private String tagColor; //标签颜色



    private String carStatus_; // 车 状态

    private String optimum_img; //优选车url
    private int sellerType_;

    public int getQa(){return this.qa;}
    public void setQa(int qa){this.qa=qa;}

    public int getInspected() {
        return inspected;
    }

    public void setInspected(int inspected) {
        this.inspected = inspected;
    }

    public int getNeed_login() {
        return need_login;
    }

    public void setNeed_login(int need_login) {
        this.need_login = need_login;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTagColor() {
        return tagColor;
    }

    public void setTagColor(String tagColor) {
        this.tagColor = tagColor;
    }

    /**
     * Two listings are equal only when the other one's carID is non-null and equals this carID_,
     * and no other field is compared. A null ID makes equals return false for any argument,
     * including this same object. Keep this in step with hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof CarInfo) {
            String carId = ((CarInfo) o).getCarID();
            if (carId != null && carId.equals(carID_)) {
                return true;
            }
        }
        return false;
    }

    public String getBooking_buy_car_image_url() {
        return booking_buy_car_image_url;
    }

    public void setBooking_buy_car_image_url(String booking_buy_car_image_url) {
        this.booking_buy_car_image_url = booking_buy_car_image_url;
    }

    public String getBooking_buy_car_url() {
        return booking_buy_car_url;
    }

    public void setBooking_buy_car_url(String booking_buy_car_url) {
        this.booking_buy_car_url = booking_buy_car_url;
    }

    public String getCarBrandID() {
        return carBrandID_;
    }

    public void setCarBrandID(String carBrandID) {
        carBrandID_ = carBrandID;
    }

    public String getCarCity() {
        return carCity_;
    }

    public void setCarCity(String carCity) {
        carCity_ = carCity;
    }

    public String getCarDetailURL() {
        return carDetailURL_;
    }

    public void setCarDetailURL(String carDetailURL) {
        carDetailURL_ = carDetailURL;
    }

    public String getCarID() {
        return carID_;
    }

    public void setCarID(String carID) {
        carID_ = carID;
    }

    public String getCarModelID() {
        return carModelID_;
    }

    public void setCarModelID(String carModelID) {
        carModelID_ = carModelID;
    }

    public String getCarPrice() {
        return carPrice_;
    }

    public void setCarPrice(String carPrice) {
        carPrice_ = carPrice;
    }

    public String getCarSeriesID() {
        return carSeriesID_;
    }

    public void setCarSeriesID(String carSeriesID) {
        carSeriesID_ = carSeriesID;
    }

    public String getCarSource_() {
        return carSource_;
    }

    public void setCarSource(String carSource) {
        carSource_ = carSource;
    }

    public String getCarStatus() {
        return carStatus_;
    }

    public void setCarStatus(String carStatus) {
        carStatus_ = carStatus;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getEvalPrice() {
        return evalPrice_;
    }

    public void setEvalPrice(String evalPrice) {
        evalPrice_ = evalPrice;
    }

    public int getSellerType() {
        return sellerType_;
    }

    public void setSellerType(int sellerType) {
        sellerType_ = sellerType;
    }

    public String getSource_name() {
        return source_name;
    }

    public void setSource_name(String source_name) {
        this.source_name = source_name;
    }

    public String getVpr() {
        return vpr_;
    }

    public void setVpr(String vpr) {
        vpr_ = vpr;
    }

    public String getMiles() {
        return miles_;
    }

    public void setMiles(String miles) {
        miles_ = miles;
    }

    public String getOptimum_img() {
        return optimum_img;
    }

    public void setOptimum_img(String optimum_img) {
        this.optimum_img = optimum_img;
    }

    public String getPicURL() {
        return picURL_;
    }

    public void setPicURL(String picURL) {
        picURL_ = picURL;
    }

    public String getRegisterDate() {
        return registerDate_;
    }

    public void setRegisterDate(String registerDate) {
        registerDate_ = registerDate;
    }

    public String getTel() {
        return tel_;
    }

    /**
     * Stores the number that AppUtils.extractPhone pulls out of the argument. When that returns
     * null, the raw argument is stored instead, so getTel returns either the extracted form or the
     * input unchanged. The parameter shadows the field, hence the explicit this.
     */
    public void setTel(String tel_) {
        this.tel_ = AppUtils.extractPhone(tel_);
        if (this.tel_ == null) {
            this.tel_ = tel_;
        }
    }

    public String getTitle() {
        return title_;
    }

    public void setTitle(String title) {
        title_ = title;
    }

    public String getUpdateTime() {
        return updateTime_;
    }

    public void setUpdateTime(String updateTime) {
        updateTime_ = updateTime;
    }

    /**
     * Only the exact string "1" counts as having video; null, empty or any other text such as
     * "true" gives false. Calling equals on the literal avoids a NullPointerException when
     * has_video was never set.
     */
    public boolean hasVideo() {
        return "1".equals(has_video);
    }

    public void setHas_video(String has_video) {
        this.has_video = has_video;
    }

    /**
     * Mirrors equals by hashing carID_ alone, with 0 for a null ID, so equal listings land in the
     * same hash bucket.
     */
    @Override
    public int hashCode() {
        return carID_ != null ? carID_.hashCode() : 0;
    }

    /**
     * True when optimum_img holds at least one character; TextUtils.isEmpty treats both null and
     * "" as empty.
     */
    public boolean isOptimizationCars() {
        return  !TextUtils.isEmpty(optimum_img);
    }

    /**
     * Shallow copy through Object.clone. Every field is a primitive or an immutable String, so the
     * copy shares string references, but calling a setter on one instance does not change the
     * other.
     */
    @Override
    public CarInfo clone() {
        try {
            CarInfo cloneI = (CarInfo) super.clone();
            return cloneI;
        } catch (CloneNotSupportedException e) {
        }
        // Reached only if super.clone throws. The caller then gets a blank listing, with every
        // field null, zero or false, instead of a checked exception.
        return new CarInfo();
    }
}
