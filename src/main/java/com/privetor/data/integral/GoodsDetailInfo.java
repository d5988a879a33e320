/*
 * Holds the detail of one mall gift with public fields and bean accessors. Only status is numeric,
 * while cost and user_total_score are strings. Deciding whether the user can afford the gift
 * therefore means parsing both: for example, cost "500" against user_total_score "1200" leaves
 * 700.
 */
package com.privetor.data.integral;

/**
 * A gift of the points mall: picture, name, cost, description, type, status (1 can exchange, 2 sold out, 3 limit reached) and the user's points.
 */
public class GoodsDetailInfo {
    public String id;
    public String name;
    /**
     * Address of the large picture, unlike small_pic in PointShopInfo's list items.
     */
    public String big_pic;
    public String cost;
    public String desc;
    public String type;
    public int status;
    /**
     * The user's points total comes with the gift, so one detail answer carries both sides of the
     * cost check.
     */
    public String user_total_score;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBig_pic() {
        return big_pic;
    }

    public void setBig_pic(String big_pic) {
        this.big_pic = big_pic;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getUser_total_score() {
        return user_total_score;
    }

    public void setUser_total_score(String user_total_score) {
        this.user_total_score = user_total_score;
    }
}
