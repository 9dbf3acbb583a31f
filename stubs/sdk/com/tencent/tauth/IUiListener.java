/*
 * Stand-in for the QQ open SDK's com.tencent.tauth.IUiListener: not the real service; the listener
 * the stand-in Tencent and UserInfo answer.
 */
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
