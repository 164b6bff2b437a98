/*
 * Sets up the NetEase NIM SDK with notification, push and user-info options and no login info. In
 * the main process only, it also registers an incoming-call observer and an online-status
 * observer. Each incoming call is passed unchanged to the VideoStartCallBack given to the
 * package-private constructor. init is the entry point that wires this up.
 */
package com.weldefen.com;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.mixpush.MixPushConfig;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;
import com.netease.nimlib.sdk.util.NIMUtil;
import com.weldefen.com.Utils.YLog;
import com.weldefen.com.inter.VideoStartCallBack;

public class VideoStartAppUtils {

    private Context context;
    private VideoStartCallBack callBack;

    VideoStartAppUtils(Context context, VideoStartCallBack callBack) {
        this.context = context;
        this.callBack = callBack;
    }

    public void init() {
        YLog.in();

        // loginInfo() returns null, so the SDK starts without logging in. Login is done
        // separately, for example by VideoUserUtils.loginForNIM.
        NIMClient.init(context, loginInfo(), options());
        // 以下逻辑只在主进程初始化时执行
        if (NIMUtil.isMainProcess(context)) {
            registerAVChatIncomingCallObserver(true);

            NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(new Observer<StatusCode>() {
                @Override
                public void onEvent(StatusCode code) {
                    code.wontAutoLogin();
                }
            }, true);

        }
        YLog.out();
    }

    private void registerAVChatIncomingCallObserver(boolean register) {
        YLog.in();
        // The boolean passed to observeIncomingCall registers the observer when true. The handler
        // calls callBack for every incoming call, so callBack must not be null.
        AVChatManager.getInstance().observeIncomingCall(new Observer<AVChatData>() {
            @Override
            public void onEvent(AVChatData data) {
                YLog.in();
                Log.e("Extra", "Extra Message->" + data.getExtra());

                Log.e("video", "视频呼入");
                callBack.onComingCall(data);
                YLog.out();
            }
        }, register);
        YLog.out();
    }

    private SDKOptions options() {
        SDKOptions options = new SDKOptions();
        StatusBarNotificationConfig configs = new StatusBarNotificationConfig();
        // The LED blinks green, 2 s on and 1 s off. The ring sound is the raw resource avchat_ring
        // of the named package.
        configs.ledARGB = Color.GREEN;
        configs.ledOnMs = 2000;
        configs.ledOffMs = 1000;
        configs.notificationSound = "android.resource://com.weldefen.user/raw/avchat_ring";
        options.statusBarNotificationConfig = configs;

        // 配置华为离线推送证书名称
        MixPushConfig config = new MixPushConfig();
        // The name the SDK uses to look up the Huawei offline push certificate.
        config.hwCertificateName = "weldefen";
        options.mixPushConfig = config;

        // 配置是否需要预下载附件缩略图
        options.preloadAttach = false;

        // 用户信息提供者
        options.userInfoProvider = new UserInfoProvider() {
            @Override
            public UserInfo getUserInfo(String account) {
                return null;
            }

            @Override
            public String getDisplayNameForMessageNotifier(String s, String s1, SessionTypeEnum sessionTypeEnum) {
                return null;
            }

            @Override
            public Bitmap getAvatarForMessageNotifier(SessionTypeEnum sessionType, String account) {
                return null;
            }
        };
        return options;
    }

    private LoginInfo loginInfo() {
        return null;
    }
}
