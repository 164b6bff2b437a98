/* Stand-in for the NetEase IM/call SDK (the real one cannot be had here); see README. */
package com.netease.nimlib.sdk.avchat.model;

public class AVChatSessionStats {
    public int rxAudioPacketsPerSecond;
    public int rxVideoPacketsPerSecond;
    public int txAudioPacketsPerSecond;
    public int txVideoPacketsPerSecond;
    public int audioGapPacket;
    public int sessionDuration;
}
