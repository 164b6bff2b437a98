package com.weldefen.com;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.netease.nimlib.sdk.avchat.OtherParty;
import com.netease.nimlib.sdk.avchat.constant.AVChatEventType;
import com.weldefen.com.Utils.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

/**
 * The start run (see README): the Activity on Robolectric, with its inputs from -D properties
 * (account, peer, invitation, identityType, conversationType; without a peer, -Dcaller calls in).
 * The SDK stand-in plays the other party: it answers, joins, talks a few seconds and hangs up.
 * Prints what shows: toasts, the timer, the window and the YLog lines.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1080dp-h1920dp-mdpi")
public class StartRun {

    /** Registers the account on the stand-in's server side, with the token VideoUserUtils logs in with. */
    static void register(String account) {
        OtherParty.register(account, CommonUtils.MD5(account).toLowerCase());
    }

    /** Lets the stand-in answer the requests made so far, and those that their answers make (login, then call). */
    static void reply() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2 * OtherParty.ROUND_TRIP_MS));
    }

    static void seconds(int n) {
        for (int i = 0; i < n; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /** The newest call window, attached or not. */
    static View window() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        View window = null;
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                window = view;
            }
        }
        return window;
    }

    private static int toasts;

    private static void show(String step) {
        reply();
        View window = window();
        String shows = "no window";
        if (window != null && window.isAttachedToWindow()) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
            TextView timer = window.findViewById(RuntimeEnvironment.getApplication().getResources()
                    .getIdentifier("timer", "id", RuntimeEnvironment.getApplication().getPackageName()));
            shows = "window " + params.width + "x" + params.height + " at " + params.x + "," + params.y
                    + ", timer " + timer.getText();
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            shows += ", toast: " + ShadowToast.getTextOfLatestToast();
        }
        System.out.println(">>> " + step + ": " + shows);
    }

    @Test
    public void run() {
        ShadowLog.stream = System.out;
        String account = System.getProperty("account", "doctor");
        String peer = System.getProperty("peer");
        String other = peer != null ? peer : System.getProperty("caller", "patient");
        String invitation = System.getProperty("invitation", "");
        register(account);
        register(other);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)
                .putExtra("account", account).putExtra("peer", peer).putExtra("invitation", invitation)
                .putExtra("identityType", Integer.getInteger("identityType", 2))
                .putExtra("conversationType", Integer.getInteger("conversationType", 1));
        ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        if (peer != null) {
            show("call placed to " + peer);
            OtherParty.answer(AVChatEventType.CALLEE_ACK_AGREE);
            show("answered");
        } else {
            OtherParty.callIn(other, invitation);
            show("call from " + other + " accepted");
        }
        OtherParty.join();
        for (int i = 1; i <= 3; i++) {
            seconds(1);
            show("talking");
        }
        OtherParty.hangUp();
        show(other + " hung up");
        controller.destroy();
        show("closed");
    }
}
