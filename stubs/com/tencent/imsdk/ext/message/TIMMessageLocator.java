// Stand-in for the Tencent IM SDK, legacy TIM API (not available here): identifies a message,
// e.g. a revoked one (nothing here revokes messages).
package com.tencent.imsdk.ext.message;

public class TIMMessageLocator {
}
