/*
 * Initialises the IM SDK at process start and hands each incoming call to the VideoActivity held
 * in the activity field, or only logs a warning with the caller's account when no screen is open.
 */
package com.weldefen.com;

import android.app.Application;

import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.weldefen.com.Utils.YLog;
import com.weldefen.com.inter.VideoStartCallBack;

/**
 * 应用入口：初始化网易通信，呼入的视频交给当前界面接听
 */
public class VideoApplication extends Application implements VideoStartCallBack {
    VideoActivity activity;

    @Override
    public void onCreate() {
        super.onCreate();
        new VideoStartAppUtils(this, this).init();
    }

    @Override
    public void onComingCall(AVChatData data) {
        if (activity != null) {
            activity.accept(data);
        } else {
            YLog.warning("no screen to answer the call from " + data.getAccount());
        }
    }
}
