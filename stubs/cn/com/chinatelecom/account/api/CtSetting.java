// Stand-in for the China Telecom one-key login SDK (not available here): request timeouts.
package cn.com.chinatelecom.account.api;

public class CtSetting {
    /**
     * The timeouts are ignored here.
     */
    public CtSetting(int connTimeout, int readTimeout, int totalTimeout) {
    }
}
