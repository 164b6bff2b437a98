/* Stand-in for the NetEase IM/call SDK (the real one cannot be had here); see README. */
package com.netease.nimlib.sdk.avchat.model;

public class AVChatAudioFrame {
}
