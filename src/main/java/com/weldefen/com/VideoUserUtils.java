/*
 * Logs a user into NetEase NIM with a password derived from the account: the lowercase hex MD5 of
 * the account string. Results are forwarded to the given VideoUserCallback and recorded in the
 * static isLoginSuccess flag, which logoutForNIM clears.
 */
package com.weldefen.com;

import android.icu.lang.UCharacter;
import android.os.Build;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.weldefen.com.Utils.CommonUtils;
import com.weldefen.com.Utils.YLog;
import com.weldefen.com.inter.VideoUserCallback;

public class VideoUserUtils {
    /**
     * Shared by all instances and written from the SDK callbacks below.
     */
    public static boolean isLoginSuccess = false;

    private VideoUserCallback callback;

    private VideoUserUtils(VideoUserCallback callback) {
        YLog.in();
        this.callback = callback;
        YLog.out();
    }

    private void login(String account, String password) {

        LoginInfo info = new LoginInfo(account, password);

        RequestCallback<LoginInfo> loginCallback = new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo loginInfo) {
                // Success and failure are both logged at error level, with the flag set before the
                // callback runs.
                YLog.error("网易通信用户登录成功");
                isLoginSuccess = true;
                VideoUserUtils.this.callback.onSuccess(loginInfo);
            }

            @Override
            public void onFailed(int i) {
                YLog.error("网易通信用户登录失败");
                isLoginSuccess = false;
                VideoUserUtils.this.callback.onFailed(i);
            }

            @Override
            public void onException(Throwable throwable) {
                YLog.error("网易通信用户登录exception");
                isLoginSuccess = false;
                VideoUserUtils.this.callback.onException(throwable);
            }
        };

        NIMClient.getService(AuthService.class).login(info).setCallback(loginCallback);
    }

    public static void loginForNIM(String account, VideoUserCallback callback) {
        YLog.in();
        VideoUserUtils v = new VideoUserUtils(callback);
        // UCharacter needs API 24. Below that no login is attempted and the callback is never
        // called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // CommonUtils.MD5 yields 32 uppercase hex characters, and these are lowercased before
            // being used as the password.
            v.login(account, UCharacter.toLowerCase(CommonUtils.MD5(account)));
        }
        YLog.out();
    }

    public static void logoutForNIM() {
        NIMClient.getService(AuthService.class).logout();
        // The flag is cleared right after logout is requested, and no callback is invoked.
        isLoginSuccess = false;
    }
}
