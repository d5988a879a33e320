/*
 * Describes a coupon bundle offered for purchase: a description text plus a list of ListInfo
 * entries. Each entry is one coupon package with its position, count, name, title, price and
 * package id. Gson maps each field from the JSON key in its @SerializedName, which lets
 * couponPkgId and couponInfo use camelCase while the payload uses snake_case. Both types implement
 * Serializable, and ListInfo can be cloned so a caller can change a copy without touching the
 * parsed list.
 */
package com.privetor.data.pay;

import com.privetor.data.MyCouponBean;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class BuyCouponInfo implements Serializable {

    /**
     * desc : 订阅折扣券12张，在订阅时生效（购买成功后等待完善车辆信息后自动生效）
     * list : [{"position":2,"count":"2","name":"vip20","title":"20元询价折扣券","price":"20","coupon_pkg_id":"VIP20-TS","coupon_info":null},
     * {"position":3,"count":"3","name":"vip15","title":"15元询价折扣券","price":"40","coupon_pkg_id":"VIP15-TS","coupon_info":null},
     * {"position":4,"count":"4","name":"vip10","title":"10元询价折扣券","price":"120","coupon_pkg_id":"VIP10-TS","coupon_info":null},
     * {"position":5,"count":"2","name":"vip5","title":"5元询价折扣券","price":"70","coupon_pkg_id":"VIP5-TS","coupon_info":null},
     * {"position":1,"count":"1","name":"vip25","title":"25元询价折扣券","price":"7","coupon_pkg_id":"VIP25-TS","coupon_info":null}]
     */

    @SerializedName("desc")
    private String desc;
    /**
     * Keeps the payload's order; the sample above puts position 1 last, and nothing here sorts by
     * position.
     */
    @SerializedName("list")
    private List<ListInfo> list;

    public String getDesc() {
        return desc;
    }

    public List<ListInfo> getList() {
        return list;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setList(List<ListInfo> list) {
        this.list = list;
    }

    /**
     * One coupon package offered in the bundle, positioned by its position field rather than by
     * its index in the list.
     */
    public static class ListInfo implements Serializable, Cloneable{
        /**
         * position : 2
         * count : 2
         * name : vip20
         * title : 20元询价折扣券
         * price : 20
         * coupon_pkg_id : VIP20-TS
         * coupon_info : null
         */

        @SerializedName("position")
        private int position;
        /**
         * Count and price arrive as strings in the sample ("2", "20"), so callers must parse them
         * before summing or multiplying.
         */
        @SerializedName("count")
        private String count;
        @SerializedName("name")
        private String name;
        @SerializedName("title")
        private String title;
        @SerializedName("price")
        private String price;
        @SerializedName("coupon_pkg_id")
        private String couponPkgId;
        /**
         * Null in every sampled entry, so callers must handle a missing coupon.
         */
        @SerializedName("coupon_info")
        private MyCouponBean couponInfo;

        public String getCount() {
            return count;
        }

        public MyCouponBean getCouponInfo() {
            return couponInfo;
        }

        public String getCouponPkgId() {
            return couponPkgId;
        }

        public String getName() {
            return name;
        }

        public int getPosition() {
            return position;
        }

        public String getPrice() {
            return price;
        }

        public String getTitle() {
            return title;
        }

        public void setCount(String count) {
            this.count = count;
        }

        public void setCouponInfo(MyCouponBean couponInfo) {
            this.couponInfo = couponInfo;
        }

        public void setCouponPkgId(String couponPkgId) {
            this.couponPkgId = couponPkgId;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public void setTitle(String title) {
            this.title = title;
        }



        /**
         * Makes a shallow copy through Object.clone. Primitive and String fields are copied, but
         * couponInfo refers to the same MyCouponBean object in the original and the copy, so
         * changing that object through one shows through the other.
         */
        @Override
        public ListInfo clone() {
            ListInfo o = null;
            try {
                o = (ListInfo) super.clone();
            } catch (CloneNotSupportedException e) {
                // Because the class implements Cloneable, super.clone does not throw here; if it
                // did, the result would be a new ListInfo with every field at its default rather
                // than a copy.
                o=new ListInfo();
            }
            return o;
        }
    }
}
