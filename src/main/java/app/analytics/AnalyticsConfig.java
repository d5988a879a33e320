/*
 * Settings holder read by applyConfig; defaults are automatic page collection, event processing
 * and crash capture.
 */
package app.analytics;

import com.umeng.analytics.MobclickAgent;

public class AnalyticsConfig {
    public MobclickAgent.PageMode pageMode = MobclickAgent.PageMode.AUTO;
    public boolean processEvent = true;      // 是否处理友盟事件
    public boolean catchUncaughtExceptions = true;
}
