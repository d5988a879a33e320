// Stand-in for the China Telecom one-key login SDK (not available here): receives the result JSON.
package cn.com.chinatelecom.account.api;

public interface ResultListener {
    void onResult(String result);
}
