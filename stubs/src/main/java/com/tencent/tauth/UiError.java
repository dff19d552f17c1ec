// Stand-in for the QQ SDK's UiError (com.tencent.tauth), written from its callers (QQUtils).
package com.tencent.tauth;

/**
 * 交给IUiListener.onError的错误
 */
public class UiError {
}
