/*
 * Reports an IM login's outcome: success with its login info, a failure code, or an exception.
 */
package com.weldefen.com.inter;

import com.netease.nimlib.sdk.auth.LoginInfo;

/**
 * 网易通信用户登录回调
 */
public interface VideoUserCallback {
    void onSuccess(LoginInfo loginInfo);

    void onFailed(int code);

    void onException(Throwable throwable);
}
