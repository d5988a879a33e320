/*
 * Holds the home page's data as one object per section (selling, buy-car query, buying, loans,
 * articles, bottom tools), plus a raw loan-type string, a propaganda bar text and an app_check
 * flag. Every field is reached only through plain getters and setters, with no logic or
 * validation. The nested CarListBean only wraps CarListBeanInner, a car row that has getters and
 * no setters, so its fields can be filled only by reflection or from inside this class.
 */
package com.privetor.data;

import com.privetor.data.home.HomeArticlesInfo;
import com.privetor.data.home.HomeBuyCar;
import com.privetor.data.home.HomeBuyCarQuery;
import com.privetor.data.home.HomeCarBankLoan;
import com.privetor.data.home.HomeCarLoan;
import com.privetor.data.home.HomeSellCar;
import com.privetor.data.home.HomeTools;

/**
 * Home page information.
 */

public class HomeInfo {
    /**
     * Each section field stays null until its setter is called or a deserializer fills it.
     */
    private HomeSellCar sale_car;
    private HomeBuyCarQuery buy_car_query;
    private HomeBuyCar buy_car;
    private HomeCarLoan car_loan;
    private HomeArticlesInfo article;
    private HomeCarBankLoan car_bank_loan;
    /**
     * The loan type is kept as a raw string, and nothing here parses or checks its value.
     */
    private String car_loan_type;
    private HomeTools bottom_tools;
    private String propaganda_bar;

    /**
     * As a primitive, app_check reads false until it is set.
     */
    private boolean app_check;

    /**
     * The no-arg constructor leaves every object field null and app_check false, which lets
     * reflection-based deserializers build an empty instance first.
     */
    public HomeInfo() {
    }

    public HomeCarBankLoan getCar_bank_loan() {
        return car_bank_loan;
    }

    public void setCar_bank_loan(HomeCarBankLoan car_bank_loan) {
        this.car_bank_loan = car_bank_loan;
    }

    public String getCar_loan_type() {
        return car_loan_type;
    }

    public void setCar_loan_type(String car_loan_type) {
        this.car_loan_type = car_loan_type;
    }

    public boolean isApp_check() {
        return app_check;
    }

    public void setApp_check(boolean app_check) {
        this.app_check = app_check;
    }

    public String getPropaganda_bar() {
        return propaganda_bar;
    }

    public void setPropaganda_bar(String propaganda_bar) {
        this.propaganda_bar = propaganda_bar;
    }

    public HomeSellCar getSale_car() {
        return sale_car;
    }

    public void setSale_car(HomeSellCar sale_car) {
        this.sale_car = sale_car;
    }

    public HomeBuyCarQuery getBuy_car_query() {
        return buy_car_query;
    }

    public void setBuy_car_query(HomeBuyCarQuery buy_car_query) {
        this.buy_car_query = buy_car_query;
    }

    public HomeCarLoan getCar_loan() {
        return car_loan;
    }

    public void setCar_loan(HomeCarLoan car_loan) {
        this.car_loan = car_loan;
    }

    public HomeBuyCar getBuy_car() {
        return buy_car;
    }

    public void setBuy_car(HomeBuyCar buy_car) {
        this.buy_car = buy_car;
    }

    public HomeArticlesInfo getArticle() {
        return article;
    }

    public void setArticle(HomeArticlesInfo article) {
        this.article = article;
    }

    public HomeTools getBottom_tools() {
        return bottom_tools;
    }

    public void setBottom_tools(HomeTools bottom_tools) {
        this.bottom_tools = bottom_tools;
    }

    /** The home page's car list; its rows are also the rows of "car/worth_car_list". */
    public static class CarListBean {

        /** A car row: picture, title, prices and value ratio, registration, mileage, city and source. */
        public static class CarListBeanInner {
            /**
             * Every field is a String, including prices, dates and mileage, so callers must do any
             * parsing or number formatting themselves.
             */
            private String id;
            private String title;
            private String pic_url;
            private String price;
            private String eval_price;
            private String vpr;
            private String reg_date;
            private String mile_age;
            private String city_name;
            private String source_name;

            /**
             * Read-only access: with no setters, a row's values cannot be changed through its
             * public API once it is built.
             */
            public String getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public String getPic_url() {
                return pic_url;
            }

            public String getPrice() {
                return price;
            }

            public String getEval_price() {
                return eval_price;
            }

            public String getVpr() {
                return vpr;
            }

            public String getReg_date() {
                return reg_date;
            }

            public String getMile_age() {
                return mile_age;
            }

            public String getCity_name() {
                return city_name;
            }

            public String getSource_name() {
                return source_name;
            }
        }
    }
}
