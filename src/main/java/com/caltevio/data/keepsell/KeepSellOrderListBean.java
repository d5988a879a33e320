package com.caltevio.data.keepsell;

/**
 * A keep-sell order picked from the order list, posted as a sticky event to the keep-sell form.
 */
public class KeepSellOrderListBean {
}
