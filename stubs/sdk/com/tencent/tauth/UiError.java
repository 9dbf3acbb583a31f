/*
 * Stand-in for the QQ open SDK's com.tencent.tauth.UiError: not the real service; the app never reads it.
 */
package com.tencent.tauth;

public class UiError {
}
