/*
 * Builds the calcSaleRate query from the fragment's assessInfo plus the given price, evaluation
 * JSON and factors, fetches it through the fragment's dataLoader when run (the fragment submits it
 * through ThreadUtils.execute), and parses the reply into AssessCycleInfo. A parsed result goes to
 * the UI thread through SaleRateCallback; a parse failure or an unsuccessful result ends in a
 * toast posted by the fragment.
 */
package com.privetor.fragment;

import com.privetor.data.AssessCycleInfo;
import com.privetor.data.DataLoader;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class SaleRateTask implements Runnable {
    /**
     * Request kind handed on to SaleRateCallback, which acts only on 73.
     */
    final int type;
    final String evalResult;
    final String levelFactor;
    final String colorFactor;
    final String prePrice;
    final SellAssessFragment fragment;

    SaleRateTask(SellAssessFragment fragment, String prePrice, String evalResult, String levelFactor, String colorFactor, int type) {
        this.fragment = fragment;
        this.prePrice = prePrice;
        this.evalResult = evalResult;
        this.levelFactor = levelFactor;
        this.colorFactor = colorFactor;
        this.type = type;
    }

    @Override
    public void run() {
        StringBuilder builder = new StringBuilder();
        builder.append("app/SaleRate/calcSaleRate?");
        Map<String, String> params = new HashMap<>();
        params.put("provId", fragment.assessInfo.getProv());
        params.put("cityId", fragment.assessInfo.getCity());
        params.put("modelId", fragment.assessInfo.getModel());
        params.put("regDate", fragment.assessInfo.getRegDate());
        params.put("mileAge", fragment.assessInfo.getMile());
        params.put("prePrice", prePrice);
        params.put("evalResult", evalResult);
        params.put("levelFactor", levelFactor);
        params.put("colorFactor", colorFactor);
        // If encoding the parameters throws, the request goes out with only the base path and its
        // trailing '?'.
        try {
            builder.append(fragment.dataLoader.getPostDataString(params));
        } catch (Exception e) {
        }
        DataLoader.HTTPResult result = fragment.dataLoader.getBaseResult(builder.toString(), null, false);
        if (result.success) {
            try {
                // Validates that the response is a JSON object before parsing it
                new JSONObject(result.data);
                AssessCycleInfo cycleInfo = new Gson().fromJson(result.data, AssessCycleInfo.class);
                // The fragment's views may only be touched on the main thread, so the parsed
                // result is handed off with runOnUiThread.
                fragment.activity.runOnUiThread(new SaleRateCallback(this, cycleInfo));
                return;
            } catch (Exception e) {
                e.printStackTrace();
                fragment.postToast("网络异常");
                return;
            }
        }
        // An unsuccessful result surfaces the server's message as a toast.
        fragment.postToast(result.msg);
    }
}
