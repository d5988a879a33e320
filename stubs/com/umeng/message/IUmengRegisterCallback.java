// Stand-in for Umeng push (the served jars fail the JVM verifier here): told the device token
// once PushAgent.register has one.
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);
}
