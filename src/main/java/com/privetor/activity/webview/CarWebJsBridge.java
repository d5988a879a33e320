/*
 * Receives calls from web page script and turns each action type into an in-app screen launch. The
 * two loan actions treat data as a URL and open it through the router. The buy and sell actions
 * parse data as JSON into a CarHistoryReportGoToBean and copy its fields into the extras for the
 * car-list or sell-car screen. The activity given to the constructor is the context for every
 * launch.
 */
package com.privetor.activity.webview;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.privetor.activity.SellCarActivity;
import com.privetor.data.CarHistoryReportGoToBean;
import com.privetor.data.SellCarInfo;
import com.privetor.data.SubscribeInfo;
import com.privetor.util.EventTracker;
import com.privetor.util.JsonUtil;
import com.ralrevel.toc.module.car.CarListActivity;

import app.extensions.NumberUtils;
import app.route.Router;

public class CarWebJsBridge {

    /**
     * Used both as the router's context and to start activities, and kept for the bridge's whole
     * lifetime.
     */
    private Activity activity;

    public CarWebJsBridge(Activity activity) {
        this.activity = activity;
    }

    /**
     * @param data 贷款页为url，其他为json
     */
    @JavascriptInterface
    public void gotoAction(String actionType, String data) {

        // The format of data depends on the action type, so the JSON parse happens only in the
        // default branch, once both loan cases are ruled out.
        switch (actionType) {
            // There is no break here: the first loan type records a tracking event and then falls
            // through, so both loan types open the same URL with the same title extra.
            case "车主贷款":
                EventTracker.trackSimpleEvent("进入车主贷款页面", "来源", "车况定价报告");
            case "购车贷款":
                Router.instance.with(activity)
                        .url(data)
                        .putExtra("old_title", "贷款买车")
                        .go();
                break;
            default:
                // Parsed once and shared by both inner cases; an action type that matches neither
                // inner case parses the JSON and then does nothing.
                CarHistoryReportGoToBean carHistoryReportGoToBean = (CarHistoryReportGoToBean) JsonUtil.parseObject(data, CarHistoryReportGoToBean.class);
                switch (actionType) {
                    case "我要买车":
                        //跳转车源列表二级页面
                        EventTracker.trackSimpleEvent("进入车源列表二级页面", "来源", "车史定价报告");
                        // The bean's brand, series, province and city values are set directly
                        // here, while the sell branch runs its IDs through NumberUtils.toNumber
                        // first.
                        SubscribeInfo subscribeInfo = new SubscribeInfo();
                        subscribeInfo.setBrandId(carHistoryReportGoToBean.getBrandID());
                        subscribeInfo.setSeriesId(carHistoryReportGoToBean.getSeriesID());
                        subscribeInfo.setBrandName(carHistoryReportGoToBean.getBrandName());
                        subscribeInfo.setSeriesName(carHistoryReportGoToBean.getSeriesName());
                        subscribeInfo.setProvId(carHistoryReportGoToBean.getProvID());
                        subscribeInfo.setCityId(carHistoryReportGoToBean.getCityID());
                        Intent intent = new Intent(activity, CarListActivity.class);
                        intent.putExtra("subscribeInfo", subscribeInfo);
                        // The flag extra tells CarListActivity which page the launch came from.
                        intent.putExtra("flag", "carHisReport");
                        activity.startActivity(intent);
                        break;

                    case "我要卖车":
                        SellCarInfo sellCarInfo = new SellCarInfo();
                        // IDs and the two registration-year bounds go through NumberUtils.toNumber
                        // before they are set; mileage, names and the register date are copied as
                        // they are.
                        sellCarInfo.setBrandId(NumberUtils.toNumber(carHistoryReportGoToBean.getBrandID()));
                        sellCarInfo.setCityId(NumberUtils.toNumber(carHistoryReportGoToBean.getCityID()));
                        sellCarInfo.setCityName(carHistoryReportGoToBean.getCityName());
                        sellCarInfo.setProvId(NumberUtils.toNumber(carHistoryReportGoToBean.getProvID()));
                        sellCarInfo.setMileAge(carHistoryReportGoToBean.getMiles());
                        sellCarInfo.setModelName(carHistoryReportGoToBean.getModelName());
                        sellCarInfo.setModelId(NumberUtils.toNumber(carHistoryReportGoToBean.getModelID()));
                        sellCarInfo.setRegDate(carHistoryReportGoToBean.getRegisterDate());
                        sellCarInfo.setSeriesId(NumberUtils.toNumber(carHistoryReportGoToBean.getSeriesID()));
                        sellCarInfo.setMinRegYear(NumberUtils.toNumber(carHistoryReportGoToBean.getMinRegYear()));
                        sellCarInfo.setMaxRegYear(NumberUtils.toNumber(carHistoryReportGoToBean.getMaxRegYear()));
                        sellCarInfo.setBrandName(carHistoryReportGoToBean.getBrandName());
                        sellCarInfo.setSeriesName(carHistoryReportGoToBean.getSeriesName());
                        Intent it = new Intent();
                        it.putExtra("sellCarInfo", sellCarInfo);
                        it.setClass(activity, SellCarActivity.class);
                        it.putExtra("eval", true);
                        it.putExtra("from", "carHistory");
                        activity.startActivity(it);
                        // The sell-page entry is tracked right after the launch call, and only for
                        // this branch.
                        EventTracker.getInstance().trackEnterSellPage("车史定价报告页");
                        break;
                }
        }

    }
}
