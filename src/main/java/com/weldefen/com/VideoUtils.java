/*
 * Runs a one-to-one video call in a floating overlay window, either placing the call or answering
 * one, through the AVChatManager singleton. The constructor registers this object as the
 * call-state observer and also registers the answer and hang-up observers; these are registered
 * nowhere else. call or accept then builds the overlay through showVideoArea and initLayout,
 * configures the SDK and starts the local preview. onUserJoined moves the local picture to the
 * small frame and the remote one to the large frame, then starts the talk timer. Every ending path
 * disables video and RTC, detaches the renderers in closeSession and removes the window and
 * observers in hideVideoArea. Handler loops count the 90-second answer timeout and the talk
 * duration, and the touch listener drags the window, pinches between window and full screen, and
 * swaps the pictures on a tap.
 */
package com.weldefen.com;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.AVChatCallback;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.AVChatStateObserver;
import com.netease.nimlib.sdk.avchat.constant.AVChatEventType;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatAudioFrame;
import com.netease.nimlib.sdk.avchat.model.AVChatCalleeAckEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatCameraCapturer;
import com.netease.nimlib.sdk.avchat.model.AVChatCommonEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatNetworkStats;
import com.netease.nimlib.sdk.avchat.model.AVChatNotifyOption;
import com.netease.nimlib.sdk.avchat.model.AVChatParameters;
import com.netease.nimlib.sdk.avchat.model.AVChatSessionStats;
import com.netease.nimlib.sdk.avchat.model.AVChatSurfaceViewRenderer;
import com.netease.nimlib.sdk.avchat.model.AVChatVideoCapturerFactory;
import com.netease.nimlib.sdk.avchat.model.AVChatVideoFrame;
import com.weldefen.com.Utils.TransformUtils;
import com.weldefen.com.Utils.YLog;
import com.weldefen.com.inter.VideoCallback;

import java.util.Map;

/**
 * @Title: VideoUtils.java
 * @Description: 视频类
 */

public class VideoUtils implements AVChatStateObserver {
    private static final String TAG = "VideoUtils";
    private VideoCallback callback;
    private Activity activity;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams wmParams;
    private View videoView;
    private LinearLayout largeSizePreviewLayout;
    private FrameLayout largeSizeFrameLayout;
    private LinearLayout smallSizePreviewLayout;
    private FrameLayout smallSizeFrameLayout;
    private LinearLayout touchLayout;
    /**
     * True from startTalkTimer until stopTalkTimer; the talk runnable reschedules itself only
     * while it holds, toggleLocalView ignores taps while it is false, and isTalking reads it.
     */
    private boolean timerFlag = false;
    /**
     * Set from a successful call2 or from the data passed to accept; handUp returns early while it
     * is null, and binding remote video reads its account, so remote rendering needs it assigned
     * first.
     */
    private AVChatData avChatData = null;
    private int identityType;    //用户身份:1:导医  2：用户
    private int conversationType; //分诊类型  1：预问诊   2：后问诊
    private int screenWidth = 0;  //屏幕宽度
    private int screenHeight = 0; //屏幕高度
    private int windowWidth = 0;   //窗体大尺寸宽度
    private int windowHeight = 0;  //窗体长大尺寸高度
    private int smallScreenWidth = 0;    //全屏 小窗体长度
    private int smallScreenHeight = 0;   //全屏 小窗体高度
    private int smallWindowWidth = 0;    //小窗体长度
    private int smallWindowHeight = 0;   //小窗体高度
    private int screenButtonWidth = 0;   //全屏播放按钮宽度
    private int screenButtonHeight = 0;  //全屏播放按钮高度
    private int windowButtonWidth = 0;   //窗体模式播放按钮宽度
    private int windowButtonHeight = 0;  //窗体模式播放按钮高度
    private int buttonBottom = 0;        //底部按钮与底部的Margin
    private AVChatCameraCapturer mVideoCapturer = null; //视频捕捉器
    private boolean fullScreenStatus = false;   //当前是否全屏状态,false为非全屏,true为全屏
    /**
     * Finger count as tracked by the touch listener: 1 on the first finger, raised by each extra
     * finger and lowered when one lifts, 0 after the last lift; 1 means drag, 2 means the pinch
     * distance is tracked.
     */
    private int touchMode = 0;
    /**
     * True while the local picture should be in the large frame, as call() puts it there;
     * onUserJoined and each tap swap flip it.
     */
    private boolean showLocalLargeView = true; //是否展示本地图幅,默认为true,即同方展示
    /**
     * The two renderers are created in init and reused for every session; setSurfaceView moves
     * them between the preview layouts and closeSession only detaches them.
     */
    private AVChatSurfaceViewRenderer smallRender;
    private AVChatSurfaceViewRenderer largeRender;
    private ImageView handUpButton = null; //摁钮
    private TextView timerView = null;
    private int talkSeconds = 0;   //通话时长,单位,s
    /**
     * Counts consecutive onSessionStats reports with zero received audio and video packets; any
     * report with packets sets it back to 0, and the tenth zero report in a row hangs up.
     */
    private int talkingNoDataTime = 0;  //通话中，多少秒无数据跳动
    /**
     * Bound to the looper of the thread that builds this object; stopTalkTimer sets it to null and
     * startTalkTimer creates a new one.
     */
    private Handler talkTimerHandler = new Handler();
    /**
     * Each run adds one second, shows the formatted total in timerView and schedules itself again
     * one second later only while timerFlag is set, so clearing the flag ends the loop at the next
     * run.
     */
    private Runnable talkTimerRunnable = new Runnable() {
        @Override
        public void run() {
            YLog.info("talkSeconds = " + talkSeconds);
            talkSeconds++;
            timerView.setText(TransformUtils.second2HHMMSS(talkSeconds));
            if (timerFlag) {
                talkTimerHandler.postDelayed(this, 1000);
            }
        }
    };
    private int callTimeoutSeconds = 0;  //接受超时,超过90秒则等待接听超时
    private Handler callTimeoutHandler = new Handler();  //主叫等待被接听的超时计时
    /**
     * Ticks once a second after a successful call2; on the 91st tick callTimeoutSeconds exceeds
     * 90, so it stops rescheduling, shows the no-answer toast and calls handUp, which has a chat
     * id because avChatData was stored before startCallTimer ran.
     */
    private Runnable callTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            YLog.info("callTimeout = " + callTimeoutSeconds);
            callTimeoutSeconds++;
            if (callTimeoutSeconds > 90) {
                if(identityType==1){
                    Toast.makeText(activity,"导医无人接听",Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(activity,"用户无人接听",Toast.LENGTH_LONG).show();
                }
                stopCallTimer();
                handUp();
                //如果导医已结束，回调结束问诊
                if(identityType==1 && conversationType==1){
                    callback.afterActiveEndCall();
                }
            } else {
                callTimeoutHandler.postDelayed(this, 1000);
            }
        }
    };
    /**
     * Receives the callee's answer to a call placed by call(); stopCallTimer runs first so the
     * timeout runnable cannot hang up after an answer has arrived.
     */
    private Observer<AVChatCalleeAckEvent> callAckObserver = new Observer<AVChatCalleeAckEvent>() {
        @Override
        public void onEvent(AVChatCalleeAckEvent ackInfo) {
            stopCallTimer();
            YLog.info ("主叫收到被叫响应" + ackInfo.getEvent().toString());
            // Any callee answer stops the timeout. Busy and reject tear down the preview, video,
            // RTC, renderers and window; agree only shows a toast and the call continues.
            if (ackInfo.getEvent() == AVChatEventType.CALLEE_ACK_BUSY) {
                AVChatManager.getInstance().disableVideo();
                AVChatManager.getInstance().stopVideoPreview();
                AVChatManager.getInstance().disableRtc();
                closeSession(-1);
                hideVideoArea();
                if(identityType==1){
                    Toast.makeText(activity, "导医正在通话中,请稍后再试", Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(activity, "用户正在通话中,请稍后再试", Toast.LENGTH_LONG).show();
                }
            } else if (ackInfo.getEvent() == AVChatEventType.CALLEE_ACK_REJECT) {
                AVChatManager.getInstance().disableVideo();
                AVChatManager.getInstance().stopVideoPreview();
                AVChatManager.getInstance().disableRtc();
                closeSession(-1);
                hideVideoArea();
                if(identityType==1){
                    Toast.makeText(activity, "导医暂时无法接听,请稍后再试", Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(activity, "用户暂时无法接听,请稍后再试", Toast.LENGTH_LONG).show();
                }
            } else if (ackInfo.getEvent() == AVChatEventType.CALLEE_ACK_AGREE) {
                if(identityType==1){
                    Toast.makeText(activity, "导医已接听", Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(activity, "用户已接听", Toast.LENGTH_LONG).show();
                }
            }
            // Runs for every answer type, busy and reject included, so in those two cases the
            // callback is told after the window and renderers are already gone.
            callback.afterActiveStartCall(avChatData,ackInfo.getEvent());
        }
    };
    /**
     * Handles the other side ending the call: stops the talk timer, turns off preview, video and
     * RTC, detaches the renderers, removes the window and observers, then reports a passive end
     * through the callback.
     */
    private Observer<AVChatCommonEvent> callHangupObserver = new Observer<AVChatCommonEvent>() {
        @Override
        public void onEvent(AVChatCommonEvent info) {
            YLog.info("被动挂断电话");
            stopTalkTimer();
            AVChatManager.getInstance().stopVideoPreview();
            AVChatManager.getInstance().disableVideo();
            AVChatManager.getInstance().disableRtc();
            closeSession(-1);
            hideVideoArea();
            callback.afterPassiveEndCall();
        }
    };
    /**
     * Attached to the touch zone; ACTION_DOWN starts a one-finger gesture, ACTION_POINTER_DOWN
     * turns it into a pinch for the rest of that gesture, and ACTION_UP decides between pinch
     * resize, tap swap and the end of a drag.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        // lastX and lastY follow the finger during a drag, while lastRawX and lastRawY keep the
        // down position for the tap test.
        private int lastX, lastY;
        private int lastRawX, lastRawY;
        private double lastDistance;
        private double newDistance;
        // 1 for a gesture that stayed single-finger, 2 once any second finger went down; only the
        // next ACTION_DOWN resets it to 1.
        private int touchType;
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Masking drops the pointer index bits, so ACTION_POINTER_DOWN and ACTION_POINTER_UP
            // match whichever finger caused them.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    touchMode = 1;
                    /**记录是拖拉照片模式还是放大缩小照片模式*/
                    touchType = 1;
                    lastRawX = (int) event.getRawX();
                    lastRawY = (int) event.getRawY();
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // 单指拖动窗口，双指记录间距
                    if (touchMode == 1) {
                        YLog.info("单指移动");
                        if (!fullScreenStatus) {
                            // The window moves by the raw delta since the last event; e.g. a
                            // finger going from x=500 to x=520 shifts wmParams.x from 648 to 668.
                            // In full screen the window is not moved.
                            wmParams.x = (int) (wmParams.x + (event.getRawX() - lastX));
                            wmParams.y = (int) (wmParams.y + (event.getRawY() - lastY));
                            mWindowManager.updateViewLayout(videoView, wmParams);
                            lastX = (int) event.getRawX();
                            lastY = (int) event.getRawY();
                        }
                    } else if (touchMode == 2) {
                        // newDistance keeps the value from the latest two-finger move, and
                        // ACTION_UP compares it with the baseline taken at ACTION_POINTER_DOWN.
                        newDistance = spacing(event);
                        YLog.info("双指拖动" + (newDistance - lastDistance));
                    } else {
                        YLog.info("点击状态异常");
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    touchMode = 0;
                    if(touchType==2){
                        YLog.info("双指全部弹起");
                        // A 20-pixel dead zone: with a baseline of 200, a final 230 switches to
                        // full screen, 170 switches back to window mode, and 180 to 220 changes
                        // nothing.
                        if (newDistance > (lastDistance + 20)) {
                            YLog.info("双指放大");
                            changeFullScreenType(true);
                        }
                        if (newDistance < (lastDistance - 20)) {
                            YLog.info("双指缩小");
                            changeFullScreenType(false);
                        }
                    }else if(touchType==1){
                        int rawX = (int) event.getRawX();
                        int rawY = (int) event.getRawY();
                        YLog.info("单指弹起");
                        // A tap is a lift within 5 pixels of the down point on both axes; e.g.
                        // down at (300,400) and up at (303,398) swaps the pictures.
                        if (Math.abs(rawX - lastRawX) < 5 && Math.abs(rawY - lastRawY) < 5) {
                            YLog.info("单指弹起 单指头点击");
                            toggleLocalView();
                        }
                    }else{
                        YLog.info("未知的点击方式");
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    touchMode -= 1;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // The distance between pointers 0 and 1 when the second finger lands is the
                    // pinch baseline.
                    lastDistance = spacing(event);
                    touchType = 2;
                    touchMode += 1;
                    break;
                default:
                    break;
            }
            return true;
        }

        /**
         * 两指间距
         */
        private double spacing(MotionEvent event) {
            // Euclidean distance between pointers 0 and 1 in view coordinates; the event must
            // carry at least two pointers.
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return Math.sqrt(x * x + y * y);
        }

        private void toggleLocalView() {
            // Swapping only works once the talk timer runs, which starts in onUserJoined; by then
            // avChatData is set for the remote binding.
            if (!timerFlag) {
                return;
            }
            // Both streams are unbound first, then setSurfaceView binds each to the renderer of
            // the other frame.
            AVChatManager.getInstance().setupLocalVideoRender(null, false, 0);
            AVChatManager.getInstance().setupRemoteVideoRender(avChatData.getAccount(), null, false, 0);
            // true: local goes to the small frame and remote to the large one; false: remote to
            // small and local to large; the flag is flipped afterwards to match.
            if (showLocalLargeView) {
                YLog.info("本地大图切为本地小图");
                setSurfaceView(1, 2);
                setSurfaceView(2, 1);
            } else {
                YLog.info("本地小图切为本地大图");
                setSurfaceView(2, 2);
                setSurfaceView(1, 1);
            }
            showLocalLargeView = !showLocalLargeView;
        }

    };

    /**
     * The three observers registered here are removed in hideVideoArea, so after any teardown this
     * instance receives no more SDK events.
     */
    VideoUtils(Activity activity, int identityType, int conversationType, VideoCallback callback) {
        this.callback = callback;
        this.identityType = identityType;
        this.conversationType = conversationType;
        this.activity = activity;
        // init has to run first because it creates the renderers and computes every size that
        // initLayout, showVideoArea and changeFullScreenType read.
        init();
        AVChatManager.getInstance().observeAVChatState(this, true);
        registerCalleeAckNotification(true);
        registerHandUpObserver(true);
    }


    /**
     * 界面大小初始化
     */
    public void init() {
        //初始化窗口资源
        smallRender = new AVChatSurfaceViewRenderer(activity);
        largeRender = new AVChatSurfaceViewRenderer(activity);
        // getMetrics on the default display gives the display size in pixels that all layout sizes
        // below derive from.
        DisplayMetrics metric = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenWidth = metric.widthPixels;     // 屏幕宽度（像素）
        screenHeight = metric.heightPixels;   // 屏幕高度（像素）
        YLog.info("width:" + screenWidth + ", height:" + screenHeight);
        // Worked sizes for a 1080x1920 display: window 432x480, full-screen small frame 360x480,
        // windowed small frame 144x120, buttons 90x90 in full screen and 43x43 in the window.
        windowWidth = (int) (screenWidth / 2.5);
        windowHeight = screenHeight / 4;
        smallScreenWidth = screenWidth / 3;
        smallScreenHeight = screenHeight / 4;
        smallWindowWidth = windowWidth / 3;
        smallWindowHeight = windowHeight / 4;
        screenButtonWidth = screenWidth / 12;    //全屏播放按钮宽度
        screenButtonHeight = screenWidth / 12;   //全屏播放按钮高度
        windowButtonWidth = windowWidth / 10;    //窗体模式播放按钮宽度
        windowButtonHeight = windowWidth / 10;   //窗体模式播放按钮高度
    }


    /**
     * 小窗口界面
     */
    void initLayout() {
        // Builds and adds a new overlay window on every call; the previous one has to be removed
        // first through hideVideoArea.
        Resources resource;
        String packName;
        // A new LayoutParams and WindowManager on each call, so position and size start from these
        // defaults in every session.
        wmParams = new WindowManager.LayoutParams();
        mWindowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        // From API 26 an app overlay must use TYPE_APPLICATION_OVERLAY, older versions use
        // TYPE_SYSTEM_ALERT; both need the SYSTEM_ALERT_WINDOW permission to be added.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){ //8.0+系统适配
            wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }else {
            wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        wmParams.format = PixelFormat.RGBA_8888;
        /*
         * 1.FLAG_NOT_FOCUSABLE 悬浮窗不获取输入焦点,按键事件交给后面的窗口
         * 2.FLAG_NOT_TOUCH_MODAL 悬浮窗区域外的触摸事件传递到后面的窗口
         * */
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // 设置悬浮窗的得Gravity
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
        // With LEFT|TOP gravity this puts the window at the top-right corner, e.g. x = 1080 - 432
        // = 648.
        wmParams.x = screenWidth - windowWidth;
        wmParams.y = 0;
        // 设置悬浮窗口长宽数据
        wmParams.width = windowWidth;
        wmParams.height = windowHeight;
        // The layout, ids and drawable are looked up by name with getIdentifier in the
        // application's package, so those resource names must exist there; a missing name yields
        // 0.
        Application application = activity.getApplication();
        //获取包名
        packName = application.getPackageName();
        //获得资源类
        resource = application.getResources();
        LayoutInflater inflater = LayoutInflater.from(activity);
        //自定义布局，全屏界面
        videoView = inflater.inflate(resource.getIdentifier("video_layout", "layout", packName), null);
        largeSizePreviewLayout = videoView.findViewById(resource.getIdentifier("large_size_preview", "id", packName));
        largeSizeFrameLayout=videoView.findViewById(resource.getIdentifier("large_size_frame_layout", "id", packName));
        smallSizeFrameLayout=videoView.findViewById(resource.getIdentifier("small_size_frame_layout", "id", packName));
        smallSizePreviewLayout = videoView.findViewById(resource.getIdentifier("small_size_preview", "id", packName));
        touchLayout = videoView.findViewById(resource.getIdentifier("touch_zone", "id", packName));
        touchLayout.setOnTouchListener(touchListener);
        timerView = videoView.findViewById(resource.getIdentifier("timer", "id", packName));
        // Users always get a hang-up button, guides only in pre-consultation; a guide in
        // post-consultation has none, so every later size change on handUpButton repeats these
        // identity and type checks.
        if (identityType == 1) { //导医身份
            if(conversationType==1){ //预问诊
                handUpButton = new ImageView(videoView.getContext());
                handUpButton.setImageResource(resource.getIdentifier("ic_gd", "drawable", packName));
                handUpButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
                handUpButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handUp();
                    }
                });
                // getLayoutParams is read after addView because the parent assigns default params
                // when the child is added; before that they would be null.
                touchLayout.addView(handUpButton);
                ViewGroup.LayoutParams buttonParams = handUpButton.getLayoutParams();
                buttonParams.height = windowButtonHeight;
                buttonParams.width = windowButtonWidth;
            }
        } else { //用户身份
            handUpButton = new ImageView(videoView.getContext());
            handUpButton.setImageResource(resource.getIdentifier("ic_gd", "drawable", packName));
            handUpButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
            handUpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handUp();
                }
            });
            touchLayout.addView(handUpButton);
            ViewGroup.LayoutParams buttonParams = handUpButton.getLayoutParams();
            buttonParams.height = windowButtonHeight;
            buttonParams.width = windowButtonWidth;
        }
        //设置默认小窗体尺寸
        ViewGroup.LayoutParams smallSizeParam=smallSizeFrameLayout.getLayoutParams();
        smallSizeParam.width=smallWindowWidth;
        smallSizeParam.height=smallWindowHeight;
        // Adding the view shows the overlay; mWindowManager and wmParams are what the drag and
        // full-screen code later update.
        mWindowManager.addView(videoView, wmParams);
    }


    /**
     * 显示悬浮窗口
     */
    private void showVideoArea() {
        initLayout();
        // Guide pre-consultation opens straight in full screen through changeFullScreenType; every
        // other case keeps the window size.
        if(identityType==1&&conversationType==1){ //导医身份预问诊
            largeSizeFrameLayout.setVisibility(View.VISIBLE);
            changeFullScreenType(true);
        }else{ //用户身份或导医身份 后问诊
            largeSizeFrameLayout.setVisibility(View.VISIBLE);
            //设置默认窗口尺寸大小
            FrameLayout.LayoutParams largeSizeParam=new FrameLayout.LayoutParams(windowWidth,windowHeight);
            largeSizeParam.setMarginStart(windowWidth*2);
            largeSizeFrameLayout.setLayoutParams(largeSizeParam);
            //设置默认小窗体尺寸
            ViewGroup.LayoutParams smallSizeParam=smallSizeFrameLayout.getLayoutParams();
            smallSizeParam.width=smallWindowWidth;
            smallSizeParam.height=smallWindowHeight;
            if (identityType == 1) { //导医身份
                if(conversationType==1){ //预问诊
                    ViewGroup.LayoutParams buttonParams = handUpButton.getLayoutParams();
                    buttonParams.height = windowButtonHeight;
                    buttonParams.width = windowButtonWidth;
                }
            } else { //用户身份
                ViewGroup.LayoutParams buttonParams = handUpButton.getLayoutParams();
                buttonParams.height = windowButtonHeight;
                buttonParams.width = windowButtonWidth;
            }
            fullScreenStatus=false;
        }
    }

    /**
     * 隐藏悬浮窗口
     */
    private void hideVideoArea() {
        // isAttachedToWindow keeps a second call from removing the view again; the listeners are
        // released on every call, attached or not.
        if (videoView != null && videoView.isAttachedToWindow()) {
            mWindowManager.removeViewImmediate(videoView);
        }
        releaseAllListeners();
    }

    /**
     * 拨打电话
     */
    public void call(String account, String invitationInfo) {
        // showVideoArea comes first because setSurfaceView(1, 1) below adds the local renderer to
        // largeSizePreviewLayout, which initLayout creates.
        showVideoArea();
        AVChatNotifyOption notifyOption = new AVChatNotifyOption();
        notifyOption.extendMessage = invitationInfo;
        notifyOption.forceKeepCalling = false;
        // Order before the invitation goes out: RTC on, parameters applied, video on, capturer
        // attached, local picture bound to the large frame, preview started.
        AVChatManager.getInstance().enableRtc();
        AVChatParameters parameters = new AVChatParameters();
        parameters.setBoolean(AVChatParameters.KEY_AUDIO_CALL_PROXIMITY,false); //使用扬声器
        // Post-consultation calls (type 2) also set the server recording flag; the invitation text
        // travels in notifyOption.extendMessage.
        if(conversationType==2){
            parameters.setBoolean(AVChatParameters.KEY_SERVER_VIDEO_RECORD, true); // 视频录制服务器预留参数
        }
        /**
         on：各个端音视频的显示方向与拍摄视频源的preview方向保持一致，对端收到有旋转角度的视频时会主动按照旋转角度旋转视频
         off：各个端音视频的显示方向始终保持与物理横屏保持一致，该模式下需要AVChatParameters.KEY_VIDEO_CAPTURE_ORIENTATION字段控制视频拍摄源的方向（需要APP调用系统api获取当前方向）
         默认值为on
         固定横竖屏 false */
        parameters.setBoolean(AVChatParameters.KEY_VIDEO_ROTATE_IN_RENDING,false);
        /** 一下两个参数决定实际视频发送宽高
         KEY_VIDEO_CAPTURE_ORIENTATION 如果被设置为0，则使用物理横屏，对应实际视频分辨率的宽度大于高度，为1时实际视频分辨率的宽度小于高度*/
        parameters.setInteger(AVChatParameters.KEY_VIDEO_CAPTURE_ORIENTATION, 1);
        AVChatManager.getInstance().setParameters(parameters);
        AVChatManager.getInstance().enableVideo();     //必要操作，告知sdk启用视频功能
        // The camera capturer is created once per instance and reused by later calls and accepts.
        if (mVideoCapturer == null) {
            mVideoCapturer = AVChatVideoCapturerFactory.createCameraCapturer();
        }
        AVChatManager.getInstance().setupVideoCapturer(mVideoCapturer); //配置本地视频采集
        setSurfaceView(1, 1);
        AVChatManager.getInstance().startVideoPreview();
        AVChatManager.getInstance().call2(account, AVChatType.VIDEO, notifyOption, new AVChatCallback<AVChatData>() {
            @Override
            public void onSuccess(AVChatData data) {
                // avChatData is stored before startCallTimer, so a timeout hang-up has a chat id
                // to use.
                avChatData = data;
                YLog.info("发起通话成功");
                if(identityType==1){
                    Toast.makeText(activity,"等待导医接听",Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(activity,"等待用户接听",Toast.LENGTH_LONG).show();
                }
                startCallTimer();
                // beforeActiveConnected receives 0 on success, the SDK code on failure and -1 on
                // exception.
                callback.beforeActiveConnected(0);
            }

            @Override
            public void onFailed(int code) {
                callback.beforeActiveConnected(code);
                // Code 11001 selects an identity-specific message, every other code shares one;
                // teardown then runs in the same order as in onException.
                if (code == 11001) {
                    if(identityType==1){
                        Toast.makeText(activity,"导医已断线,请重新排队",Toast.LENGTH_LONG).show();
                    }else{
                        Toast.makeText(activity,"用户已离线,请稍后再试",Toast.LENGTH_LONG).show();
                    }
                }else{
                    Toast.makeText(activity,"通话发起失败",Toast.LENGTH_LONG).show();
                }
                YLog.info("发起会话onFailed :" +  code);
                AVChatManager.getInstance().stopVideoPreview();
                AVChatManager.getInstance().disableVideo();
                AVChatManager.getInstance().disableRtc();
                closeSession(-1);
                hideVideoArea();
            }

            @Override
            public void onException(Throwable e) {
                callback.beforeActiveConnected(-1);
                Toast.makeText(activity,"通话发起异常",Toast.LENGTH_LONG).show();
                YLog.info("发起异常onException");
                AVChatManager.getInstance().stopVideoPreview();
                AVChatManager.getInstance().disableVideo();
                AVChatManager.getInstance().disableRtc();
                closeSession(-1);
                hideVideoArea();
            }
        });
    }


    /**
     * 接听电话
     */
    public void accept(AVChatData data) {
        // Stored first because remote binding in setSurfaceView and handUp both read avChatData.
        avChatData = data;
        callback.beforePassiveStartCall();
        showVideoArea();
        // 直接接听后，进入音视频通话
        AVChatManager.getInstance().enableRtc();
        //将摄像头选项加上
        if (mVideoCapturer == null) {
            mVideoCapturer = AVChatVideoCapturerFactory.createCameraCapturer();
            AVChatManager.getInstance().setupVideoCapturer(mVideoCapturer);
        }
        AVChatParameters parameters = new AVChatParameters();
        if(conversationType==2){
            parameters.setBoolean(AVChatParameters.KEY_SERVER_VIDEO_RECORD, true); // 视频录制服务器预留参数
        }
        /**
         on：各个端音视频的显示方向与拍摄视频源的preview方向保持一致，对端收到有旋转角度的视频时会主动按照旋转角度旋转视频
         off：各个端音视频的显示方向始终保持与物理横屏保持一致，该模式下需要AVChatParameters.KEY_VIDEO_CAPTURE_ORIENTATION字段控制视频拍摄源的方向（需要APP调用系统api获取当前方向）
         默认值为on
         固定横竖屏 false */
        parameters.setBoolean(AVChatParameters.KEY_VIDEO_ROTATE_IN_RENDING, false);
        /** 一下两个参数决定实际视频发送宽高
         KEY_VIDEO_CAPTURE_ORIENTATION 如果被设置为0，则使用物理横屏，对应实际视频分辨率的宽度大于高度，为1时实际视频分辨率的宽度小于高度*/
        parameters.setInteger(AVChatParameters.KEY_VIDEO_CAPTURE_ORIENTATION,1 );
        AVChatManager.getInstance().setParameters(parameters);
        AVChatManager.getInstance().enableVideo();     //必要操作，告知sdk启用视频功能
        AVChatManager.getInstance().startVideoPreview();
        // The call is answered by chat id; the local picture is bound to the large frame only
        // after success, and onUserJoined later moves it to the small one.
        AVChatManager.getInstance().accept2(data.getChatId(), new AVChatCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                callback.afterPassiveStartCall();
                YLog.info("accept success");
                setSurfaceView(1, 1);      //本端视频渲染
            }

            @Override
            public void onFailed(int code) {
                // afterPassiveStartCall runs on success, failure and exception alike; failure code
                // -1 gets its own message.
                callback.afterPassiveStartCall();
                if (code == -1) {
                    Toast.makeText(activity, "本地音视频启动失败", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, "建立连接失败", Toast.LENGTH_SHORT).show();
                }
                YLog.error("accept onFailed->" + code);
                stopTalkTimer();
                AVChatManager.getInstance().stopVideoPreview();
                AVChatManager.getInstance().disableVideo();
                AVChatManager.getInstance().disableRtc();
                closeSession(-1);
                hideVideoArea();
            }

            @Override
            public void onException(Throwable throwable) {
                callback.afterPassiveStartCall();
                YLog.error("accept exception->" + throwable);
                stopTalkTimer();
                AVChatManager.getInstance().stopVideoPreview();
                AVChatManager.getInstance().disableVideo();
                AVChatManager.getInstance().disableRtc();
                closeSession(-1);
                hideVideoArea();
            }
        });
    }

    /**
     * 挂断电话
     */
    void handUp() {
        // avChatData is set by a successful call2 or by accept; before that there is no chat id to
        // hang up, so a tap on the button while the call is being placed does nothing.
        if (avChatData == null) {
            return;
        }
        callback.beforeActiveEndCall();
        stopTalkTimer();
        stopCallTimer();
        // Video and preview stop before hangUp2; each hangUp2 outcome, and an exception thrown by
        // the call itself, runs the same afterActiveEndCall, closeSession and hideVideoArea
        // sequence.
        AVChatManager.getInstance().disableVideo();
        AVChatManager.getInstance().stopVideoPreview();
        YLog.info("主动挂断电话,频道号:" + avChatData.getChatId());
        try {
            AVChatManager.getInstance().hangUp2(avChatData.getChatId(), new AVChatCallback<Void>() {
                @Override
                public void onSuccess(Void v) {
                    callback.afterActiveEndCall();
                    YLog.info("主动挂断电话onSuccess");
                    closeSession(-1);
                    hideVideoArea();
                }

                @Override
                public void onFailed(int code) {
                    callback.afterActiveEndCall();
                    YLog.info("主动挂断电话onFailed");
                    closeSession(-1);
                    hideVideoArea();
                }

                @Override
                public void onException(Throwable exception) {
                    callback.afterActiveEndCall();
                    YLog.info("主动挂断电话onException");
                    closeSession(-1);
                    hideVideoArea();
                }
            });
        } catch (Exception e) {
            callback.afterActiveEndCall();
            YLog.info("主动挂断异常");
            closeSession(-1);
            hideVideoArea();
        }
        // disableRtc runs as soon as hangUp2 has returned or thrown, without waiting for its
        // callback.
        AVChatManager.getInstance().disableRtc();

    }

    /**
     * 呼叫监听
     */
    private void registerCalleeAckNotification(boolean observe) {
        // true adds and false removes; the same observer object is passed both times so removal
        // matches registration.
        AVChatManager.getInstance().observeCalleeAckNotification(callAckObserver, observe);
    }

    /**
     * 监听呼叫被挂断
     */
    private void registerHandUpObserver(boolean register) {
        // Same pattern as the answer observer: register with true in the constructor, remove with
        // false in releaseAllListeners.
        AVChatManager.getInstance().observeHangUpNotification(callHangupObserver, register);
    }


    /**
     * 挂断时及关闭会话
     */
    private void closeSession(int mode) {
        // Detaches both renderers from whichever preview layout holds them so setSurfaceView can
        // add them again later; the renderer objects themselves are kept.
        YLog.info("画布资源释放");
        //释放渲染画布
        if (largeRender.getParent() != null) {
            ((ViewGroup) largeRender.getParent()).removeView(largeRender);
        }
        if (smallRender.getParent() != null) {
            ((ViewGroup) smallRender.getParent()).removeView(smallRender);
        }
    }

    /**
     * Hangs up only while isTalking holds, that is during a call or while waiting for an answer.
     */
    void isTalkingAndHandUp(){
        if(isTalking()){
            YLog.info("异常退出挂断");
            handUp();
        }
    }

    /**
     * 是否通话中
     */
    private boolean isTalking() {
        // callTimeoutSeconds only turns positive after the first tick, so within the first second
        // after a successful call2 this is false unless the talk timer runs.
        return timerFlag||callTimeoutSeconds>0;
    }

    /**
     * 释放所有监听
     */
    private void releaseAllListeners(){
        // Unregisters the hang-up, call-state and answer observers that the constructor
        // registered; hideVideoArea is its only caller.
        YLog.info("视频监控资源释放");
        //释放被动挂断监听
        registerHandUpObserver(false);
        //释放音视频监听
        AVChatManager.getInstance().observeAVChatState(this, false);
        //释放对方应答监听
        registerCalleeAckNotification(false);
    }

    /**
     * Both frame filters return false and do nothing else.
     */
    @Override
    public boolean onVideoFrameFilter(AVChatVideoFrame avChatVideoFrame, boolean b) {
        return false;
    }

    @Override
    public boolean onAudioFrameFilter(AVChatAudioFrame avChatAudioFrame) {
        return false;
    }

    /**
     * This and most of the remaining state callbacks only log the event name.
     */
    @Override
    public void onTakeSnapshotResult(String s, boolean b, String s1) {
        YLog.info("video event:onTakeSnapshotResult");
    }

    @Override
    public void onAVRecordingCompletion(String s, String s1) {
        YLog.info("video event:onAVRecordingCompletion");
    }

    @Override
    public void onAudioRecordingCompletion(String s) {
        YLog.info("video event:onAudioRecordingCompletion");
    }

    @Override
    public void onLowStorageSpaceWarning(long l) {
        YLog.info("video event:onLowStorageSpaceWarning");
    }

    @Override
    public void onAudioMixingEvent(int i) {
        YLog.info("video event:onAudioMixingEvent");
    }

    @Override
    public void onJoinedChannel(int code, String audioFile, String videoFile, int i2) {
        YLog.info("video event:onJoinedChannel");
    }

    @Override
    public void onUserJoined(String account) {
        // The renderer moves are posted to the UI thread because they add and remove views; the
        // flag flip, the startCall callback and the timer start run on the callback's thread,
        // possibly before the posted swap.
        YLog.info("被叫用户加入" + account);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                setSurfaceView(1, 2);      //本端视频渲染
                setSurfaceView(2, 1);      //对端视频渲染
            }
        });
        // Flips from true to false, matching the local picture in the small frame after the swap.
        showLocalLargeView = !showLocalLargeView;
        //回调开始问诊
        callback.startCall();
        //开始可视化计时
        startTalkTimer();
    }

    @Override
    public void onUserLeave(String account, int event) {
        YLog.info("video event:onUserLeave" + account);
    }

    @Override
    public void onLeaveChannel() {
        YLog.info("video event:onLeaveChannel");
    }

    @Override
    public void onProtocolIncompatible(int status) {
        YLog.info("video event:onProtocolIncompatible");
    }

    @Override
    public void onDisconnectServer(int code) {
        YLog.info("video event:onDisconnectServer");
    }

    @Override
    public void onNetworkQuality(String accountId, int type, AVChatNetworkStats stats) {
        YLog.info("网络状况变化   " + accountId + "   " + type+"  " + stats.audioLostRate + "  " + stats.rtt  +"  " +stats.videoLostRate);

        // type 4 shows a warning only; any value above 4 hangs up, which tears down the window and
        // observers.
        if(type==4){
            Toast.makeText(activity,"当前通话质量不佳",Toast.LENGTH_SHORT).show();
        }
        if(type > 4){
            handUp();
            Toast.makeText(activity,"网络状况不佳,请稍后再试",Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCallEstablished() {
        YLog.info("video event:onCallEstablished");
    }

    @Override
    public void onDeviceEvent(int code, String desc) {
        //设备事件回调
        YLog.info("video event:onDeviceEvent     " + code + "    " + desc);
    }

    @Override
    public void onConnectionTypeChanged(int netType) {
        YLog.info("video event:onConnectionTypeChanged");
    }

    @Override
    public void onFirstVideoFrameAvailable(String account) {
        YLog.info("video event:onFirstVideoFrameAvailable");
    }

    @Override
    public void onFirstVideoFrameRendered(String user) {
        YLog.info("video event:onFirstVideoFrameRendered");
    }

    @Override
    public void onVideoFrameResolutionChanged(String user, int width, int height, int rotate) {
        YLog.info("video event:onVideoFrameResolutionChanged");
    }

    @Override
    public void onVideoFpsReported(String account, int fps) {
        YLog.info("video event:onVideoFpsReported");
    }

    @Override
    public void onAudioDeviceChanged(int device) {
        YLog.info("video event:onAudioDeviceChanged");
    }

    @Override
    public void onReportSpeaker(Map<String, Integer> map, int i) {
        YLog.info("video event:onReportSpeaker");
    }

    @Override
    public void onSessionStats(AVChatSessionStats sessionStats) {
        YLog.info("video event:onSessionStats");
        // Only reports with zero received audio and video packets count; outgoing packet counts
        // are logged but do not matter.
        if (sessionStats.rxAudioPacketsPerSecond == 0 && sessionStats.rxVideoPacketsPerSecond == 0) {
            YLog.info("video event:onSessionStats1" + sessionStats.rxAudioPacketsPerSecond + "   " + sessionStats.rxVideoPacketsPerSecond + "   " + sessionStats.txAudioPacketsPerSecond + "   " + sessionStats.txVideoPacketsPerSecond + "   " + sessionStats.audioGapPacket + "   " + sessionStats.sessionDuration);
            talkingNoDataTime+=1;
            // Trace: nine zero reports show the short warning toast, the tenth calls handUp; one
            // report with packets in between resets the count to 0.
            if(talkingNoDataTime>=10){   //连续10次无数据，主动挂断
                handUp();
                Toast.makeText(activity, "网络状况不佳，请稍后再试", Toast.LENGTH_LONG).show();
            }else{
                YLog.info("网络状况不佳,无数据时间"+talkingNoDataTime+"秒");
                Toast.makeText(activity, "当前通话质量不佳", Toast.LENGTH_SHORT).show();
            }
        }else{
            talkingNoDataTime=0;
        }
    }

    @Override
    public void onLiveEvent(int code) {
        YLog.info("video event:onLiveEvent" + code);
    }

    /**
     * 设置公开的渲染view
     * userType：1 本端，2 对端；viewSize：1 大窗，2 小窗
     */
    private void setSurfaceView(int userType, int viewSize) {
        // The renderers are recreated only if null; viewSize picks large or small renderer and
        // layout, userType picks the local or remote stream.
        if(smallRender==null){
            smallRender = new AVChatSurfaceViewRenderer(activity);
        }
        if(largeRender==null){
            largeRender = new AVChatSurfaceViewRenderer(activity);
        }
        AVChatSurfaceViewRenderer render = viewSize==1?largeRender:smallRender;
        LinearLayout layout = viewSize==1?largeSizePreviewLayout:smallSizePreviewLayout;
        if (userType == 1) {
            // Binding null first clears any earlier binding of that stream before the new renderer
            // is attached; the last argument 2 is passed through to the SDK as is.
            AVChatManager.getInstance().setupLocalVideoRender(null, false, 0);
            AVChatManager.getInstance().setupLocalVideoRender(render, false, 2);
        } else {
            AVChatManager.getInstance().setupRemoteVideoRender(avChatData.getAccount(), null, false, 0);
            AVChatManager.getInstance().setupRemoteVideoRender(avChatData.getAccount(), render, false, 2);
        }
        // A View can have only one parent, so addView would throw IllegalStateException if the
        // renderer were still in its old layout.
        if (render.getParent() != null) {
            ((ViewGroup)render.getParent()).removeView(render);
        }
        layout.addView(render);
        render.setZOrderMediaOverlay(false);
    }

    private void changeFullScreenType(boolean type){
        // Requests for the current mode return at once, so repeated pinches in the same direction
        // do nothing.
        if (fullScreenStatus==type) {
            YLog.info("当前状态不需要切换");
            return;
        }
        if (type) { //全屏
            YLog.info("touch view to match  ");
            // Full screen: window, small frame and buttons take screen-based sizes, e.g. 1080x1920
            // window, 360x480 small frame, 90x90 buttons.
            wmParams.width = screenWidth;
            wmParams.height = screenHeight;
            mWindowManager.updateViewLayout(videoView, wmParams);
            //修改占位窗口大小
            ViewGroup.LayoutParams smallSizeParam=smallSizeFrameLayout.getLayoutParams();
            smallSizeParam.width=smallScreenWidth;
            smallSizeParam.height=smallScreenHeight;
            //设置底部距离
            touchLayout.setPadding(0,0,0,screenHeight/10);
            if (identityType == 1) { //导医身份
                if(conversationType==1){ //预问诊
                    ViewGroup.LayoutParams buttonParams = handUpButton.getLayoutParams();
                    buttonParams.height = screenButtonHeight;
                    buttonParams.width = screenButtonWidth;
                }
            } else { //用户身份
                ViewGroup.LayoutParams buttonParams = handUpButton.getLayoutParams();
                buttonParams.height = screenButtonHeight;
                buttonParams.width = screenButtonWidth;
            }
            fullScreenStatus = true;
        } else {
            YLog.info("touch view to default ");
            wmParams.width = windowWidth;
            wmParams.height = windowHeight;
            // Back to window mode with x = screenWidth and y = 0, the window size from init, and
            // bottom padding of windowHeight/10, e.g. 48 px.
            wmParams.x = screenWidth;
            wmParams.y = 0;
            mWindowManager.updateViewLayout(videoView, wmParams);
            ViewGroup.LayoutParams smallSizeParam=smallSizeFrameLayout.getLayoutParams();
            smallSizeParam.width=smallWindowWidth;
            smallSizeParam.height=smallWindowHeight;
            touchLayout.setPadding(0,0,0,windowHeight/10);
            if (identityType == 1) { //导医身份
                if(conversationType==1){ //预问诊
                    ViewGroup.LayoutParams buttonParams = handUpButton.getLayoutParams();
                    buttonParams.height = windowButtonHeight;
                    buttonParams.width = windowButtonWidth;
                }
            } else { //用户身份
                ViewGroup.LayoutParams buttonParams = handUpButton.getLayoutParams();
                buttonParams.height = windowButtonHeight;
                buttonParams.width = windowButtonWidth;
            }
            fullScreenStatus = false;
        }
    }

    /**
     * 通话计时器
     */
    private void startTalkTimer(){
        // stopTalkTimer sets the handler to null, so it is created again here; removeCallbacks
        // keeps a second start from running two loops.
        if (talkTimerHandler==null){
            talkTimerHandler=new Handler();
        }
        talkTimerHandler.removeCallbacks(talkTimerRunnable);
        timerFlag=true;
        talkSeconds=0;
        talkTimerHandler.postDelayed(talkTimerRunnable, 1000);
    }

    /**
     * Resets the display to zero via timerView, so initLayout must have run before this is called.
     */
    private void stopTalkTimer(){
        talkSeconds=0;
        timerView.setText(TransformUtils.second2HHMMSS(0));
        timerFlag=false;
        if(talkTimerHandler!=null){
            talkTimerHandler.removeCallbacks(talkTimerRunnable);
        }
        talkTimerHandler=null;
    }

    /**
     * 超时计时器
     */
    private void startCallTimer(){
        // The first tick comes one second later; until then callTimeoutSeconds stays 0.
        callTimeoutSeconds=0;
        callTimeoutHandler.postDelayed(callTimeoutRunnable, 1000);
    }
    /**
     * Setting the count back to 0 makes isTalking false unless the talk timer runs.
     */
    private void stopCallTimer(){
        YLog.info("停止超时计时");
        callTimeoutHandler.removeCallbacks(callTimeoutRunnable);
        callTimeoutSeconds=0;
    }
}
