/* Stand-in for the NetEase IM/call SDK (the real one cannot be had here); see README. */
package com.netease.nimlib.sdk.avchat;

import android.view.View;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatCalleeAckEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatCameraCapturer;
import com.netease.nimlib.sdk.avchat.model.AVChatCommonEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatNotifyOption;
import com.netease.nimlib.sdk.avchat.model.AVChatParameters;
import com.netease.nimlib.sdk.avchat.model.AVChatSurfaceViewRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The call service of one client; it keeps what it is handed and the call under way. */
public class AVChatManager {
    /** call2 from a client that is not logged in. */
    public static final int NOT_LOGGED_IN = 403;
    /** accept2 or hangUp2 for a chat id that is not the call under way. */
    public static final int NO_SUCH_CHAT = 404;
    /** call2 to an account the server does not know. */
    public static final int PEER_OFFLINE = 11001;

    final List<Observer<AVChatData>> incomingCallObservers = new ArrayList<>();
    final List<Observer<AVChatCalleeAckEvent>> calleeAckObservers = new ArrayList<>();
    final List<Observer<AVChatCommonEvent>> hangUpObservers = new ArrayList<>();
    final List<AVChatStateObserver> stateObservers = new ArrayList<>();
    AVChatData chat;
    private boolean rtcEnabled;
    private boolean videoEnabled;
    private boolean previewStarted;
    private AVChatParameters parameters;
    private AVChatCameraCapturer capturer;
    private View localRender;
    private final Map<String, View> remoteRenders = new HashMap<>();

    public static AVChatManager getInstance() {
        return NIMClient.getService(AVChatManager.class);
    }

    private static <T> void observe(List<T> observers, T observer, boolean register) {
        if (register) {
            observers.add(observer);
        } else {
            observers.remove(observer);
        }
    }

    public void observeIncomingCall(Observer<AVChatData> observer, boolean register) {
        observe(incomingCallObservers, observer, register);
    }

    public void observeCalleeAckNotification(Observer<AVChatCalleeAckEvent> observer, boolean register) {
        observe(calleeAckObservers, observer, register);
    }

    public void observeHangUpNotification(Observer<AVChatCommonEvent> observer, boolean register) {
        observe(hangUpObservers, observer, register);
    }

    public void observeAVChatState(AVChatStateObserver observer, boolean register) {
        observe(stateObservers, observer, register);
    }

    /**
     * Only sets a flag here, and no call in this stub checks it; the SDK's enableRtc starts its
     * audio and video engine.
     */
    public void enableRtc() {
        rtcEnabled = true;
    }

    public void disableRtc() {
        rtcEnabled = false;
    }

    public void enableVideo() {
        videoEnabled = true;
    }

    public void disableVideo() {
        videoEnabled = false;
    }

    /**
     * Only sets a flag, unlike the SDK, which starts the camera preview.
     */
    public void startVideoPreview() {
        previewStarted = true;
    }

    public void stopVideoPreview() {
        previewStarted = false;
    }

    public void setParameters(AVChatParameters parameters) {
        this.parameters = parameters;
    }

    public void setupVideoCapturer(AVChatCameraCapturer capturer) {
        this.capturer = capturer;
    }

    /** A null render unbinds the local stream. */
    public void setupLocalVideoRender(AVChatSurfaceViewRenderer render, boolean mirror, int scalingType) {
        // Mirror and scalingType are ignored and nothing is drawn, while the SDK mirrors, scales
        // and renders the local stream into this view.
        localRender = render;
    }

    /** A null render unbinds that account's stream. */
    public void setupRemoteVideoRender(String account, AVChatSurfaceViewRenderer render, boolean mirror, int scalingType) {
        remoteRenders.put(account, render);
    }

    /** Places a call to an account registered on the server side. */
    public void call2(String account, AVChatType type, AVChatNotifyOption option, AVChatCallback<AVChatData> callback) {
        // Unlike the SDK, nothing goes over a network: login is read from AuthService, and the
        // peer must have been registered with OtherParty. For example, an unregistered account
        // gets onFailed(11001) on the main thread after 50 ms, and no chat is set.
        int refused = NIMClient.getService(AuthService.class).getAccount() == null ? NOT_LOGGED_IN
                : OtherParty.tokenOf(account) == null ? PEER_OFFLINE : 0;
        if (refused == 0) {
            chat = new AVChatData(OtherParty.newChatId(), account, option.extendMessage);
        }
        AVChatData placed = chat;
        OtherParty.reply(() -> {
            if (refused == 0) {
                callback.onSuccess(placed);
            } else {
                callback.onFailed(refused);
            }
        });
    }

    public void accept2(long chatId, AVChatCallback<Void> callback) {
        replyForChat(chatId, callback);
    }

    /** Ends the call under way. */
    public void hangUp2(long chatId, AVChatCallback<Void> callback) {
        if (replyForChat(chatId, callback)) {
            chat = null;
        }
    }

    /** Succeeds only for the chat id of the call under way. */
    private boolean replyForChat(long chatId, AVChatCallback<Void> callback) {
        boolean current = chat != null && chat.getChatId() == chatId;
        OtherParty.reply(() -> {
            if (current) {
                callback.onSuccess(null);
            } else {
                callback.onFailed(NO_SUCH_CHAT);
            }
        });
        return current;
    }

    public boolean isRtcEnabled() {
        return rtcEnabled;
    }

    public boolean isVideoEnabled() {
        return videoEnabled;
    }

    public boolean isPreviewStarted() {
        return previewStarted;
    }

    public AVChatParameters getParameters() {
        return parameters;
    }

    public AVChatCameraCapturer getCapturer() {
        return capturer;
    }

    public View getLocalRender() {
        return localRender;
    }

    public View getRemoteRender(String account) {
        return remoteRenders.get(account);
    }
}
