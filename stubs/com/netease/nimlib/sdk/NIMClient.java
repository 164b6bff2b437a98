/* Stand-in for the NetEase IM/call SDK (the real one cannot be had here); see README. */
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.avchat.AVChatManager;

import java.util.Map;

public class NIMClient {
    private static SDKOptions options;
    private static Map<Class<?>, Object> services = Map.of();

    /** Starts a new client: its services, observers and call state begin empty. */
    public static void init(Context context, LoginInfo info, SDKOptions sdkOptions) {
        options = sdkOptions;
        services = Map.of(AuthService.class, new AuthService(), AuthServiceObserver.class, new AuthServiceObserver(),
                AVChatManager.class, new AVChatManager());
    }

    public static <T> T getService(Class<T> clazz) {
        return clazz.cast(services.get(clazz));
    }

    public static SDKOptions getOptions() {
        return options;
    }
}
