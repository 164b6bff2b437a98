/*
 * Receives each incoming video call's data so the implementer can answer it.
 */
package com.weldefen.com.inter;

import com.netease.nimlib.sdk.avchat.model.AVChatData;

/**
 * 视频呼入回调
 */
public interface VideoStartCallBack {
    void onComingCall(AVChatData data);
}
