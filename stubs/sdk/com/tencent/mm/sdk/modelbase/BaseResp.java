/*
 * Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelbase.BaseResp: not the real service; the
 * common type of the answers the stand-in hands to the app's WXEntryActivity (errCode 0 = ok, 1 = cancelled).
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	public int errCode;
}
