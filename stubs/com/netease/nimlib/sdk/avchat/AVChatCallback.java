/* Stand-in for the NetEase IM/call SDK (the real one cannot be had here); see README. */
package com.netease.nimlib.sdk.avchat;

public interface AVChatCallback<T> {
    void onSuccess(T result);

    void onFailed(int code);

    void onException(Throwable exception);
}
