/*
 * Describes a car service page: a list of top buttons and the user's car information. Behaviour
 * lives in TopBotton.onClick. It runs the zhuge_event tracking call, then either routes straight
 * to link, or, when need_login is "1", hands LoginHelper a callback whose isLogin builds the URL
 * with optional signing, phone and uid parameters before routing. CarInfoBean holds the car's
 * region, brand, series, model, registration and value data, and reads the loosely typed flag_eval
 * through getFlagEval and boundCar. Fields with @SerializedName take that JSON key, and the rest
 * are mapped by Gson under their own names.
 */
package com.privetor.data.service;

import android.content.Context;

import com.privetor.data.home.HomeZhugeEvent;
import com.privetor.util.AppUtils;
import com.ralrevel.toc.helper.LoginCallback;
import com.ralrevel.toc.helper.LoginHelper;
import com.ralrevel.toc.helper.CurrentUser;
import com.google.gson.JsonPrimitive;
import com.google.gson.annotations.SerializedName;

import app.route.Router;
import app.route.RouteExtKt;

import java.text.MessageFormat;
import java.util.List;

public class CarServiceInfo {
    /**
     * Mapped from the "top_button" key; car_info below keeps its Java name as the key.
     */
    @SerializedName("top_button")
    private List<TopBotton> topButton; //顶部功能按钮
    private CarInfoBean car_info; //车辆信息

    public CarInfoBean getCar_info() {
        return car_info;
    }

    public List<TopBotton> getTopButton() {
        return topButton;
    }

    public void setCar_info(CarInfoBean car_info) {
        this.car_info = car_info;
    }

    public void setTopButton(List<TopBotton> topButton) {
        this.topButton = topButton;
    }

    /**
     * Privacy text and its related link strings attached to a TopBotton; no logic reads it here.
     */
    public static class Privacy {

        private String content;
        private List<String> link;

        public String getContent() {
            return content;
        }

        public List<String> getLink() {
            return link;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setLink(List<String> link) {
            this.link = link;
        }
    }

    /**
     * One function button at the top of the page; onClick turns its fields into a navigation.
     */
    public static class TopBotton {
        /**
         * {
         * "title": "防骗必读",
         * "link": "http://www.baidu.com",
         * "need_login": "1" //是否需要登录，0，不要要登录，1，需要登录
         * <p>
         * }
         */
        @SerializedName("alias_name")
        private String aliasName;
        private String title; //标题
        private String icon; //图标
        private String link; //链接
        /**
         * A string, not a boolean: only the exact value "1" requires login, and null, "0" or any
         * other text opens link without it.
         */
        private String need_login; // "1":登录；"0"：不登录;
        /**
         * Read only on the login path; ignored when need_login is not "1".
         */
        private boolean need_uid; //是否登陆后传uid
        private boolean need_tel; //是否登陆后传手机号
        /**
         * Query-parameter name for the value sent under need_tel; if it is blank, nothing is
         * appended even when need_tel is true.
         */
        private String param_tel; //传递手机号的字段名称
        private String param_uid; //传递uid的字段名称
        private String tip; // 角标内容
        private Privacy privacy; //按钮隐私条款提示
        /**
         * Used on every click in onClick; its event name is also handed to LoginHelper.
         */
        private HomeZhugeEvent zhuge_event;// 诸葛埋点参数，命中相关按钮后触发



        public String getAliasName() {
            return aliasName;
        }

        public String getIcon() {
            return icon;
        }

        public String getLink() {
            return link;
        }

        public String getNeed_login() {
            return need_login;
        }

        public String getParam_tel() {
            return param_tel;
        }

        public String getParam_uid() {
            return param_uid;
        }

        public Privacy getPrivacy() {
            return privacy;
        }

        public String getTip() {
            return tip;
        }

        public String getTitle() {
            return title;
        }

        /**
         * Caps the title at six characters for display: null stays null, "ABCDEF" is returned
         * unchanged, and "ABCDEFGH" becomes "ABCDEF…". Length counts UTF-16 units from
         * String.length, so each common Chinese character counts as one.
         */
        public String getTramTitle(){
            if (title == null) return null;
            return title.length() <= 6 ? title : title.substring(0, 6) + "…";
        }


        public HomeZhugeEvent getZhuge_event() {
            return zhuge_event;
        }

        public boolean isNeed_tel() {
            return need_tel;
        }

        public boolean isNeed_uid() {
            return need_uid;
        }

        /**
         * Opens this button's destination through Router. Nothing happens when context is null or
         * link is blank. Otherwise the tracking call runs first, before any login handling, so it
         * happens even if the login callback never reaches isLogin.
         */
        public void onClick(Context context) {
            if (context == null) return;
            if (AppUtils.isBlank(link)) return;
            // Stays null when there is no zhuge_event, and is then passed to LoginHelper as null.
            String event=null;
            if (zhuge_event != null) {
                 event=zhuge_event.getEvent();
                zhuge_event.oneZhugeTrack();
            }
            //需要登录
            if ("1".equals(need_login)) {
                // All URL building happens inside isLogin, so the user id and name are read when
                // the callback runs, not at click time.
                LoginHelper.loginWithListener(context, new LoginCallback() {
                    @Override
                    public void isLogin() {
                        // Starts from link on each call and never writes to the field, so repeated
                        // clicks do not pile up parameters.
                        String url = link;
                        // Signing applies only when aliasName is exactly "fine_payment".
                        boolean fine_payment="fine_payment".equals(aliasName);
                        if (fine_payment){
                            // Picks the separator: "a/b" becomes "a/b?..." while "a/b?x=1" becomes
                            // "a/b?x=1&...". The same rule runs before each later parameter, so
                            // once one parameter is added, every later one gets "&".
                            url += url.contains("?") ? "&" : "?";
                            String userId = CurrentUser.getCommonId();
                            // Unix time in whole seconds. The same string feeds both the timesp
                            // parameter and the signature input, so the two must not be computed
                            // separately.
                            String timestamp = String.valueOf(System.currentTimeMillis()/1000);
                            // Appends user, userid, timesp and sign. sign is the lowercased
                            // AppUtils.md5 of four parts joined in order: the fixed value sent as
                            // user, the user id, the timestamp, and a second fixed string.
                            // Changing that order or the timestamp format changes the signature.
                            url+=MessageFormat.format("user={0}&userid={1}&timesp={2}&sign={3}","YOUR_PARTNER_USER",userId,timestamp,AppUtils.md5("YOUR_PARTNER_USER"+userId+timestamp+"YOUR_SIGN_SECRET").toLowerCase());
                        }

                        //传手机号
                        if (need_tel && !AppUtils.isBlank(param_tel)) {
                            url += url.contains("?") ? "&" : "?";
                            // The value sent is CurrentUser.getUserName(); with param_tel "m" on
                            // "a/b", the URL becomes "a/b?m=" followed by that name.
                            url += param_tel + "=" + CurrentUser.getUserName();
                        }
                        //传uid
                        if (need_uid && !AppUtils.isBlank(param_uid)) {
                            // Appended after the signature and phone parameters, so with all three
                            // enabled the order is signature, phone, then uid.
                            url += url.contains("?") ? "&" : "?";
                            url += param_uid + "=" + CurrentUser.getCommonId();
                        }

                        // The second argument is always true here, since this branch runs only
                        // when need_login is "1"; the title travels as the "old_title" extra.
                        RouteExtKt.goLoginChecked(Router.NavigatorInstance.with(context).url(url)
                                 .putExtra( "old_title", title), "1".equals(need_login));
                    }
                },event);
            } else {
                // Without login, link is opened unchanged and no signature, phone or uid is added
                // even if need_tel or need_uid are set; the second argument is always false here.
                RouteExtKt.goLoginChecked(Router.NavigatorInstance.with(context).url(link)
                        .putExtra( "old_title", title), "1".equals(need_login));
            }
        }

        public void setAliasName(String aliasName) {
            this.aliasName = aliasName;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public void setNeed_login(String need_login) {
            this.need_login = need_login;
        }

        public void setNeed_tel(boolean need_tel) {
            this.need_tel = need_tel;
        }

        public void setNeed_uid(boolean need_uid) {
            this.need_uid = need_uid;
        }

        public void setParam_tel(String param_tel) {
            this.param_tel = param_tel;
        }

        public void setParam_uid(String param_uid) {
            this.param_uid = param_uid;
        }

        public void setPrivacy(Privacy privacy) {
            this.privacy = privacy;
        }

        public void setTip(String tip) {
            this.tip = tip;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setZhuge_event(HomeZhugeEvent zhuge_event) {
            this.zhuge_event = zhuge_event;
        }
    }

    /**
     * The user's car as returned with the page. Most fields are display strings kept as given;
     * only flag_eval has conversion logic.
     */
    public static class CarInfoBean {
        /**
         * prov_id : 17
         * prov_Name : 天津
         * city_id : 6394
         * city_name : 滨海
         * brand_id : 22
         * brand_name : 丰田
         * series_id : 377
         * series_name : RAV4
         * model_id : 76683
         * model_name : 2013款 2.5L 自动四驱尊贵版
         * reg_date : 2015-06
         * mile : 4(万公里)
         * car_number : 车牌9
         * residual_value_list : [{"date":"503天后","price":"15(万)"},{"date":"1237天后","price":"24.17(万)"},{"date":"1972天后","price":"26.94(万)"},{"date":"2708天后","price":"30.81(万)"},{"date":"3433天后","price":"30.99(万)"},{"date":"4173天后","price":"32.56(万)"}]
         * residual_value_rank : 入行2年
         * flag_eval : 4
         */

        private int prov_id;
        private String prov_Name;
        /**
         * A String, while prov_id is an int, so the two ids need conversion before being compared
         * or combined.
         */
        private String city_id;
        private String city_name;
        private String brand_id;
        private String brand_name;
        private String series_id;
        private String series_name;
        /**
         * An int here, but ModelBean.model_id is a String, so matching a ModelBean to this car
         * needs a conversion.
         */
        private int model_id;
        private String model_name;
        private String vin;
        private String engine_no;
        private String reg_date;
        private String mile;
        private String car_number;
        private String residual_value_rank;
        /**
         * Kept as a raw JsonPrimitive because the value may be a boolean or a number; read it
         * through getFlagEval or boundCar rather than directly.
         */
        private JsonPrimitive flag_eval; //参数为布尔值是，则表示与车易估绑定状态
        private String pic_url;
        private String eval_price;  //车易估估值

        /**
         * An int status, separate from flag_illegal, which is the boolean that boundCar uses.
         */
        private int illegal_status; //违章查询开通状态
        private String illegal_query_list_link; // 违章查询列表链接
        private boolean flag_illegal; //违章查询服务是否开通
        private IllegalQueryInfo illegal_info; // 违章查询信息

        public List<ModelBean> getModels() {
            return models;
        }

        public void setModels(List<ModelBean> models) {
            this.models = models;
        }

        /**
         * Model choices for this car; null unless the payload supplies them.
         */
        private List<ModelBean> models;
        private List<ResidualValueBean> residual_value_list;
        /**
         * Year bounds kept as strings, so comparing them needs parsing first.
         */
        private String max_reg_year;
        private String min_reg_year;

        public String getBrand_id() {
            return brand_id;
        }

        public String getBrand_name() {
            return brand_name;
        }

        public String getCar_number() {
            return car_number;
        }

        public String getCity_id() {
            return city_id;
        }

        public String getCity_name() {
            return city_name;
        }

        public String getEngine_no() {
            return engine_no;
        }

        public String getEval_price() {
            return eval_price;
        }

        /**
         * Folds flag_eval into one int: missing gives 0, false gives 1, true gives 2, and a number
         * is returned as is, so the sampled 4 yields 4. A string primitive is parsed by Gson's
         * getAsInt, so "3" gives 3.
         */
        public int getFlagEval() {
            if (flag_eval == null) {
                return 0;
            } else {
                if (flag_eval.isBoolean()) {
                    return flag_eval.getAsBoolean() ? 2 : 1;
                }
                return flag_eval.getAsInt();
            }
        }

        public IllegalQueryInfo getIllegal_info() {
            return illegal_info;
        }

        public String getIllegal_query_list_link() {
            return illegal_query_list_link;
        }

        public int getIllegal_status() {
            return illegal_status;
        }

        public String getMax_reg_year() {
            return max_reg_year;
        }

        public String getMile() {
            return mile;
        }

        public String getMin_reg_year() {
            return min_reg_year;
        }

        public int getModel_id() {
            return model_id;
        }

        public String getModel_name() {
            return model_name;
        }

        public String getPic_url() {
            return pic_url;
        }

        public String getProv_Name() {
            return prov_Name;
        }

        public int getProv_id() {
            return prov_id;
        }

        public String getReg_date() {
            return reg_date;
        }

        public List<ResidualValueBean> getResidual_value_list() {
            return residual_value_list;
        }

        public String getResidual_value_rank() {
            return residual_value_rank;
        }

        public String getSeries_id() {
            return series_id;
        }

        public String getSeries_name() {
            return series_name;
        }

        public String getVin() {
            return vin;
        }

        public boolean isFlag_illegal() {
            return flag_illegal;
        }

        /**
         * True when flag_illegal is true, or when flag_eval shows a binding: true counts, false
         * does not, and a number counts only above 0. This differs from getFlagEval on false: with
         * flag_eval false and flag_illegal false, boundCar is false while getFlagEval returns 1.
         */
        public boolean boundCar() {
            return flag_illegal || (flag_eval == null ? false : flag_eval.isBoolean() ? flag_eval.getAsBoolean() : flag_eval.getAsInt() > 0);
        }

        public void setBrand_id(String brand_id) {
            this.brand_id = brand_id;
        }

        public void setBrand_name(String brand_name) {
            this.brand_name = brand_name;
        }

        public void setCar_number(String car_number) {
            this.car_number = car_number;
        }

        public void setCity_id(String city_id) {
            this.city_id = city_id;
        }

        public void setCity_name(String city_name) {
            this.city_name = city_name;
        }

        public void setEngine_no(String engine_no) {
            this.engine_no = engine_no;
        }

        public void setEval_price(String eval_price) {
            this.eval_price = eval_price;
        }

        public void setFlag_eval(JsonPrimitive flag_eval) {
            this.flag_eval = flag_eval;
        }

        public void setFlag_illegal(boolean flag_illegal) {
            this.flag_illegal = flag_illegal;
        }

        public void setIllegal_info(IllegalQueryInfo illegal_info) {
            this.illegal_info = illegal_info;
        }

        public void setIllegal_query_list_link(String illegal_query_list_link) {
            this.illegal_query_list_link = illegal_query_list_link;
        }

        public void setIllegal_status(int illegal_status) {
            this.illegal_status = illegal_status;
        }

        public void setMax_reg_year(String max_reg_year) {
            this.max_reg_year = max_reg_year;
        }

        public void setMile(String mile) {
            this.mile = mile;
        }

        public void setMin_reg_year(String min_reg_year) {
            this.min_reg_year = min_reg_year;
        }

        public void setModel_id(int model_id) {
            this.model_id = model_id;
        }

        public void setModel_name(String model_name) {
            this.model_name = model_name;
        }

        public void setPic_url(String pic_url) {
            this.pic_url = pic_url;
        }

        public void setProv_Name(String prov_Name) {
            this.prov_Name = prov_Name;
        }

        public void setProv_id(int prov_id) {
            this.prov_id = prov_id;
        }

        public void setReg_date(String reg_date) {
            this.reg_date = reg_date;
        }

        public void setResidual_value_list(List<ResidualValueBean> residual_value_list) {
            this.residual_value_list = residual_value_list;
        }

        public void setResidual_value_rank(String residual_value_rank) {
            this.residual_value_rank = residual_value_rank;
        }

        public void setSeries_id(String series_id) {
            this.series_id = series_id;
        }

        public void setSeries_name(String series_name) {
            this.series_name = series_name;
        }

        public void setVin(String vin) {
            this.vin = vin;
        }

        /**
         * One model choice with its name, id and price, all held as strings.
         */
        public static class ModelBean {
            private String model_name;
            private String model_id;
            private String model_price;


            public String getModel_id() {
                return model_id;
            }

            public String getModel_name() {
                return model_name;
            }

            public String getModel_price() {
                return model_price;
            }

            public void setModel_id(String model_id) {
                this.model_id = model_id;
            }

            public void setModel_name(String model_name) {
                this.model_name = model_name;
            }

            public void setModel_price(String model_price) {
                this.model_price = model_price;
            }


        }

        /**
         * One projected value point; the sample pairs a days-later text with a price text, and no
         * parsing is done here.
         */
        public static class ResidualValueBean {
            /**
             * date : 503天后
             * price : 15(万)
             */

            private String date;
            private String price;

            public String getDate() {
                return date;
            }

            public String getPrice() {
                return price;
            }

            public void setDate(String date) {
                this.date = date;
            }

            public void setPrice(String price) {
                this.price = price;
            }
        }
    }
}
