// Stand-in for Umeng push (the served jars fail the JVM verifier here): only the alias callback
// that PushAgent's alias calls report to.
package com.umeng.message;

public class UTrack {
    public interface ICallBack {
        void onMessage(boolean isSuccess, String message);
    }
}
