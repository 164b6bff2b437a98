/*
 * Logs the account from the intent in to the IM SDK on create and, once login succeeds, places a
 * video call to the peer extra when one is given. VideoApplication reaches this same instance
 * through its activity field to answer incoming calls. Each call or answer builds a fresh
 * VideoUtils from the identityType and conversationType extras (defaults 2 and 1) and keeps it in
 * the video field, which onDestroy uses to hang up before logging out. The activity is both the
 * login callback and the call callback, and every call callback only logs.
 */
package com.weldefen.com;

import android.app.Activity;
import android.os.Bundle;

import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.avchat.constant.AVChatEventType;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.weldefen.com.Utils.YLog;
import com.weldefen.com.inter.VideoCallback;
import com.weldefen.com.inter.VideoUserCallback;

/**
 * 登录后呼叫 peer（如有），接听呼入的视频；退出时挂断并登出。
 * Intent extras: account, peer, invitation, identityType, conversationType.
 */
public class VideoActivity extends Activity implements VideoUserCallback, VideoCallback {
    private VideoUtils video;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((VideoApplication) getApplication()).activity = this;
        VideoUserUtils.loginForNIM(getIntent().getStringExtra("account"), this);
    }

    @Override
    protected void onDestroy() {
        // Null until a call is placed or accepted; with no peer and no incoming call there is
        // nothing to hang up.
        if (video != null) {
            video.isTalkingAndHandUp();
        }
        VideoUserUtils.logoutForNIM();
        ((VideoApplication) getApplication()).activity = null;
        super.onDestroy();
    }

    private VideoUtils newVideo() {
        video = new VideoUtils(this, getIntent().getIntExtra("identityType", 2),
                getIntent().getIntExtra("conversationType", 1), this);
        return video;
    }

    void accept(AVChatData data) {
        newVideo().accept(data);
    }

    @Override
    public void onSuccess(LoginInfo loginInfo) {
        String peer = getIntent().getStringExtra("peer");
        if (peer != null) {
            newVideo().call(peer, getIntent().getStringExtra("invitation"));
        }
    }

    @Override
    public void onFailed(int code) {
        YLog.error("login failed: " + code);
    }

    @Override
    public void onException(Throwable throwable) {
        YLog.error("login exception", throwable);
    }

    @Override
    public void beforeActiveConnected(int code) {
        YLog.info("beforeActiveConnected " + code);
    }

    @Override
    public void afterActiveStartCall(AVChatData data, AVChatEventType event) {
        YLog.info("afterActiveStartCall " + event);
    }

    @Override
    public void beforePassiveStartCall() {
        YLog.info("beforePassiveStartCall");
    }

    @Override
    public void afterPassiveStartCall() {
        YLog.info("afterPassiveStartCall");
    }

    @Override
    public void startCall() {
        YLog.info("startCall");
    }

    @Override
    public void beforeActiveEndCall() {
        YLog.info("beforeActiveEndCall");
    }

    @Override
    public void afterActiveEndCall() {
        YLog.info("afterActiveEndCall");
    }

    @Override
    public void afterPassiveEndCall() {
        YLog.info("afterPassiveEndCall");
    }
}
