// Stand-in for the Heytap (OPPO) push SDK (not available here): one tag, alias or account entry
// in a push callback (the app only passes these lists on).
package com.heytap.mcssdk.mode;

public class SubscribeResult {
}
