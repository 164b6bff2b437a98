/* Stand-in for the NetEase IM/call SDK (the real one cannot be had here); see README. */
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.avchat.OtherParty;

import java.util.Objects;

public class AuthService {
    /** The code of a login refused for an unknown account or a wrong token. */
    public static final int WRONG_ACCOUNT_OR_TOKEN = 302;

    private String account;

    /** Succeeds only for an account registered on the server side, with its token. */
    public InvocationFuture<LoginInfo> login(LoginInfo info) {
        boolean known = info.getAccount() != null
                && Objects.equals(OtherParty.tokenOf(info.getAccount()), info.getToken());
        account = known ? info.getAccount() : null;
        return callback -> OtherParty.reply(() -> {
            NIMClient.getService(AuthServiceObserver.class).notify(known ? StatusCode.LOGINED : StatusCode.PWD_ERROR);
            if (known) {
                callback.onSuccess(info);
            } else {
                callback.onFailed(WRONG_ACCOUNT_OR_TOKEN);
            }
        });
    }

    public void logout() {
        account = null;
        NIMClient.getService(AuthServiceObserver.class).notify(StatusCode.UNLOGIN);
    }

    /** The logged-in account, or null. */
    public String getAccount() {
        return account;
    }
}
