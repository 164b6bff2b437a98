/*
 * Robolectric tests driving VideoActivity and VideoApplication through the IM SDK classes, with
 * OtherParty acting as the remote user and server. Most tests log DOCTOR in via launch, which
 * registers the account, builds the activity with the given extras and idles the main looper with
 * reply() so login and the follow-up call complete. Helpers read the call overlay through the
 * StartRun helpers, find views by resource name and inject touches straight into the touch zone's
 * listener; assertions then check toasts, YLog lines under the WeldefenVideo tag, window layout
 * params and the SDK's render and capture state.
 */
package com.weldefen.com;

import static org.junit.Assert.*;
import static com.weldefen.com.StartRun.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.OtherParty;
import com.netease.nimlib.sdk.avchat.constant.AVChatEventType;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatParameters;
import com.weldefen.com.Utils.YLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;


/** Calls, answers and hang-ups of the module, run from the Application and Activity with the SDK stand-in as the other party. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1080dp-h1920dp-mdpi")
public class VideoActivityTest {
    private static final String DOCTOR = "doctor";
    private static final String PATIENT = "patient";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the latest built activity so tests can destroy it; each launch overwrites it.
     */
    private ActivityController<VideoActivity> controller;

    /** Logs in as DOCTOR and, with a peer, calls it. */
    private VideoActivity launch(String peer, int identityType, int conversationType) {
        register(DOCTOR);
        Intent intent = new Intent(app, VideoActivity.class).putExtra("account", DOCTOR).putExtra("peer", peer)
                .putExtra("invitation", "invite").putExtra("identityType", identityType)
                .putExtra("conversationType", conversationType);
        controller = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        // Idles long enough for the login reply and, when a peer is given, the call request that
        // login success triggers.
        reply();
        return controller.get();
    }

    /** A placed call that the patient answered and joined. */
    private void talking(int identityType, int conversationType) {
        register(PATIENT);
        launch(PATIENT, identityType, conversationType);
        // The patient accepts and then joins, which fires startCall and moves the remote video
        // into the large view.
        OtherParty.answer(AVChatEventType.CALLEE_ACK_AGREE);
        OtherParty.join();
    }

    private boolean windowShown() {
        reply();
        // Only an attached overlay counts, because window() also returns one that was detached at
        // hang-up.
        return window() != null && window().isAttachedToWindow();
    }

    private <T extends View> T view(String name) {
        return window().findViewById(app.getResources().getIdentifier(name, "id", app.getPackageName()));
    }

    private WindowManager.LayoutParams windowParams() {
        return (WindowManager.LayoutParams) window().getLayoutParams();
    }

    private View button() {
        ViewGroup touchZone = view("touch_zone");
        // The hang-up button is the touch zone's second child when present; null lets tests assert
        // that some call types show no button.
        return touchZone.getChildCount() > 1 ? touchZone.getChildAt(1) : null;
    }

    private static boolean logged(String message) {
        // Matches by suffix because YLog prefixes each message with the calling class, method and
        // line.
        return ShadowLog.getLogsForTag("WeldefenVideo").stream().anyMatch(item -> item.msg.endsWith(message));
    }

    private static AVChatManager sdk() {
        return AVChatManager.getInstance();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private void touch(int action, float... xy) {
        // xy holds x,y pairs, one per pointer, so four floats make a two-finger event with pointer
        // ids 0 and 1.
        int pointers = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        View touchZone = view("touch_zone");
        // Calls the listener directly instead of dispatching through the view hierarchy, so it
        // sees the coordinates exactly as given.
        shadowOf(touchZone).getOnTouchListener().onTouch(touchZone,
                MotionEvent.obtain(now, now, action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** Two fingers spread from `from` px to `to` px apart, then lift. */
    private void pinch(float from, float to) {
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        // The index shift marks the second finger (index 1) as the one going down or up; the gap
        // between the fingers starts at from and ends at to.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 100 + from, 100);
        touch(MotionEvent.ACTION_MOVE, 100, 100, 100 + to, 100);
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 100 + to, 100);
        touch(MotionEvent.ACTION_UP, 100, 100);
    }

    private void assertWindowSize(int width, int height, int smallWidth, int smallHeight, int buttonSize) {
        assertEquals(width, windowParams().width);
        assertEquals(height, windowParams().height);
        assertEquals(smallWidth, view("small_size_frame_layout").getLayoutParams().width);
        assertEquals(smallHeight, view("small_size_frame_layout").getLayoutParams().height);
        assertEquals(buttonSize, button().getLayoutParams().width);
    }

    @Test
    public void appStartInitsSdkAndHandsIncomingCallsOn() {
        SDKOptions options = NIMClient.getOptions();
        // Pins the notification, push, preload and user-info options NIMClient holds after the
        // application has started.
        assertEquals(Color.GREEN, options.statusBarNotificationConfig.ledARGB);
        assertEquals("android.resource://com.weldefen.user/raw/avchat_ring", options.statusBarNotificationConfig.notificationSound);
        assertEquals("weldefen", options.mixPushConfig.hwCertificateName);
        assertFalse(options.preloadAttach);
        assertNotNull(options.userInfoProvider);
        // With no screen open, the incoming call still reaches the start's VideoStartCallBack.
        OtherParty.callIn(PATIENT, "invite");
        assertTrue(logged("no screen to answer the call from " + PATIENT));
    }

    @Test
    public void loginNeedsRegisteredAccountWithItsToken() {
        launch(null, 2, 1);
        assertTrue(VideoUserUtils.isLoginSuccess);
        assertEquals(DOCTOR, NIMClient.getService(AuthService.class).getAccount());

        // A token other than the lowercase MD5 of the account is refused with code 302 and leaves
        // isLoginSuccess false.
        OtherParty.register(PATIENT, "not the md5");
        controller = Robolectric.buildActivity(VideoActivity.class, new Intent(app, VideoActivity.class).putExtra("account", PATIENT)).setup();
        reply();
        assertFalse(VideoUserUtils.isLoginSuccess);
        assertTrue(logged("login failed: 302"));
    }

    @Test
    public void destroyLogsOut() {
        launch(null, 2, 1);
        controller.destroy();
        assertFalse(VideoUserUtils.isLoginSuccess);
        assertNull(NIMClient.getService(AuthService.class).getAccount());
    }

    @Test
    public void incomingCallIsAcceptedAndStaleOneFails() {
        VideoActivity activity = launch(null, 2, 1);
        AVChatData data = OtherParty.callIn(PATIENT, "invite");
        assertTrue(windowShown());
        assertTrue(logged("afterPassiveStartCall"));
        assertSame(view("large_size_preview"), sdk().getLocalRender().getParent());

        OtherParty.hangUp();
        assertFalse(windowShown());
        // After the caller has hung up, accepting the same stale call data fails with a connection
        // toast and leaves RTC, video and preview all off.
        activity.accept(data);
        reply();
        assertEquals("建立连接失败", toast());
        assertFalse(windowShown());
        assertFalse(sdk().isRtcEnabled() || sdk().isVideoEnabled() || sdk().isPreviewStarted());
    }

    @Test
    public void callOpensFullScreenForGuidePreConsultation() {
        register(PATIENT);
        launch(PATIENT, 1, 1);
        assertTrue(windowShown());
        // Identity type 1 with conversation type 1 opens a full-screen 1080×1920 window with a
        // 360×480 small view and a 90 px button.
        assertWindowSize(1080, 1920, 360, 480, 90);
        assertEquals("等待导医接听", toast());
        assertTrue(logged("beforeActiveConnected 0"));
        assertSame(view("large_size_preview"), sdk().getLocalRender().getParent());
        assertTrue(sdk().isRtcEnabled() && sdk().isVideoEnabled() && sdk().isPreviewStarted());
        assertNotNull(sdk().getCapturer());
        assertNull(sdk().getParameters().get(AVChatParameters.KEY_SERVER_VIDEO_RECORD));
    }

    @Test
    public void callOpensWindowOtherwiseAndButtonOnlyWhereDue() {
        register(PATIENT);
        launch(PATIENT, 2, 1);
        // Other identity types get a 432×480 window at x 648, which is 1080 − 432, the right edge
        // of the screen.
        assertWindowSize(432, 480, 144, 120, 43);
        assertEquals(648, windowParams().x);
        assertEquals("等待用户接听", toast());
        controller.destroy();

        // Conversation type 2 keeps the small window but shows no hang-up button and turns on
        // server video recording.
        launch(PATIENT, 1, 2);
        assertEquals(432, windowParams().width);
        assertNull(button());
        assertEquals(true, sdk().getParameters().get(AVChatParameters.KEY_SERVER_VIDEO_RECORD));
    }

    @Test
    public void callToOfflineOrWithoutLoginFails() {
        // Calling an unregistered account fails with code 11001, an offline toast, no window and
        // RTC left off.
        VideoActivity activity = launch("nobody", 2, 1);
        assertEquals("用户已离线,请稍后再试", toast());
        assertTrue(logged("beforeActiveConnected 11001"));
        assertFalse(windowShown());
        assertFalse(sdk().isRtcEnabled());

        VideoUserUtils.logoutForNIM();
        register(PATIENT);
        // After logout a new VideoUtils still tries to call, and the request fails with a
        // launch-failure toast and no window.
        new VideoUtils(activity, 2, 1, activity).call(PATIENT, "invite");
        reply();
        assertEquals("通话发起失败", toast());
        assertFalse(windowShown());
    }

    @Test
    public void calleeAnswersBusyRejectOrAgree() {
        register(PATIENT);
        AVChatEventType[] events = {AVChatEventType.CALLEE_ACK_BUSY, AVChatEventType.CALLEE_ACK_REJECT, AVChatEventType.CALLEE_ACK_AGREE};
        String[] toasts = {"用户正在通话中,请稍后再试", "用户暂时无法接听,请稍后再试", "用户已接听"};
        // Each round uses a fresh activity; only CALLEE_ACK_AGREE, the third event, leaves the
        // window shown.
        for (int i = 0; i < 3; i++) {
            launch(PATIENT, 2, 1);
            OtherParty.answer(events[i]);
            assertEquals(toasts[i], toast());
            assertTrue(logged("afterActiveStartCall " + events[i]));
            assertEquals(i == 2, windowShown());
            controller.destroy();
        }
    }

    @Test
    public void unansweredCallHangsUpOn91stSecond() {
        register(PATIENT);
        launch(PATIENT, 2, 1);
        // The wait lasts 90 seconds: the window is still up after 90 one-second steps, and the
        // call ends with a no-answer toast on the 91st.
        seconds(90);
        assertTrue(windowShown());
        seconds(1);
        assertEquals("用户无人接听", toast());
        assertTrue(logged("afterActiveEndCall"));
        assertFalse(windowShown());
    }

    @Test
    public void joinedPeerTakesLargeViewAndTimerCounts() {
        talking(2, 1);
        // Once the peer joins, the local preview moves to the small view and the remote render
        // takes the large one.
        assertSame(view("small_size_preview"), sdk().getLocalRender().getParent());
        assertSame(view("large_size_preview"), sdk().getRemoteRender(PATIENT).getParent());
        assertTrue(logged("startCall"));
        seconds(3);
        assertEquals("00:00:03", ((TextView) view("timer")).getText().toString());
    }

    @Test
    public void hangUpButtonEndsCallAndReleasesObservers() {
        talking(2, 1);
        button().performClick();
        reply();
        assertTrue(logged("beforeActiveEndCall"));
        assertTrue(logged("afterActiveEndCall"));
        assertFalse(windowShown());
        assertFalse(sdk().isRtcEnabled());
        OtherParty.hangUp();
        // The local hang-up released the observers, so a later remote hang-up no longer reaches
        // afterPassiveEndCall.
        assertFalse(logged("afterPassiveEndCall"));

        // A tap while the call is still being placed does nothing; once placed, the button hangs up.
        VideoActivity activity = controller.get();
        new VideoUtils(activity, 2, 1, activity).call(PATIENT, "invite");
        button().performClick();
        assertTrue(windowShown());
        assertEquals("等待用户接听", toast());
        button().performClick();
        assertFalse(windowShown());
    }

    @Test
    public void remoteHangUpEndsCall() {
        talking(2, 1);
        seconds(2);
        TextView timer = view("timer");
        OtherParty.hangUp();
        assertTrue(logged("afterPassiveEndCall"));
        assertFalse(windowShown());
        // The timer view was taken before the hang-up and reads zero afterwards, so ending the
        // call resets it.
        assertEquals("00:00:00", timer.getText().toString());
    }

    @Test
    public void abnormalExitHangsUpOnlyWhileWaitingOrTalking() {
        register(PATIENT);
        launch(PATIENT, 2, 1);
        OtherParty.answer(AVChatEventType.CALLEE_ACK_BUSY);
        controller.destroy();
        // The busy answer already ended the call, so destroying the screen does not hang up again.
        assertFalse(logged("beforeActiveEndCall"));

        launch(PATIENT, 2, 1);
        seconds(1);
        // While still waiting for an answer, destroying the screen hangs up through onDestroy and
        // removes the window.
        controller.destroy();
        assertTrue(logged("beforeActiveEndCall"));
        assertFalse(windowShown());
    }

    @Test
    public void dragMovesWindowAndTapSwapsViews() {
        talking(2, 1);
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 120, 110);
        touch(MotionEvent.ACTION_UP, 120, 110);
        // A drag of 20 px right and 10 px down moves the window from 648,0 to 668,10 and does not
        // swap the views.
        assertEquals(668, windowParams().x);
        assertEquals(10, windowParams().y);
        assertSame(view("small_size_preview"), sdk().getLocalRender().getParent());

        touch(MotionEvent.ACTION_DOWN, 100, 100);
        // A movement of only 2 px by 1 px counts as a tap, which swaps the local and remote
        // renders between the large and small views.
        touch(MotionEvent.ACTION_UP, 102, 101);
        assertSame(view("large_size_preview"), sdk().getLocalRender().getParent());
        assertSame(view("small_size_preview"), sdk().getRemoteRender(PATIENT).getParent());
    }

    @Test
    public void pinchOfMoreThan20pxChangesSize() {
        talking(2, 1);
        // Spreading by 20 px changes nothing, 30 px goes full size, pinching in by 20 px keeps it
        // and 30 px goes back, so the threshold is strictly more than 20 px.
        pinch(300, 320);
        assertWindowSize(432, 480, 144, 120, 43);
        pinch(300, 330);
        assertWindowSize(1080, 1920, 360, 480, 90);
        pinch(300, 280);
        assertEquals(1080, windowParams().width);
        pinch(300, 270);
        assertWindowSize(432, 480, 144, 120, 43);
    }

    @Test
    public void poorNetworkWarnsAtType4AndHangsUpAbove() {
        talking(2, 1);
        // Quality 4 only warns; quality 5 ends the call with a poor-network toast.
        OtherParty.networkQuality(4);
        assertEquals("当前通话质量不佳", toast());
        assertTrue(windowShown());
        OtherParty.networkQuality(5);
        assertEquals("网络状况不佳,请稍后再试", toast());
        assertFalse(windowShown());
    }

    @Test
    public void tenEmptyStatsInARowHangUp() {
        talking(2, 1);
        for (int i = 0; i < 9; i++) {
            OtherParty.sessionStats(0, 0);
        }
        // A sample with a non-zero second value resets the run, so nine empty samples before it
        // and nine after do not hang up, while the tenth in a row does.
        OtherParty.sessionStats(0, 30);
        for (int i = 0; i < 9; i++) {
            OtherParty.sessionStats(0, 0);
        }
        assertEquals("当前通话质量不佳", toast());
        assertTrue(windowShown());
        OtherParty.sessionStats(0, 0);
        assertEquals("网络状况不佳，请稍后再试", toast());
        assertFalse(windowShown());
    }

    @Test
    public void ylogPrefixesTheCaller() {
        YLog.info("hello");
        YLog.in();
        assertTrue(ShadowLog.getLogsForTag("WeldefenVideo").stream()
                .anyMatch(item -> item.msg.matches("VideoActivityTest\\.ylogPrefixesTheCaller\\(\\d+\\):hello")));
        // YLog puts the simple class name, the method and the line in parentheses before a colon,
        // and in() logs an [IN] marker.
        assertTrue(logged("):[IN]"));
    }
}
