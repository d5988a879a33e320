/*
 * Carries one price report record as a plain data object: identification and condition strings,
 * many prices held as doubles, share links, hint texts, two lists, and six static nested
 * Serializable types (EvalResultBean, ModelInfoBean, FactorsBean, NewCarPriceBean, StockBean,
 * SaleCycleTipBean) that the outer fields point at. No method computes anything; each getter
 * returns its field and each setter overwrites it, so every rule comes from how the object is
 * filled. The Gson annotation shows the shape is read from JSON. Under Gson's default naming a key
 * binds to the field of the same name unless @SerializedName says otherwise, so the field names
 * are also the wire format.
 */
package com.privetor.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Every nested type below also implements Serializable because ObjectOutputStream walks the whole
 * object graph. It throws NotSerializableException at the first non-null field whose object is not
 * serializable. No serialVersionUID is declared, so the JVM derives one from the class structure.
 * Adding, removing or retyping a field changes that value, and bytes written earlier then fail to
 * read with InvalidClassException.
 */
public class MakePriceInfo implements Serializable {

    /**
     * Under Gson an int field accepts a JSON number or a numeric string such as "1". A fraction
     * like 1.5, or a non-numeric string, aborts the whole parse with JsonSyntaxException. A
     * missing key or JSON null leaves the field at 0.
     */
    private int user_correct;
    private String vin;
    private String make_date;
    private String city;
    private String prov;
    /**
     * Kept as text even where the value reads as a number. Gson's String adapter also accepts JSON
     * numbers and booleans, so "mile": 3.5 arrives as the string "3.5". Callers must parse it
     * themselves and handle null when the key is absent.
     */
    private String mile;
    private String color;
    private String interior;
    private String surface;
    private String workState;
    /**
     * Type taken from CarBaseInfo, so one class shapes the label in both records. When this field
     * is non-null, Java serialization of this object also needs that type to be serializable.
     */
    private CarBaseInfo.NewCarPriceLabel new_car_price_label;
    private String new_car_price_tip;
    /**
     * Filled from a nested JSON object. It stays null when the key is missing, so callers reading
     * its prices need a null check first.
     */
    private EvalResultBean evalResult;
    private String log_id;
    private String tip;
    private String share_text;
    private String share_url;
    private String share_title;
    private String share_img;
    private String mile_tip;
    private String surface_tip;
    private String interior_tip;
    private String report_time;
    /**
     * Camel-case names such as hotLevel sit beside snake-case ones such as hot_level_tip. With
     * default Gson naming each must match its JSON key letter for letter, so renaming either to a
     * uniform style silently stops it from being filled.
     */
    private String hotLevel;
    private String hot_level_tip;
    private ModelInfoBean modelInfo;
    private FactorsBean factors;
    private String color_tip;
    private String city_name;
    private String prov_name;
    /**
     * Year and month are held as two separate strings, and nothing here combines or checks them.
     * Either may be null when its key is missing.
     */
    private String reg_year;
    private String reg_month;
    private String reg_date_tip;
    private String work_state_tip;
    private String share_to_dealer_report_url;
    private String share_to_customer_preview_url;
    private String share_to_dealer_preview_url;
    private String share_to_customer_report_url;
    private String report_type;
    private String transferTimes;
    private String transfer_times_tip;
    /**
     * The numeric prices are primitives, so a missing key or JSON null leaves 0.0. That reads the
     * same as a stated zero, so 0.0 here cannot tell absent data from a real zero price.
     */
    private double c2c_price;
    /**
     * Follows the same int rules as user_correct: whole numbers or numeric strings only, and 0
     * when absent.
     */
    private int monthDiff;
    /**
     * Low and high bounds are stored independently, and nothing checks their order. Low 12.0 with
     * high 10.0 is kept exactly as given.
     */
    private double low_c2b_price;
    private double high_c2b_price;
    /**
     * Unlike the neighbouring prices this one is a String, so it keeps the JSON text as sent and
     * needs parsing before any arithmetic.
     */
    private String opt_conf_add_price;
    private double c2b_price;
    private String old_report_url;
    private double b2c_price;
    private double price_with_tax;
    /**
     * Declared as Object, so Gson picks the runtime type from the JSON token. A number such as 12
     * becomes Double 12.0, a string stays a String, an object becomes a LinkedTreeMap, an array
     * becomes an ArrayList, and null stays null. The next field behaves the same way.
     */
    private Object correct_b2c_price;
    private Object correct_c2b_price;
    private double high_b2c_price;
    private double low_b2c_price;
    /**
     * A missing key leaves this null, while an empty JSON array gives an empty list, so callers
     * must handle both.
     */
    private List<StockBean> stock;
    private List<SaleCycleTipBean> sale_cycle_tip;
    private String car_type;
    private String car_type_tip;
    private String car_type_name;
    /**
     * Nested object whose only member is an int. It is null when the key is missing, so chaining
     * getNewCarPrice().getStatus() throws NullPointerException in that case.
     */
    private NewCarPriceBean newCarPrice;

    public String getCar_type() {
        return car_type;
    }

    public void setCar_type(String car_type) {
        this.car_type = car_type;
    }

    public String getCar_type_tip() {
        return car_type_tip;
    }

    public void setCar_type_tip(String car_type_tip) {
        this.car_type_tip = car_type_tip;
    }

    public double getHigh_b2c_price() {
        return high_b2c_price;
    }

    public void setHigh_b2c_price(double high_b2c_price) {
        this.high_b2c_price = high_b2c_price;
    }

    public double getLow_b2c_price() {
        return low_b2c_price;
    }

    public void setLow_b2c_price(double low_b2c_price) {
        this.low_b2c_price = low_b2c_price;
    }

    /**
     * Returns whatever runtime type parsing produced. Casting it to Double throws
     * ClassCastException when the value arrived as a string or an object, so test it with
     * instanceof first.
     */
    public Object getCorrect_b2c_price() {
        return correct_b2c_price;
    }

    public void setCorrect_b2c_price(Object correct_b2c_price) {
        this.correct_b2c_price = correct_b2c_price;
    }

    public Object getCorrect_c2b_price() {
        return correct_c2b_price;
    }

    public void setCorrect_c2b_price(Object correct_c2b_price) {
        this.correct_c2b_price = correct_c2b_price;
    }


    public int getUser_correct() {
        return user_correct;
    }

    public void setUser_correct(int user_correct) {
        this.user_correct = user_correct;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getMake_date() {
        return make_date;
    }

    public void setMake_date(String make_date) {
        this.make_date = make_date;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProv() {
        return prov;
    }

    public void setProv(String prov) {
        this.prov = prov;
    }

    public String getMile() {
        return mile;
    }

    public void setMile(String mile) {
        this.mile = mile;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getInterior() {
        return interior;
    }

    public void setInterior(String interior) {
        this.interior = interior;
    }

    public String getSurface() {
        return surface;
    }

    public void setSurface(String surface) {
        this.surface = surface;
    }

    public String getWorkState() {
        return workState;
    }

    public void setWorkState(String workState) {
        this.workState = workState;
    }

    public CarBaseInfo.NewCarPriceLabel getNew_car_price_label() {
        return new_car_price_label;
    }

    public void setNew_car_price_label(CarBaseInfo.NewCarPriceLabel new_car_price_label) {
        this.new_car_price_label = new_car_price_label;
    }

    public String getNew_car_price_tip() {
        return new_car_price_tip;
    }

    public void setNew_car_price_tip(String new_car_price_tip) {
        this.new_car_price_tip = new_car_price_tip;
    }

    public EvalResultBean getEvalResult() {
        return evalResult;
    }

    public void setEvalResult(EvalResultBean evalResult) {
        this.evalResult = evalResult;
    }

    public String getLog_id() {

        return log_id;
    }

    public void setLog_id(String log_id) {
        this.log_id = log_id;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getShare_text() {
        return share_text;
    }

    public void setShare_text(String share_text) {
        this.share_text = share_text;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public String getShare_title() {
        return share_title;
    }

    public void setShare_title(String share_title) {
        this.share_title = share_title;
    }

    public String getShare_img() {
        return share_img;
    }

    public void setShare_img(String share_img) {
        this.share_img = share_img;
    }

    public String getMile_tip() {
        return mile_tip;
    }

    public void setMile_tip(String mile_tip) {
        this.mile_tip = mile_tip;
    }

    public String getSurface_tip() {
        return surface_tip;
    }

    public void setSurface_tip(String surface_tip) {
        this.surface_tip = surface_tip;
    }

    public String getInterior_tip() {
        return interior_tip;
    }

    public void setInterior_tip(String interior_tip) {
        this.interior_tip = interior_tip;
    }

    public String getReport_time() {
        return report_time;
    }

    public void setReport_time(String report_time) {
        this.report_time = report_time;
    }


    public String getHotLevel() {
        return hotLevel;
    }

    public void setHotLevel(String hotLevel) {
        this.hotLevel = hotLevel;
    }

    public String getHot_level_tip() {
        return hot_level_tip;
    }

    public void setHot_level_tip(String hot_level_tip) {
        this.hot_level_tip = hot_level_tip;
    }

    public ModelInfoBean getModelInfo() {
        return modelInfo;
    }

    public void setModelInfo(ModelInfoBean modelInfo) {
        this.modelInfo = modelInfo;
    }

    public FactorsBean getFactors() {
        return factors;
    }

    public void setFactors(FactorsBean factors) {
        this.factors = factors;
    }

    public String getColor_tip() {
        return color_tip;
    }

    public void setColor_tip(String color_tip) {
        this.color_tip = color_tip;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getProv_name() {
        return prov_name;
    }

    public void setProv_name(String prov_name) {
        this.prov_name = prov_name;
    }

    public String getReg_year() {
        return reg_year;
    }

    public void setReg_year(String reg_year) {
        this.reg_year = reg_year;
    }

    public String getReg_month() {
        return reg_month;
    }

    public void setReg_month(String reg_month) {
        this.reg_month = reg_month;
    }

    public String getReg_date_tip() {
        return reg_date_tip;
    }

    public void setReg_date_tip(String reg_date_tip) {
        this.reg_date_tip = reg_date_tip;
    }

    public String getWork_state_tip() {
        return work_state_tip;
    }

    public void setWork_state_tip(String work_state_tip) {
        this.work_state_tip = work_state_tip;
    }

    public String getShare_to_dealer_report_url() {
        return share_to_dealer_report_url;
    }

    public void setShare_to_dealer_report_url(String share_to_dealer_report_url) {
        this.share_to_dealer_report_url = share_to_dealer_report_url;
    }

    public String getShare_to_customer_preview_url() {
        return share_to_customer_preview_url;
    }

    public void setShare_to_customer_preview_url(String share_to_customer_preview_url) {
        this.share_to_customer_preview_url = share_to_customer_preview_url;
    }

    public String getShare_to_dealer_preview_url() {
        return share_to_dealer_preview_url;
    }

    public void setShare_to_dealer_preview_url(String share_to_dealer_preview_url) {
        this.share_to_dealer_preview_url = share_to_dealer_preview_url;
    }

    public String getShare_to_customer_report_url() {
        return share_to_customer_report_url;
    }

    public void setShare_to_customer_report_url(String share_to_customer_report_url) {
        this.share_to_customer_report_url = share_to_customer_report_url;
    }

    public String getReport_type() {
        return report_type;
    }

    public void setReport_type(String report_type) {
        this.report_type = report_type;
    }

    public String getTransferTimes() {
        return transferTimes;
    }

    public void setTransferTimes(String transferTimes) {
        this.transferTimes = transferTimes;
    }

    public String getTransfer_times_tip() {
        return transfer_times_tip;
    }

    public void setTransfer_times_tip(String transfer_times_tip) {
        this.transfer_times_tip = transfer_times_tip;
    }

    public double getC2c_price() {
        return c2c_price;
    }

    public void setC2c_price(double c2c_price) {
        this.c2c_price = c2c_price;
    }

    public int getMonthDiff() {
        return monthDiff;
    }

    public void setMonthDiff(int monthDiff) {
        this.monthDiff = monthDiff;
    }

    public double getLow_c2b_price() {
        return low_c2b_price;
    }

    public void setLow_c2b_price(double low_c2b_price) {
        this.low_c2b_price = low_c2b_price;
    }

    public double getHigh_c2b_price() {
        return high_c2b_price;
    }

    public void setHigh_c2b_price(double high_c2b_price) {
        this.high_c2b_price = high_c2b_price;
    }

    public String getOpt_conf_add_price() {
        return opt_conf_add_price;
    }

    public void setOpt_conf_add_price(String opt_conf_add_price) {
        this.opt_conf_add_price = opt_conf_add_price;
    }

    public double getC2b_price() {
        return c2b_price;
    }

    public void setC2b_price(double c2b_price) {
        this.c2b_price = c2b_price;
    }

    public String getOld_report_url() {
        return old_report_url;
    }

    public void setOld_report_url(String old_report_url) {
        this.old_report_url = old_report_url;
    }

    public double getB2c_price() {
        return b2c_price;
    }

    public void setB2c_price(double b2c_price) {
        this.b2c_price = b2c_price;
    }

    public double getPrice_with_tax() {
        return price_with_tax;
    }

    public void setPrice_with_tax(double price_with_tax) {
        this.price_with_tax = price_with_tax;
    }

    public String getCar_type_name() {
        return car_type_name;
    }

    public void setCar_type_name(String car_type_name) {
        this.car_type_name = car_type_name;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing items through it changes
     * this object's state.
     */
    public List<StockBean> getStock() {
        return stock;
    }

    public void setStock(List<StockBean> stock) {
        this.stock = stock;
    }

    public List<SaleCycleTipBean> getSale_cycle_tip() {
        return sale_cycle_tip;
    }

    /**
     * Keeps the caller's list reference. Passing null makes the getter return null afterwards.
     */
    public void setSale_cycle_tip(List<SaleCycleTipBean> sale_cycle_tip) {
        this.sale_cycle_tip = sale_cycle_tip;
    }

    public NewCarPriceBean getNewCarPrice() {
        return newCarPrice;
    }

    public void setNewCarPrice(NewCarPriceBean newCarPrice) {
        this.newCarPrice = newCarPrice;
    }

    /**
     * Every field in this nested price set is a double, so any key absent from the JSON reads as
     * 0.0. Related names such as dealer_low_buy_price and dealer_buy_price are separate values
     * with no ordering enforced between them.
     */
    public static class EvalResultBean implements Serializable{

        private double dealer_price;
        private double individual_price;
        private double dealer_auction_price;
        private double dealer_buy_price;
        private double dealer_low_auction_price;
        private double dealer_low_buy_price;
        private double dealer_high_sold_price;
        private double dealer_low_sold_price;
        private double individual_low_sold_price;
        private double help_sold_price;
        private double low_help_sold_price;

        public double getDealer_price() {
            return dealer_price;
        }

        public void setDealer_price(double dealer_price) {
            this.dealer_price = dealer_price;
        }

        public double getIndividual_price() {
            return individual_price;
        }

        public void setIndividual_price(double individual_price) {
            this.individual_price = individual_price;
        }

        public double getDealer_auction_price() {
            return dealer_auction_price;
        }

        public void setDealer_auction_price(double dealer_auction_price) {
            this.dealer_auction_price = dealer_auction_price;
        }

        public double getDealer_buy_price() {
            return dealer_buy_price;
        }

        public void setDealer_buy_price(double dealer_buy_price) {
            this.dealer_buy_price = dealer_buy_price;
        }

        public double getDealer_low_auction_price() {
            return dealer_low_auction_price;
        }

        public void setDealer_low_auction_price(double dealer_low_auction_price) {
            this.dealer_low_auction_price = dealer_low_auction_price;
        }

        public double getDealer_low_buy_price() {
            return dealer_low_buy_price;
        }

        public void setDealer_low_buy_price(double dealer_low_buy_price) {
            this.dealer_low_buy_price = dealer_low_buy_price;
        }

        public double getDealer_high_sold_price() {
            return dealer_high_sold_price;
        }

        public void setDealer_high_sold_price(double dealer_high_sold_price) {
            this.dealer_high_sold_price = dealer_high_sold_price;
        }

        public double getDealer_low_sold_price() {
            return dealer_low_sold_price;
        }

        public void setDealer_low_sold_price(double dealer_low_sold_price) {
            this.dealer_low_sold_price = dealer_low_sold_price;
        }

        public double getIndividual_low_sold_price() {
            return individual_low_sold_price;
        }

        public void setIndividual_low_sold_price(double individual_low_sold_price) {
            this.individual_low_sold_price = individual_low_sold_price;
        }

        public double getHelp_sold_price() {
            return help_sold_price;
        }

        public void setHelp_sold_price(double help_sold_price) {
            this.help_sold_price = help_sold_price;
        }

        public double getLow_help_sold_price() {
            return low_help_sold_price;
        }

        public void setLow_help_sold_price(double low_help_sold_price) {
            this.low_help_sold_price = low_help_sold_price;
        }
    }

    /**
     * Nearly every member is a String, including numeric-looking ones such as price, year and the
     * registration-year bounds. Comparing these as strings orders them by characters, so
     * "9".compareTo("10") is positive. They must be parsed before any numeric comparison.
     */
    public static class ModelInfoBean implements Serializable{

        private String id;
        private String brand_name;
        private String name;
        private String short_name;
        private String price;
        private String year;
        private String sname;
        private String liter;
        private String gear_type;
        private String discharge_standard;
        private String market_date;
        private String level;
        private String star;
        private String highlight_config;
        /**
         * The only non-string member of this bean. As an Object it takes whatever type the JSON
         * value has, with a number arriving as Double, so callers must check the type before use.
         */
        private Object stop_make_year;
        private String level_id;
        private String maker_type;
        private String bid;
        private String sid;
        private String ssname;
        private String max_reg_year;
        private String min_reg_year;
        private String drive_name;
        private String maker_name;
        private String model_status;
        private String liter_turbo;

        public String getLiter_turbo() {
            return liter_turbo;
        }

        public void setLiter_turbo(String liter_turbo) {
            this.liter_turbo = liter_turbo;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getBrand_name() {
            return brand_name;
        }

        public void setBrand_name(String brand_name) {
            this.brand_name = brand_name;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getShort_name() {
            return short_name;
        }

        public void setShort_name(String short_name) {
            this.short_name = short_name;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getYear() {
            return year;
        }

        public void setYear(String year) {
            this.year = year;
        }

        public String getSname() {
            return sname;
        }

        public void setSname(String sname) {
            this.sname = sname;
        }

        public String getLiter() {
            return liter;
        }

        public void setLiter(String liter) {
            this.liter = liter;
        }

        public String getGear_type() {
            return gear_type;
        }

        public void setGear_type(String gear_type) {
            this.gear_type = gear_type;
        }

        public String getDischarge_standard() {
            return discharge_standard;
        }

        public void setDischarge_standard(String discharge_standard) {
            this.discharge_standard = discharge_standard;
        }

        public String getMarket_date() {
            return market_date;
        }

        public void setMarket_date(String market_date) {
            this.market_date = market_date;
        }

        public String getLevel() {
            return level;
        }

        public void setLevel(String level) {
            this.level = level;
        }

        public String getStar() {
            return star;
        }

        public void setStar(String star) {
            this.star = star;
        }

        public String getHighlight_config() {
            return highlight_config;
        }

        public void setHighlight_config(String highlight_config) {
            this.highlight_config = highlight_config;
        }

        public Object getStop_make_year() {
            return stop_make_year;
        }

        public void setStop_make_year(Object stop_make_year) {
            this.stop_make_year = stop_make_year;
        }

        public String getLevel_id() {
            return level_id;
        }

        public void setLevel_id(String level_id) {
            this.level_id = level_id;
        }

        public String getMaker_type() {
            return maker_type;
        }

        public void setMaker_type(String maker_type) {
            this.maker_type = maker_type;
        }

        public String getBid() {
            return bid;
        }

        public void setBid(String bid) {
            this.bid = bid;
        }

        public String getSid() {
            return sid;
        }

        public void setSid(String sid) {
            this.sid = sid;
        }

        public String getSsname() {
            return ssname;
        }

        public void setSsname(String ssname) {
            this.ssname = ssname;
        }

        public String getMax_reg_year() {
            return max_reg_year;
        }

        public void setMax_reg_year(String max_reg_year) {
            this.max_reg_year = max_reg_year;
        }

        public String getMin_reg_year() {
            return min_reg_year;
        }

        public void setMin_reg_year(String min_reg_year) {
            this.min_reg_year = min_reg_year;
        }

        public String getDrive_name() {
            return drive_name;
        }

        public void setDrive_name(String drive_name) {
            this.drive_name = drive_name;
        }

        public String getMaker_name() {
            return maker_name;
        }

        public void setMaker_name(String maker_name) {
            this.maker_name = maker_name;
        }

        public String getModel_status() {
            return model_status;
        }

        public void setModel_status(String model_status) {
            this.model_status = model_status;
        }
    }

    /**
     * Mixes int and double members. An int member accepts only whole-number values, so 1.5 under
     * "default" or "excellent" makes the whole parse fail, while good and normal take 1.5 as it
     * is.
     */
    public static class FactorsBean implements Serializable{

        /**
         * default is a reserved word in Java and cannot name a field, so this annotation binds the
         * JSON key "default" to defaultX. Without it Gson would look for a key named defaultX and
         * leave this field at 0.
         */
        @SerializedName("default")
        private int defaultX;
        private int excellent;
        private double good;
        private double normal;

        public int getDefaultX() {
            return defaultX;
        }

        public void setDefaultX(int defaultX) {
            this.defaultX = defaultX;
        }

        public int getExcellent() {
            return excellent;
        }

        public void setExcellent(int excellent) {
            this.excellent = excellent;
        }

        public double getGood() {
            return good;
        }

        public void setGood(double good) {
            this.good = good;
        }

        public double getNormal() {
            return normal;
        }

        public void setNormal(double normal) {
            this.normal = normal;
        }
    }

    /**
     * When the key is missing the status stays 0, so a real status of 0 and an absent one read
     * alike.
     */
    public static class NewCarPriceBean implements Serializable {
        private int status;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }

    /**
     * Both members are Strings, so a count sent as a JSON number is kept as text: 5 becomes "5".
     */
    public static class StockBean implements Serializable{

        private String num;
        private String update_time;

        public String getNum() {
            return num;
        }

        public void setNum(String num) {
            this.num = num;
        }

        public String getUpdate_time() {
            return update_time;
        }

        public void setUpdate_time(String update_time) {
            this.update_time = update_time;
        }
    }

    /**
     * Each element of sale_cycle_tip is one of these, read from one JSON object, with any missing
     * key left null.
     */
    public static class SaleCycleTipBean  implements Serializable{

        private String color;
        private String tip;

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public String getTip() {
            return tip;
        }

        public void setTip(String tip) {
            this.tip = tip;
        }
    }
}
