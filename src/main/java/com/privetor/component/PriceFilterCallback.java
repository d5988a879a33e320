/*
 * Callbacks a price filter host receives; PriceFilterPopup calls onPriceOpened and onPriceSelected
 * with strings like "0-3", "30" or "5".
 */
package com.privetor.component;

import java.io.Serializable;
import java.util.Map;

public interface PriceFilterCallback {

    void onPriceOpened();

    void onPriceSelected(String price);

    void onPriceDismissed();

    void onFilterApplied(Map<String, Serializable> filters);

    void onFilterReset();
}
