/* Stand-in for the NetEase IM/call SDK (the real one cannot be had here); see README. */
package com.netease.nimlib.sdk.avchat;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.constant.AVChatEventType;
import com.netease.nimlib.sdk.avchat.model.AVChatCalleeAckEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatCommonEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatNetworkStats;
import com.netease.nimlib.sdk.avchat.model.AVChatSessionStats;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The server side (registered accounts and their tokens, chat ids) and the other party of a call,
 * played by tests and the start run. Each event reaches only the observers registered when it is sent.
 */
public class OtherParty {
    public static final long ROUND_TRIP_MS = 50;
    private static final Map<String, String> tokens = new HashMap<>();
    private static long lastChatId;

    public static void register(String account, String token) {
        tokens.put(account, token);
    }

    /** The token of a registered account, or null. */
    public static String tokenOf(String account) {
        return tokens.get(account);
    }

    /** The server answers a request on the main thread after a network round trip. */
    public static void reply(Runnable answer) {
        new Handler(Looper.getMainLooper()).postDelayed(answer, ROUND_TRIP_MS);
    }

    static long newChatId() {
        return ++lastChatId;
    }

    private static AVChatManager manager() {
        return AVChatManager.getInstance();
    }

    private static <T> void deliver(List<Observer<T>> observers, T event) {
        for (Observer<T> observer : new ArrayList<>(observers)) {
            observer.onEvent(event);
        }
    }

    private static List<AVChatStateObserver> stateObservers() {
        return new ArrayList<>(manager().stateObservers);
    }

    /** The other party calls this client. */
    public static AVChatData callIn(String account, String extra) {
        AVChatData data = new AVChatData(newChatId(), account, extra);
        manager().chat = data;
        deliver(manager().incomingCallObservers, data);
        return data;
    }

    /** The callee answers the call this client placed; busy and reject end it. */
    public static void answer(AVChatEventType event) {
        if (event != AVChatEventType.CALLEE_ACK_AGREE) {
            manager().chat = null;
        }
        deliver(manager().calleeAckObservers, new AVChatCalleeAckEvent(event));
    }

    public static void join() {
        String account = manager().chat.getAccount();
        for (AVChatStateObserver observer : stateObservers()) {
            observer.onUserJoined(account);
        }
    }

    public static void hangUp() {
        manager().chat = null;
        deliver(manager().hangUpObservers, new AVChatCommonEvent());
    }

    public static void sessionStats(int rxAudioPacketsPerSecond, int rxVideoPacketsPerSecond) {
        AVChatSessionStats stats = new AVChatSessionStats();
        stats.rxAudioPacketsPerSecond = rxAudioPacketsPerSecond;
        stats.rxVideoPacketsPerSecond = rxVideoPacketsPerSecond;
        for (AVChatStateObserver observer : stateObservers()) {
            observer.onSessionStats(stats);
        }
    }

    public static void networkQuality(int quality) {
        String account = manager().chat.getAccount();
        for (AVChatStateObserver observer : stateObservers()) {
            observer.onNetworkQuality(account, quality, new AVChatNetworkStats());
        }
    }
}
