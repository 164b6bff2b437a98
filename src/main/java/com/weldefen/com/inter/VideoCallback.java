package com.weldefen.com.inter;

import com.netease.nimlib.sdk.avchat.constant.AVChatEventType;
import com.netease.nimlib.sdk.avchat.model.AVChatData;

/**
 * 视频通话过程回调
 */
public interface VideoCallback {
    //主叫发起通话结果：0 成功，其余为失败码，-1 为异常
    void beforeActiveConnected(int code);

    //主叫收到被叫响应
    void afterActiveStartCall(AVChatData data, AVChatEventType event);

    //被叫接听前
    void beforePassiveStartCall();

    //被叫接听后
    void afterPassiveStartCall();

    //对方加入，开始问诊
    void startCall();

    //主动挂断前
    void beforeActiveEndCall();

    //主动挂断后
    void afterActiveEndCall();

    //被动挂断后
    void afterPassiveEndCall();
}
