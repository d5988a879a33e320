// Stand-in for the China Telecom one-key login SDK (not available here): an optional log sink.
package cn.com.chinatelecom.account.api;

public interface TraceLogger {
    void info(String tag, String message);
}
