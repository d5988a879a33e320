// Stand-in for Umeng push (the served jars fail the JVM verifier here): told when
// PushAgent.enable or disable has switched push on or off.
package com.umeng.message;

public interface IUmengCallback {
    void onSuccess();
}
