/*
 * Controls an Android video player view. It turns touch gestures into seeking, brightness, volume,
 * a long-press speed boost and play/pause, and it draws the top and bottom bars and hides them on
 * a timer. It also puts ad, loading and device-discovery overlays and dialogs over the video.
 * Player changes arrive through setPlayerState and setPlayState. Every setPlayerState call
 * re-inflates the layout and runs initViews again, so view fields always refer to the current
 * layout. The gesture callbacks, the tasks on handler and the dialogs share fields such as
 * playState, controllerVisible, locked and the gesture flags. Device discovery and episode URL
 * fetching run on worker threads and post their UI changes back to the main thread.
 */
package com.belmenia.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import com.belmenia.app.data.PlayUrl;

import app.api.ProxyServer;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import kotlin.Unit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import app.settings.AppConfigHelper;

import xyz.doikki.videoplayer.controller.BaseVideoController;
import xyz.doikki.videoplayer.controller.IGestureComponent;
import xyz.doikki.videoplayer.util.PlayerUtils;
import xyz.doikki.videoplayer.player.VideoView;

/**
 * 自定义手势视频控制器
 * 支持亮度/音量/进度手势、长按倍速、锁屏、选集、倍速设置、投屏设备搜索以及广告/加载遮罩
 */
public class CustomGestureVideoController extends BaseVideoController implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener, View.OnTouchListener {

    /**
     * Set in initView. onDown reads STREAM_MUSIC from it for the starting volume, and adjustVolume
     * writes the same stream, so the gesture and the displayed percent refer to one stream.
     */
    public AudioManager audioManager;
    /**
     * Created in initView with this controller as the listener. onTouch handles finger up and
     * cancel itself and then passes every event here, so all tap, scroll and long-press callbacks
     * below are driven through this detector.
     */
    public GestureDetector gestureDetector;

    //手势相关
    public boolean canChangePosition = true;
    /**
     * A drag picks at most one of these three. The first onScroll after a touch-down picks seek
     * when the horizontal step is at least the vertical one; otherwise it picks volume on the
     * right half or brightness on the left half. onTouch clears all three on finger up or cancel.
     */
    public boolean seekGesture;
    public boolean brightnessGesture;
    public boolean volumeGesture;
    /**
     * onDown captures the volume and brightness at touch-down. The adjust methods add the whole
     * drag offset to these starting values, not to the live ones, so a drag is measured from where
     * it began and moving back restores the start level.
     */
    public int startVolume;
    public float startBrightness;
    /**
     * True from touch-down until the first scroll step, so onScroll chooses the gesture type only
     * once per drag. onTouch sets it to true again on finger up or cancel, which also covers drags
     * whose onDown skipped the capture.
     */
    public boolean gestureStarted;
    /**
     * Target position in milliseconds from the latest horizontal drag step, or -1 when there is
     * none. adjustSeekPosition only stores it, and onTouch seeks once on finger up and then resets
     * it. The player therefore seeks once per drag, not on every scroll step.
     */
    public int seekTarget = -1;
    /**
     * setPlayerState copies this into gestureAllowed when it receives state 10. With the default
     * false, scroll gestures do nothing in that state, while taps, double taps and long press
     * still work.
     */
    public boolean enableInNormal = false;
    /**
     * Switch read by onDown, onScroll and onLongPress. Turning it off leaves single and double
     * taps working, because onSingleTapConfirmed and onDoubleTap do not read it.
     */
    public boolean gestureEnabled = true;
    /**
     * Starts false and only setPlayerState changes it, for states 10 and 11. Scroll gestures
     * therefore stay off until one of those states arrives, and other states leave the value
     * unchanged.
     */
    public boolean gestureAllowed;

    //播放状态
    public int playState;
    /**
     * Tracks whether the bars are meant to be shown. show() and hide() check it first, so repeated
     * calls are no-ops.
     */
    public boolean controllerVisible = false;
    /**
     * Kept across re-inflation. initViews reads it to decide whether the new lock button starts
     * visible, so a locked screen keeps its unlock control after a layout change.
     */
    public boolean locked = false;
    /**
     * Set by the ad overlay's back button and read once by toggleOrientation when it takes the
     * mControlWrapper.isFullScreen() branch. That branch then shows the activity's
     * R.id.ad_gate_container view and clears the flag.
     */
    public boolean needRestoreOverlay = false;

    //UI组件
    public LinearLayout topBar;
    public LinearLayout bottomBar;
    public ImageView playButton;
    public ImageView lockButton;
    public ImageView fullscreenButton;
    public ImageView exitButton;
    /**
     * Typed as View because either of two ids can supply it. Only a click listener is attached,
     * and it opens the device chooser.
     */
    public View castButton;
    public TextView currentTimeText;
    public TextView durationText;
    public TextView titleText;
    public SeekBar progressBar;
    /**
     * Kept separately from titleText so it survives re-inflation. initViews and setPlayerState
     * write it into the newly found view, and setTitle stores it even when no view exists yet.
     */
    public String title;
    public TextView episodeSelectButton;
    public ImageView playNextButton;

    //加载动画布局
    public LinearLayout indicatorLayout;
    /**
     * Shared by three displays: the seek preview (icon, time text and percent bar), the brightness
     * and volume level, and the plain loading icon from resetIndicator, which hides the text and
     * bar. hideIndicator's end action makes the text and bar visible again.
     */
    public ImageView indicatorIcon;
    public TextView indicatorText;
    public ProgressBar indicatorProgress;
    
    //重播按钮
    public ImageView replayButton;
    
    //电池图标
    public ImageView batteryIcon;

    //倍速
    public TextView speedText;
    /**
     * hideSpeedPanel fades this panel out only while speedPanelVisible is true. It clears the flag
     * at once and sets GONE when the fade ends.
     */
    public LinearLayout speedPanel;
    /**
     * Optional preset buttons. bindSpeedButtons binds each one that exists to setPlaybackSpeed
     * with a fixed speed and label, and a layout without them just skips the binding.
     */
    public TextView speed05Button;
    public TextView speed075Button;
    public TextView speedNormalButton;
    public TextView speed125Button;
    public TextView speed15Button;
    public TextView speed2Button;
    /**
     * Speed last applied through setPlaybackSpeed or on entering state 3. The speed dialog marks
     * the grid cell within 0.001 of this value as selected. A long-press boost does not change it.
     */
    public float playbackSpeed = 1.0F;
    public boolean speedPanelVisible = false;

    //广告遮罩
    public View adOverlay;
    /**
     * References into the overlay that createAdOverlay builds. adOverlay is built once, survives
     * removeAllViews as an object, and is re-attached to this controller on each re-inflation
     * instead of being built again.
     */
    public TextView adMessageText;
    public TextView unlockAdButton;
    public TextView freeTodayButton;

    //验证/加载遮罩
    public View gateOverlay;
    /**
     * Created together by createGateOverlay and null until it runs. gateProgress is the fill bar
     * that runs the R.anim.a animation, gateRefresh is the refresh icon that appears after 10 s,
     * and hideGateOverlay resets all of them.
     */
    public View gateProgress;
    public ImageView gateRefresh;
    public ProgressBar loadingProgress;
    /**
     * The gate's close icon. showGateOverlay moves it into the same parent as the overlay and
     * raises it above the overlay, and hideGateOverlay detaches it from whatever parent holds it.
     */
    public ImageView closeButton;

    //控制器隐藏相关
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * These tasks are posted to handler and cancelled with removeCallbacks on the same instance,
     * so each field must keep the instance that was posted. They are null until initView() runs.
     */
    public Runnable hideControllerTask;
    /**
     * A new instance replaces this one each time the lock button is shown while locked. Each new
     * tap removes the previous instance first, so only the latest 2.5 s countdown can fire.
     */
    public Runnable hideLockTask;
    public Runnable hideIndicatorTask;
    public Runnable progressUpdateTask;
    /**
     * Holds whichever refresh-reveal task was posted last: a GateRefreshShower posted on
     * gateOverlay, or an anonymous task posted on the activity's R.id.W1 view. A removeCallbacks
     * call only cancels it when it goes to the same view the task was posted on.
     */
    public Runnable showRefreshTask;
    /**
     * In milliseconds. With 4000, the bars hide 4 s after the last startFadeOut() call.
     * setDismissTimeout only stores the value and does not pass it to the base class.
     */
    public int dismissTimeout = 4000;

    //长按倍速
    public boolean speedBoosting = false;
    /**
     * Read from mControlWrapper when a long-press boost starts, and restored by stopSpeedBoost. A
     * speed set while the finger is still down is replaced by this value on release.
     */
    public float normalSpeed = 1.0F;
    // No initializer: initView() runs inside the super constructor and sets it from the saved
    // long-press speed; an initializer would run afterwards and overwrite that.
    public float boostSpeed;
    /**
     * Only onDoubleTap reads this. When false, double taps do nothing, but they are still consumed
     * by the detector.
     */
    public boolean doubleTapEnabled = true;

    //构造函数
    public CustomGestureVideoController(Context context) {
        // Fields that have initializers, such as handler, dismissTimeout and the boolean flags,
        // are assigned only after this super call returns. Fields without one, such as the tasks
        // and view references, keep whatever initView stored in them during construction.
        super(context);
    }

    public CustomGestureVideoController(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomGestureVideoController(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Read when setPlayerState re-inflates, so the layout follows mControlWrapper.isFullScreen()
     * at that moment. A null mControlWrapper falls through to R.layout.L.
     */
    @Override
    public int getLayoutId() {
        // 如果是全屏状态，使用全屏布局
        if (mControlWrapper != null && mControlWrapper.isFullScreen()) {
            return R.layout.J; // 全屏布局
        } else {
            return R.layout.L; // 竖屏布局
        }
    }

    /**
     * Runs the base setup first. It then builds the gesture detector, reads the saved long-press
     * speed, binds views through initViews and creates the timed tasks. The tasks are created
     * after initViews, so nothing that initViews triggers may post them.
     */
    @Override
    public void initView() {
        super.initView();
        //初始化手势检测器
        gestureDetector = new GestureDetector(getContext(), this);
        // This controller implements both listener interfaces, so one detector delivers scroll,
        // long press, confirmed single tap and double tap to the callbacks below.
        gestureDetector.setOnDoubleTapListener(this);
        
        // 从设置中读取长按倍速值
        try {
            // If reading the setting fails, boostSpeed keeps its default of 0. startSpeedBoost
            // reads the setting again before each boost, so only a failure at both points leaves
            // it at 0.
            Context context = getContext();
            if (context != null) {
                boostSpeed = AppConfigHelper.INSTANCE.getLongPressSpeed(context);
            }
        } catch (Exception e) {
        }
        
        //初始化AudioManager
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        
        //初始化UI组件
        initViews();
        
        //初始化定时任务
        hideControllerTask = new Runnable() {
            @Override
            public void run() {
                hide();
            }
        };
        
        // Posted by adjustSeekPosition and updateLevelIndicator and removed by resetIndicator. It
        // reuses hideIndicator's 200 ms fade, which also restores the text and bar visibility.
        hideIndicatorTask = new Runnable() {
            @Override
            public void run() {
                hideIndicator();
            }
        };
        
        progressUpdateTask = new Runnable() {
            @Override
            public void run() {
                // The update reschedules itself every 1000 ms only while the bars are visible and
                // mControlWrapper is playing. Once either condition fails the chain ends, and only
                // startProgressUpdates starts it again.
                if (controllerVisible && mControlWrapper != null && mControlWrapper.isPlaying()) {
                    updateProgress();
                    handler.postDelayed(this, 1000);
                }
            }
        };
        
        //设置触摸监听
        setOnTouchListener(this);
    }

    /**
     * Called from initView() and again after every re-inflate in setPlayerState. Any view may be
     * missing from the current layout, so every use is null-checked, and all listeners are bound
     * again to the new views. It ends by hiding the bars at once and attaching the ad overlay,
     * hidden, to this controller.
     */
    public final void initViews() {
        //初始化顶部栏
        topBar = findViewById(R.id.i4);
        //初始化底部栏
        bottomBar = findViewById(R.id.z);
        //初始化加载动画
        indicatorLayout = findViewById(R.id.m0);
        
        //初始化控制按钮
        playButton = findViewById(R.id.K1);
        fullscreenButton = findViewById(R.id.E1);
        exitButton = findViewById(R.id.v1);
        // 投屏按钮：优先使用新ID，找不到则回退到旧ID
        castButton = findViewById(R.id.h0);
        if (castButton == null) {
            castButton = findViewById(R.id.y1);
        }
        
        //初始化时间显示
        currentTimeText = findViewById(R.id.K4);
        durationText = findViewById(R.id.B5);
        
        //初始化进度条
        progressBar = findViewById(R.id.F3);
        
        //初始化标题
        titleText = findViewById(R.id.A5);
        // The freshly found title view is empty, so the stored title is written into it. A layout
        // without the title view just keeps the string for the next inflation.
        if(this.title!=null&& titleText != null)
            titleText.setText(this.title);
        
        
        //初始化加载布局
        indicatorIcon = findViewById(R.id.F1);
        indicatorText = findViewById(R.id.b5);
        indicatorProgress = findViewById(R.id.U2);
        
        //初始化重播按钮
        replayButton = findViewById(R.id.M1);
        
        //初始化电池图标
        batteryIcon = findViewById(R.id.w1);
        // Reads the battery level once per inflation. show() refreshes it each time the bars
        // appear, so the icon is only as current as the last show or inflation.
        if (batteryIcon != null) {
            updateBatteryIcon();
        }
        
        //初始化倍速按钮
        speedText = findViewById(R.id.w5);
        speedPanel = findViewById(R.id.N3);
        speed05Button = findViewById(R.id.q5);
        speed075Button = findViewById(R.id.r5);
        speedNormalButton = findViewById(R.id.v5);
        speed125Button = findViewById(R.id.s5);
        speed15Button = findViewById(R.id.t5);
        speed2Button = findViewById(R.id.u5);
        
        // 启动时读取“正常播放倍速”并同步文字
        try {
            // Uses the same labeling rule as setPlayState. A speed within 0.001 of 1.0 shows the
            // normal label; any other speed shows the float followed by x, so 1.5 gives 1.5x and
            // 0.75 gives 0.75x. A failure leaves the label from the layout.
            Context ctx = getContext();
            if (ctx != null && speedText != null) {
                float normal = AppConfigHelper.INSTANCE.getNormalPlaybackSpeed(ctx);
                String txt = Math.abs(normal - 1.0f) < 0.001 ? "正常" : (normal + "x");
                speedText.setText(txt);
            }
        } catch (Exception ignored) { }

        //初始化选集与下一集按钮
        episodeSelectButton = findViewById(R.id.p5);
        playNextButton = findViewById(R.id.L1);
        
        //初始化锁定按钮
        lockButton = findViewById(R.id.I1);
        // Any earlier fade end action belongs to the old view, so the new button's visibility is
        // set directly. When locked it is always visible so the user can unlock. Otherwise it
        // follows controllerVisible and starts hidden at alpha 0 when the bars are hidden.
        if (lockButton != null) {
            lockButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleLock();
                }
            });
            //初始化锁定按钮状态
            updateLockIcon();
            //确保锁定按钮初始状态正确
            if (locked) {
                lockButton.setVisibility(View.VISIBLE);
                lockButton.setAlpha(1.0f);
            } else {
                // 只有在控制器可见时才显示解锁按钮
                if (controllerVisible) {
                    lockButton.setVisibility(View.VISIBLE);
                    lockButton.setAlpha(1.0f);
                } else {
                    lockButton.setVisibility(View.GONE);
                    lockButton.setAlpha(0f);
                }
            }
        }
        
        //设置播放按钮点击事件
        if (playButton != null) {
            playButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    togglePlay();
                }
            });
        }
        
        //全屏切换按钮
        if (fullscreenButton != null) {
            fullscreenButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 切换全屏/竖屏
                    toggleFullScreen();
                }
            });
        }
        
        //返回按钮：全屏时退出全屏，竖屏时退出Activity
        if (exitButton != null) {
            exitButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In full screen the back control only leaves full screen, through the same
                    // toggle as the fullscreen button. The activity is finished only from the
                    // non-full-screen layout, and only when the context is an Activity.
                    if (mControlWrapper != null && mControlWrapper.isFullScreen()) {
                        // 退出全屏
                        toggleFullScreen();
                        return;
                    }
                    // 当前是竖屏，退出Activity
                    if (getContext() instanceof Activity) {
                        ((Activity) getContext()).finish();
                    }
                }
            });
        }
        

        // 投屏按钮点击事件：显示设备选择对话框
        if (castButton != null) {
            castButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeviceChooser();
                }
            });
        }

        // 重播按钮
        if (replayButton != null) {
            replayButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    replay();
                }
            });
        }

        // 倍速显示可点按：打开倍速设置对话框
        if (speedText != null) {
            speedText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSpeedDialog();
                }
            });
        }
        
        // 选集按钮：打开选集对话框
        if (episodeSelectButton != null) {
            episodeSelectButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showEpisodeDialog();
                }
            });
        }
        
        // 下一集按钮
        if (playNextButton != null) {
            playNextButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    playNextEpisode();
                }
            });
        }

        // 绑定倍速按钮点击
        bindSpeedButtons();
        
        //设置进度条拖动监听
        if (progressBar != null) {
            progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The bar works in whole percent of the duration, so the preview time is
                    // duration * progress / 100. With a 600000 ms video and progress 25 the text
                    // shows 150000 ms. Only user drags update the text; setProgress calls from
                    // updateProgress arrive with fromUser false.
                    if (fromUser) {
                        // 根据进度更新当前时间显示
                        long duration = mControlWrapper.getDuration();
                        long newPosition = (duration * progress) / 100;
                        if (currentTimeText != null) {
                            currentTimeText.setText(PlayerUtils.stringForTime((int) newPosition));
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // 开始拖动时移除自动隐藏回调
                    handler.removeCallbacks(hideControllerTask);
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // 停止拖动时seek到新位置
                    long duration = mControlWrapper.getDuration();
                    long newPosition = (duration * seekBar.getProgress()) / 100;
                    mControlWrapper.seekTo((int) newPosition);
                    // 重新开始自动隐藏计时
                    startFadeOut();
                }
            });
        }
        
        //初始隐藏所有控制界面
        hideControllerImmediately();
        
        // 创建广告遮罩层
        createAdOverlay();
    }


    /**
     * Every call rebuilds the whole view tree. removeAllViews drops the old layout together with
     * the attached ad overlay, getLayoutId picks the layout from the current full-screen flag, and
     * initViews rebinds everything and re-attaches the ad overlay. States other than 10 and 11
     * leave gestureAllowed as it was.
     */
    @Override
    public void setPlayerState(int playerState) {
        super.setPlayerState(playerState);
        
        if (playerState == 10) {
            // 小窗口模式
            gestureAllowed = enableInNormal;
        } else if (playerState == 11) {
            // 全屏模式
            gestureAllowed = true;
        }
        
        // 重新inflate布局以适应新的播放器状态
        removeAllViews();
        // After this inflate every view field still points into the removed layout until initViews
        // runs below, so nothing may touch those fields in between.
        View.inflate(getContext(), getLayoutId(), this);
        
        // 重新初始化视图
        initViews();
        
        // 重新设置标题
        if (title != null) {
            setTitle(title);
        }
        
        // 重新设置播放按钮状态
        updatePlayIcon();
        // The new replay button starts with its layout visibility, so it is set again from
        // playState. updatePlayIcon above does the same for the play button from isPlaying().
        updateReplayButton();
    }

    @Override
    public void setDismissTimeout(int dismissTimeout) {
        this.dismissTimeout = dismissTimeout;
    }

    /**
     * Stores the title even when titleText has not been found. The next inflation then applies it
     * through initViews and setPlayerState.
     */
    public void setTitle(String title) {
        this.title = title;
        if (titleText != null)
            titleText.setText(title);
    }

    /**
     * Mirrors the base play state into playState and refreshes the icons. State 3 refreshes
     * progress, clears the loading and gate overlays, shows the bars, applies the saved normal
     * speed and returns. States -1, 0, 1, 2 and 8 show the loading icon through resetIndicator.
     * Other states only update the icons.
     */
    @Override
    public void setPlayState(int playState) {
        super.setPlayState(playState);
        
        boolean isFullScreen = mControlWrapper != null && mControlWrapper.isFullScreen();
        
        // updateReplayButton reads playState, so the field is stored before the icon updates.
        // Otherwise the replay button would reflect the previous state.
        this.playState = playState;
        
        //更新UI
        updatePlayIcon();
        updateReplayButton();
        
        if (playState == 3) {
            //刷新进度
            updateProgress();
            //隐藏加载动画
            hideLoadingView();
            //显示控制器并开始自动隐藏计时
            show();
            
            // 真正进入播放后，立即隐藏加载/验证遮罩
            hideGateOverlay();
            hideGateViews();
            
            // 应用"正常播放倍速"并更新UI
            try {
                Context ctx = getContext();
                if (ctx != null) {
                    float normal = AppConfigHelper.INSTANCE.getNormalPlaybackSpeed(ctx);
                    // Any exception from reading or applying the setting is swallowed before the
                    // label changes, so speedText keeps its old text. Both branches return, so
                    // state 3 never reaches resetIndicator below.
                    mControlWrapper.setSpeed(normal);
                    playbackSpeed = normal;
                    if (speedText != null) {
                        String txt = Math.abs(normal - 1.0f) < 0.001 ? "正常" : (normal + "x");
                        speedText.setText(txt);
                    }
                }
                return;
            } catch (Exception ignored) {
                return;
            }
        }
        // These are exactly the states that isPlayable and hasValidPlayState reject. The loading
        // icon therefore shows in the same states in which scroll gestures are ignored.
        if (playState == -1 || playState == 8 || playState == 0 || playState == 1 || playState == 2) {
            //重置加载动画
            resetIndicator();
        }
    }

    /**
     * After the base class handles the change, the progress bar and time texts are refreshed.
     * updateProgress does nothing unless the progress bar and both time views were found.
     */
    @Override
    public void onPlayerStateChanged(int playerState) {
        super.onPlayerStateChanged(playerState);
        updateProgress();
    }

    /**
     * Reports the lock state to the base class. isLocked() also blocks show(),
     * showControllerViews, scroll gestures, long press and double tap.
     */
    @Override
    public boolean isLocked() {
        return locked;
    }

    /**
     * Shows the bars with a fade and refreshes the icon, progress and battery. It then starts the
     * auto-hide countdown and the once-a-second progress updates. controllerVisible is set before
     * startProgressUpdates because the update task ends its chain when the flag is false.
     */
    @Override
    public void show() {
        // 锁定状态下禁止显示控制器
        if (controllerVisible || isLocked()) {
            return;
        }
        controllerVisible = true;
        showControllerViews();
        updatePlayIcon();
        updateProgress();
        updateBatteryIcon();
        startFadeOut();
        startProgressUpdates();
    }

    /**
     * Fades the bars out and cancels both timers; GONE is applied only when the 300 ms fade ends.
     * Clearing controllerVisible first also makes a progress update that is already queued stop
     * rescheduling itself.
     */
    @Override
    public void hide() {
        if (!controllerVisible) {
            return;
        }
        controllerVisible = false;
        hideControllerViews();
        handler.removeCallbacks(hideControllerTask);
        stopProgressUpdates();
    }

    /**
     * Restarts the countdown instead of adding a second one. Removing first keeps exactly one
     * pending hide, so each call pushes the hide back by dismissTimeout: with 4000, a call 3 s
     * after the last one hides the bars 7 s after the first.
     */
    @Override
    public void startFadeOut() {
        handler.removeCallbacks(hideControllerTask);
        handler.postDelayed(hideControllerTask, dismissTimeout);
    }
    
    //公开的切换全屏方法供外部调用
    public void toggleFullScreen() {
        // If PlayerUtils.scanForActivity returns null, toggleOrientation takes the branch that only
        // switches mControlWrapper.
        Activity activity = PlayerUtils.scanForActivity(getContext());
        toggleOrientation(activity);
    }
    
    //切换横竖屏方法
    public void toggleOrientation(Activity activity) {
        // With no usable activity, only mControlWrapper is switched; the requested orientation is
        // left untouched.
        if (activity == null || activity.isFinishing()) {
            if (mControlWrapper.isFullScreen()) {
                mControlWrapper.stopFullScreen(); // 退出全屏
            } else {
                mControlWrapper.startFullScreen(); // 进入全屏
            }
            return;
        }

        // The requested orientation is set before stopFullScreen() or startFullScreen() in both
        // directions.
        if (mControlWrapper.isFullScreen()) {
            // 当前是全屏，切换到竖屏
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mControlWrapper.stopFullScreen();
            
            // showControllerViews fades the bars in without changing controllerVisible or starting
            // the hide countdown.
            showControllerViews();
            
            // 退出全屏时显示广告遮罩（如果需要）
            if (needRestoreOverlay) {
                // R.id.ad_gate_container is looked up in the activity, not in this controller. The flag is cleared
                // only on this exit path.
                View overlayView = activity.findViewById(R.id.ad_gate_container);
                if (overlayView != null) {
                    overlayView.setVisibility(VISIBLE);
                }
                needRestoreOverlay = false;
            }
        } else {
            // 当前是竖屏，切换到横屏
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            // After startFullScreen(), the bars follow controllerVisible. When hidden they are
            // hidden at once rather than faded.
            mControlWrapper.startFullScreen();
            
            // 显示控制器
            if(controllerVisible)
                showControllerViews();
            else
            hideControllerImmediately();
        }
    }
    
    //更新电池图标
    public final void updateBatteryIcon() {
        // Reads the sticky battery broadcast by registering a null receiver, which returns the
        // last ACTION_BATTERY_CHANGED intent without subscribing. It turns level and scale into a
        // percent, tints the icon and sets its width by percent band. With level 45 and scale 100
        // the percent is 45, the tint is green and the width is 14 dp.
        if (batteryIcon == null) return;
        try {
            Intent batteryStatus = getContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (batteryStatus == null) return;
            int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // A missing level or a scale of 0 gives 0 percent rather than failing, which shows the
            // red tint at the narrowest 6 dp width. With level 7 and scale 50 the percent is 14,
            // also red.
            int percent = (level >= 0 && scale > 0) ? (int) (level * 100f / scale) : 0;

            // 根据电量显示颜色变化
            if (percent < 15) {
                batteryIcon.setImageResource(R.drawable.a);
                batteryIcon.setColorFilter(Color.RED, android.graphics.PorterDuff.Mode.SRC_IN);
            } else if (percent < 30) {
                batteryIcon.setImageResource(R.drawable.a);
                batteryIcon.setColorFilter(Color.rgb(255, 165, 0), android.graphics.PorterDuff.Mode.SRC_IN); // 橙色
            } else {
                batteryIcon.setImageResource(R.drawable.a);
                batteryIcon.setColorFilter(Color.GREEN, android.graphics.PorterDuff.Mode.SRC_IN);
            }
            
            // 根据电量动态调整电池图标宽度（100%,80%..20% → 28,26,20,14,12,6）
            int widthDp;
            if (percent >= 100) {
                widthDp = 28;
            } else if (percent >= 80) {
                widthDp = 26;
            } else if (percent >= 60) {
                widthDp = 20;
            } else if (percent >= 40) {
                widthDp = 14;
            } else if (percent >= 20) {
                widthDp = 12;
            } else {
                widthDp = 6;
            }
            
            // 转换dp到px
            float density = getResources().getDisplayMetrics().density;
            // Converts dp to px by density and rounding. 14 dp at density 2.75 is 38.5, which
            // Math.round turns into 39 px.
            int widthPx = Math.round(widthDp * density);
            
            // 更新电池图标的宽度
            ViewGroup.LayoutParams batteryParams = batteryIcon.getLayoutParams();
            // A changed width takes effect only through setLayoutParams, which also requests a new
            // layout. An icon without layout params keeps its width.
            if (batteryParams != null) {
                batteryParams.width = widthPx;
                batteryIcon.setLayoutParams(batteryParams);
            }
        } catch (Throwable t) {
            // 出错时使用默认状态
            batteryIcon.setImageResource(R.drawable.a);
            batteryIcon.setColorFilter(null);
            
            // 使用默认宽度（6dp）
            float density = getResources().getDisplayMetrics().density;
            int defaultWidthPx = Math.round(6 * density);
            
            ViewGroup.LayoutParams batteryParams = batteryIcon.getLayoutParams();
            if (batteryParams != null) {
                batteryParams.width = defaultWidthPx;
                batteryIcon.setLayoutParams(batteryParams);
            }
        }
    }

    //手势事件处理
    @Override
    public boolean onDown(MotionEvent e) {
        // Start values are captured only when playable, gestures are enabled and PlayerUtils.isEdge
        // is false for the touch. Otherwise gestureStarted keeps its last value. A window
        // brightness of -1 (no override) is stored as is and handled in adjustBrightness. With no
        // activity, 0 is stored.
        if (isPlayable() && gestureEnabled) {
            if (!PlayerUtils.isEdge(getContext(), e)) {
                //记录初始状态
                startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                Activity activity = PlayerUtils.scanForActivity(getContext());
                startBrightness = activity == null ? 0 : activity.getWindow().getAttributes().screenBrightness;
                gestureStarted = true;
                seekGesture = false;
                brightnessGesture = false;
                volumeGesture = false;
            }
        }
        // onTouch returns this value for the down event. False would stop the view from receiving
        // the rest of the gesture, and the scrolls, long press and taps would never arrive.
        return true; // 返回true以接收后续手势事件
    }

    /**
     * Scroll gestures need a playable state, gestures enabled, gestureAllowed from setPlayerState
     * and no lock, and drags that begin at a screen edge are ignored. The event is consumed in
     * every case, so a rejected drag still does not pass through.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (isPlayable() && gestureEnabled && gestureAllowed && !isLocked()) {
            //禁止在刘海区域操作
            if (!PlayerUtils.isEdge(getContext(), e1)) {
                // e1 is the touch-down event, so deltaX and deltaY cover the whole drag so far,
                // not the last step; distanceX and distanceY only choose the type. A 200 px drag
                // to the right on a 1000 px view gives deltaX -200 and a target 24000 ms after the
                // current position.
                float deltaX = e1.getX() - e2.getX();
                float deltaY = e1.getY() - e2.getY();
                if (gestureStarted) {
                    //确定手势类型
                    seekGesture = (Math.abs(distanceX) >= Math.abs(distanceY));
                    if (!seekGesture) {
                        int screenWidth = PlayerUtils.getScreenWidth(getContext(), true);
                        // screenWidth / 2 is integer division. On a 1080 px screen, a finger x
                        // above 540 picks volume and anything up to 540 picks brightness.
                        if (e2.getX() > screenWidth / 2) {
                            volumeGesture = true;
                        } else {
                            brightnessGesture = true;
                        }
                    }

                    if (seekGesture) {
                        // When seeking is off or the state is invalid, a horizontal drag becomes
                        // no gesture at all. The brightness and volume flags stay false, so the
                        // drag is not redirected to them.
                        seekGesture = canChangePosition && hasValidPlayState();
                    }

                    // Entries of mControlComponents that are IGestureComponent receive
                    // onStartSlide() once per drag, only when a gesture type was picked.
                    if (seekGesture || brightnessGesture || volumeGesture) {
                        //手势开始，通知手势组件
                        for (Object component : mControlComponents.keySet()) {
                            if (component instanceof IGestureComponent) {
                                ((IGestureComponent) component).onStartSlide();
                            }
                        }
                    }

                    // Cleared so that later steps of this drag keep the chosen type. onDown and
                    // onTouch set it again for the next drag.
                    gestureStarted = false;
                }

                //执行手势操作
                if (seekGesture) {
                    adjustSeekPosition(deltaX);
                } else if (brightnessGesture) {
                    adjustBrightness(deltaY);
                } else if (volumeGesture) {
                    adjustVolume(deltaY);
                }
            }
        }
        return true; // 始终返回true以消费滑动事件，防止事件冲突
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // Needs a valid play state, gestures enabled and no lock. The boost ends in onTouch on
        // finger up or cancel, so it lasts exactly as long as the finger stays down after the long
        // press.
        if (hasValidPlayState() && gestureEnabled && !isLocked()) {
            int screenWidth = PlayerUtils.getScreenWidth(getContext(), true);
            
            // 左右两侧均执行长按倍速
            if (e.getX() > screenWidth / 2) {
                startSpeedBoost();
                return;
            }
            startSpeedBoost();
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // 双击暂停/播放
        if (!isLocked() && isPlayable() && doubleTapEnabled) {
            // 播放完毕后双击重新开始播放
            if (playState == 5) {
                // In state 5 this calls replay(true) instead of toggling with togglePlay().
                mControlWrapper.replay(true);
            } else {
                togglePlay();
            }
        }
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // 若验证遮罩或广告遮罩可见，则优先拦截，不响应控制层
        Activity activity = PlayerUtils.scanForActivity(getContext());
        // Whenever the activity's R.id.ad_gate_container view or adOverlay is visible, the tap is consumed with no
        // effect on the controller.
        boolean gateVisible = false;
        if (activity != null) {
            View gate = activity.findViewById(R.id.ad_gate_container);
            gateVisible = (gate != null && gate.getVisibility() == View.VISIBLE);
        }
        boolean adVisible = (adOverlay != null && adOverlay.getVisibility() == View.VISIBLE);
        if (gateVisible || adVisible) {
            return true;
        }
        // 如果已锁定，只响应单击显示/隐藏锁定按钮
        if (isLocked()) {
            if (lockButton != null) {
                // 取消之前的动画与隐藏任务
                lockButton.animate().cancel();
                if (hideLockTask != null) {
                    handler.removeCallbacks(hideLockTask);
                }
                
                // 如果锁定按钮可见，则隐藏它
                if (lockButton.getVisibility() == View.VISIBLE && lockButton.getAlpha() > 0f) {
                    // Checked after cancelling the running animation. A button caught mid-fade
                    // with alpha above 0 counts as visible and is faded out, and one that is GONE
                    // or at alpha 0 is faded in.
                    lockButton.animate()
                        .alpha(0f)
                        .setDuration(200)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                lockButton.setVisibility(View.GONE);
                            }
                        })
                        .start();
                } else {
                    // 如果锁定按钮不可见，则显示它并设置自动隐藏
                    lockButton.setVisibility(View.VISIBLE);
                    // Starting from alpha 0 makes the 200 ms fade-in begin from transparent, even
                    // when a cancelled fade-out had stopped halfway.
                    lockButton.setAlpha(0f);
                    lockButton.animate().alpha(1f).setDuration(200).start();
                    
                    // 设置2.5秒后自动隐藏
                    hideLockTask = new Runnable() {
                        @Override
                        public void run() {
                            // isLocked() is checked again when the task runs, so if the user
                            // unlocked in the meantime the button stays.
                            if (lockButton != null && isLocked()) {
                                lockButton.animate()
                                    .alpha(0f)
                                    .setDuration(300)
                                    .withEndAction(new Runnable() {
                                        @Override
                                        public void run() {
                                            lockButton.setVisibility(View.GONE);
                                        }
                                    })
                                    .start();
                            }
                        }
                    };
                    // The 2500 ms count starts at this tap. A new tap removes this task before
                    // posting another, so taps keep the button up for 2.5 s after the latest one.
                    handler.postDelayed(hideLockTask, 2500);
                }
            }
            return true;
        }
        
        // In states -1, 0, 1, 2 and 8, a tap shows the bars and, if mControlWrapper is not
        // playing, starts it: start() for 0, 1 and 2, and replay(true) for -1 and 8.
        if (playState != -1 && playState != 0 && playState != 1 && playState != 2 && playState != 8) {
            // 播放器就绪，正常切换显示/隐藏控制层
            toggleControllerVisibility();
        } else {
            // 播放器未就绪时显示控制层，并尝试开始播放
            show();
            if (mControlWrapper != null && !mControlWrapper.isPlaying()) {
                if (playState != -1 && playState != 8) {
                    mControlWrapper.start();
                } else {
                    mControlWrapper.replay(true);
                }
            }
        }
        return true;
    }

    //OnTouchListener实现
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Handles finger up and cancel before the detector sees the event: the long-press boost
        // ends, a pending drag seek is applied once, the gesture flags reset and the indicator
        // fades. Every event, these two included, is still passed to gestureDetector, and its
        // result is returned.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // 手指抬起或取消时，停止长按倍速
            if (speedBoosting) {
                stopSpeedBoost();
            }
            
            // Requires seekTarget to be at least 0, so a touch that never reached
            // adjustSeekPosition seeks nowhere. The lock and play state are checked again because
            // they may have changed during the drag.
            if (seekGesture && seekTarget >= 0 && isPlayable() && !isLocked()) {
                mControlWrapper.seekTo(seekTarget);
            }
            seekTarget = -1;
            gestureStarted = true;
            seekGesture = false;
            brightnessGesture = false;
            volumeGesture = false;
            hideIndicator();
        }
        return gestureDetector.onTouchEvent(event);
    }

    //手势控制辅助方法
    public final boolean isPlayable() {
        // Must stay in step with hasValidPlayState: both reject a null mControlWrapper and states
        // -1, 0, 1, 2 and 8.
        return mControlWrapper != null
                && playState != -1
                && playState != 0
                && playState != 1
                && playState != 2
                && playState != 8;
    }

    /**
     * Does nothing when mControlWrapper is null.
     */
    @Override
    public void togglePlay() {
        if (mControlWrapper != null) {
            if (mControlWrapper.isPlaying()) {
                mControlWrapper.pause();
            } else {
                mControlWrapper.start();
            }
        }
    }

    private void toggleControllerVisibility() {
        if (controllerVisible) {
            hide();
        } else {
            show();
        }
    }

    /**
     * Turns the total horizontal drag into a target position, shows it in the indicator and
     * informs the gesture components. It does not seek; it only stores seekTarget for onTouch to
     * apply on finger up.
     */
    private void adjustSeekPosition(float deltaX) {
        int screenWidth = getMeasuredWidth();
        int duration = (int) mControlWrapper.getDuration();
        int position = (int) mControlWrapper.getCurrentPosition();
        // A full-width drag moves 120000 ms, whatever the video length. With a 1000 px view,
        // position 60000 and deltaX -250 (finger moved right), the target is 30000 + 60000 =
        // 90000. The result is clamped to 0..duration below.
        int seekPosition = (int) (-deltaX / screenWidth * 120000f + position);
        
        if (seekPosition > duration) {
            seekPosition = duration;
        }
        if (seekPosition < 0) {
            seekPosition = 0;
        }
        
        // 计算进度百分比
        int progressPercent = duration > 0 ? (int) (seekPosition * 100.0f / duration) : 0;
        
        // 确定快进/后退图标
        int iconRes = (seekPosition >= position) ? R.drawable.i : R.drawable.j;
        
        // 更新加载动画：图标，文本格式为： "00:32/05:23"，进度条为百分比
        if(indicatorLayout!=null && indicatorIcon!=null && indicatorText!=null && indicatorProgress!=null)
        {
            // R.drawable.i is used when the target is at or after the current position, and
            // R.drawable.j when it is before. The text shows target and total in stringForTime
            // form.
            indicatorIcon.setImageResource(iconRes);
            String currentTimeStr = PlayerUtils.stringForTime(seekPosition);
            String durationTimeStr = PlayerUtils.stringForTime(duration);
            String timeText = currentTimeStr + "/" + durationTimeStr;
            indicatorText.setText(timeText);
            indicatorProgress.setProgress(progressPercent);
            
            indicatorText.setVisibility(VISIBLE);
            indicatorProgress.setVisibility(VISIBLE);
            indicatorLayout.setVisibility(VISIBLE);
            indicatorLayout.setAlpha(1f);
            // Re-posting the hide task on every step keeps the indicator up until 1000 ms after
            // the last drag step. onTouch also starts the fade on finger up.
            handler.removeCallbacks(hideIndicatorTask);
            handler.postDelayed(hideIndicatorTask, 1000L);
        }
        
        //通知进度变化
        for (Object component : mControlComponents.keySet()) {
            if (component instanceof IGestureComponent) {
                ((IGestureComponent) component).onPositionChange(seekPosition, position, duration);
            }
        }
        
        seekTarget = seekPosition;
    }

    /**
     * Without an activity there is no window to change, so nothing happens and the components are
     * not told.
     */
    private void adjustBrightness(float deltaY) {
        Activity activity = PlayerUtils.scanForActivity(getContext());
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        int screenHeight = getMeasuredHeight();
        // 未设置过窗口亮度时从一半开始
        if (startBrightness == -1.0f) {
            // The substitute is stored back into startBrightness, so the remaining steps of the
            // same drag also use 0.5 as their base.
            startBrightness = 0.5f;
        }
        // A drag over half the view height spans the full 0..1 range, and upward drags give
        // positive deltaY because it is e1.y minus e2.y. On an 800 px view, starting at 0.3 and
        // moving up 200 px gives 200 * 2 / 800 + 0.3 = 0.8, shown as 80%.
        float brightness = deltaY * 2 / screenHeight * 1.0f + startBrightness;
        if (brightness < 0) {
            brightness = 0f;
        }
        if (brightness > 1) {
            brightness = 1f;
        }
        
        int percentage = (int) (100 * brightness);
        
        // Setting screenBrightness on the window overrides the brightness only while this window
        // is shown; the system setting is not changed.
        lp.screenBrightness = brightness;
        window.setAttributes(lp);
        
        //显示亮度调节指示器
        updateLevelIndicator(R.drawable.B, percentage);
        
        //通知亮度变化
        for (Object component : mControlComponents.keySet()) {
            if (component instanceof IGestureComponent) {
                ((IGestureComponent) component).onBrightnessChange(percentage);
            }
        }
    }

    private void adjustVolume(float deltaY) {
        int streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float delta = deltaY * 2 / getMeasuredHeight();
        // Uses the same scaling as brightness, measured against the stream maximum. With a maximum
        // of 15, a start of 5 and a 200 px upward drag on an 800 px view, 5 + 0.5 * 15 = 12.5. The
        // stream is set to 12 and the indicator shows 83%.
        float finalVolume = startVolume + delta * streamMaxVolume;
        
        if (finalVolume > streamMaxVolume) {
            finalVolume = streamMaxVolume;
        }
        if (finalVolume < 0) {
            finalVolume = 0;
        }
        
        int percentage = (int) (finalVolume / streamMaxVolume * 100);
        // Flags 0 means no system volume panel appears, so the controller's own indicator is the
        // only feedback.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) finalVolume, 0);
        
        //显示音量调节指示器 - 根据音量大小选择图标
        int iconRes;
        // The muted icon is used only at 0 percent; any audible level, even 6% (1 of 15), uses the
        // other icon.
        if (percentage <= 0) {
            iconRes = R.drawable.I;
        } else {
            iconRes = R.drawable.J;
        }
        updateLevelIndicator(iconRes, percentage);
        
        //通知音量变化
        for (Object component : mControlComponents.keySet()) {
            if (component instanceof IGestureComponent) {
                ((IGestureComponent) component).onVolumeChange(percentage);
            }
        }
    }

    /**
     * Fades the indicator over 200 ms and sets GONE only afterwards. The end action also makes the
     * text and bar visible again after resetIndicator hid them, so the next seek or level display
     * shows its full layout.
     */
    public final void hideIndicator() {
        if (indicatorLayout != null) {
            indicatorLayout.animate()
                .alpha(0f)
                .setDuration(200)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        indicatorLayout.setVisibility(GONE);
                        // 恢复默认状态
                        if (indicatorText != null) {
                            indicatorText.setVisibility(View.VISIBLE);
                        }
                        if (indicatorProgress != null) {
                            indicatorProgress.setVisibility(View.VISIBLE);
                        }
                    }
                })
                .start();
        }
    }

    //更新调节指示器（图标 + 百分比）
    public final void updateLevelIndicator(int iconRes, int percentage) {
        // All four views must exist. Without one of them the brightness or volume change is still
        // applied but nothing is shown, and the hide task is not rescheduled.
        if(indicatorLayout!=null && indicatorIcon!=null && indicatorText!=null && indicatorProgress!=null)
        {
            indicatorIcon.setImageResource(iconRes);
            indicatorText.setText(percentage + "%");
            indicatorProgress.setProgress(percentage);
            
            indicatorText.setVisibility(VISIBLE);
            indicatorProgress.setVisibility(VISIBLE);
            indicatorLayout.setVisibility(VISIBLE);
            indicatorLayout.setAlpha(1f);
            handler.removeCallbacks(hideIndicatorTask);
            handler.postDelayed(hideIndicatorTask, 1000L);
        }
    }

    private boolean hasValidPlayState() {
        return mControlWrapper != null && playState != -1 && playState != 0
               && playState != 1 && playState != 2
               && playState != 8;
    }

    public void setCanChangePosition(boolean canChangePosition) {
        // With false, horizontal drags do nothing at all, while vertical drags still change
        // brightness and volume.
        this.canChangePosition = canChangePosition;
    }

    public void setEnableInNormal(boolean enable) {
        // Takes effect only at the next setPlayerState call with state 10, because that is the
        // only place the value is copied into gestureAllowed.
        this.enableInNormal = enable;
    }

    public void setGestureEnabled(boolean gestureEnabled) {
        // Checked at the start of each touch-down, scroll and long press, so a change applies from
        // the next callback, even within the same gesture.
        this.gestureEnabled = gestureEnabled;
    }
    
    //控制器显示/隐藏相关方法
    public final void showControllerViews() {
        // 锁定状态下禁止显示控制器UI
        if (isLocked()) {
            return;
        }
        
        // Visibility is set before the fade, so the bar is laid out while its alpha rises from 0
        // to 1 over 300 ms. Each call restarts the fade from 0.
        if (topBar != null) {
            topBar.setVisibility(VISIBLE);
            topBar.setAlpha(0f);
            topBar.animate()
                .alpha(1f)
                .setDuration(300)
                .start();
        }
        
        if (bottomBar != null) {
            bottomBar.setVisibility(VISIBLE);
            bottomBar.setAlpha(0f);
            bottomBar.animate()
                .alpha(1f)
                .setDuration(300)
                .start();
        }
        
        // 解锁按钮
        if (lockButton != null && !isLocked()) {
            lockButton.setVisibility(VISIBLE);
            lockButton.setAlpha(0f);
            lockButton.animate().alpha(1f).setDuration(300).start();
        }
    }
    
    public final void hideControllerViews() {
        // GONE is set only when the 300 ms fade ends, so the bars still take touches while they
        // fade.
        if (topBar != null) {
            topBar.animate()
                .alpha(0f)
                .setDuration(300)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        topBar.setVisibility(GONE);
                    }
                })
                .start();
        }
        
        if (bottomBar != null) {
            bottomBar.animate()
                .alpha(0f)
                .setDuration(300)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        bottomBar.setVisibility(GONE);
                    }
                })
                .start();
        }
        
        // 解锁按钮
        if (lockButton != null) {
            lockButton.animate()
                .alpha(0f)
                .setDuration(300)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        lockButton.setVisibility(GONE);
                    }
                })
                .start();
        }
    }
    
    /**
     * Cancelling first stops a running fade's end action from firing after this. Unlike hide(),
     * this does not change controllerVisible or the timers.
     */
    public final void hideControllerImmediately() {
        if (topBar != null) {
            topBar.animate().cancel(); // 取消可能正在进行的动画
            topBar.setAlpha(0f);
            topBar.setVisibility(GONE);
        }
        
        if (bottomBar != null) {
            bottomBar.animate().cancel(); // 取消可能正在进行的动画
            bottomBar.setAlpha(0f);
            bottomBar.setVisibility(GONE);
        }
        
        // 解锁按钮
        if (lockButton != null) {
            lockButton.animate().cancel(); // 取消可能正在进行的动画
            lockButton.setAlpha(0f);
            lockButton.setVisibility(GONE);
        }
    }
    
    /**
     * Removing first keeps a single update chain. Posting without delay refreshes at once, and the
     * task then reschedules itself every 1000 ms while its conditions hold.
     */
    public final void startProgressUpdates() {
        handler.removeCallbacks(progressUpdateTask);
        handler.post(progressUpdateTask);
    }
    
    public final void stopProgressUpdates() {
        handler.removeCallbacks(progressUpdateTask);
    }
    
    /**
     * Progress is in whole percent: 90000 of 360000 ms gives 25. A duration of 0 leaves the bar
     * unchanged but still updates both texts. mControlWrapper is read only when all three views
     * exist.
     */
    public final void updateProgress() {
        if (progressBar != null && currentTimeText != null && durationText != null) {
            long currentPosition = mControlWrapper.getCurrentPosition();
            long duration = mControlWrapper.getDuration();
            
            if (duration > 0) {
                int progress = (int) (currentPosition * 100 / duration);
                progressBar.setProgress(progress);
            }
            
            currentTimeText.setText(PlayerUtils.stringForTime((int) currentPosition));
            durationText.setText(PlayerUtils.stringForTime((int) duration));
        }
    }
    
    /**
     * The icon reflects mControlWrapper.isPlaying() at call time, so it is refreshed on every play
     * state change and whenever the bars are shown.
     */
    public final void updatePlayIcon() {
        if (playButton != null) {
            if (mControlWrapper.isPlaying()) {
                playButton.setImageResource(R.drawable.G);
            } else {
                playButton.setImageResource(R.drawable.H);
            }
        }
    }
    
    public final void updateReplayButton() {
        if (replayButton != null) {
            // 只在播放完毕时显示重播按钮
            if (playState == 5) {
                replayButton.setVisibility(VISIBLE);
            } else {
                replayButton.setVisibility(GONE);
            }
        }
    }
    
    //隐藏加载动画（使用indicatorLayout）
    public final void hideLoadingView() {
        // Hides at once, without hideIndicator's fade. The text and bar keep whatever visibility
        // resetIndicator gave them.
        try {
            if (indicatorLayout != null) {
                indicatorLayout.setVisibility(GONE);
            }
        } catch (Exception ignored) {
        }
    }
    
    //重置加载动画到默认状态（使用indicatorLayout）
    public final void resetIndicator() {
        // Turns the indicator into a plain loading icon: text and bar hidden, full alpha, visible.
        // Removing the pending hide task stops a recent seek or level change from fading the
        // loading icon away a second later.
        try {
            if (indicatorLayout != null && indicatorIcon != null) {
                indicatorIcon.setImageResource(R.drawable.m);
                if (indicatorText != null) {
                    indicatorText.setVisibility(GONE);
                }
                if (indicatorProgress != null) {
                    indicatorProgress.setVisibility(GONE);
                }
                indicatorLayout.setAlpha(1f);
                indicatorLayout.setVisibility(VISIBLE);
                // 移除自动隐藏任务
                if (handler != null && hideIndicatorTask != null) {
                    handler.removeCallbacks(hideIndicatorTask);
                }
            }
        } catch (Exception ignored) {
        }
    }
    
    //显示广告Overlay并隐藏其它遮罩
    public final void showAdOverlay() {
        // Builds the overlay if none exists yet, shows it and clears both loading overlays, so the
        // ad prompt does not appear together with a loading screen.
        if (adOverlay == null) {
            createAdOverlay();
        }
        if (adOverlay != null)
        {
            adOverlay.setVisibility(VISIBLE);
            hideGateOverlay();
            hideGateViews();
        }
    }
    
    //切换锁定状态方法
    public final void toggleLock() {
        // Locking hides the speed panel and the indicator. If the bars were visible, hide() hides
        // them together with the lock button. Unlocking keeps the button only when the bars are
        // visible. A toast is shown on every toggle.
        locked = !locked;
        updateLockIcon();
        
        if (locked) {
            // 锁定时隐藏控制器
            hideSpeedPanel(); // 隐藏倍速设置面板
            hideIndicator(); // 隐藏进度指示器
            if (controllerVisible) {
                hide();
            }
        } else {
            if (lockButton != null) {
                if (controllerVisible) {
                    lockButton.setVisibility(View.VISIBLE);
                    lockButton.animate().alpha(1f).setDuration(200).start();
                } else {
                    lockButton.animate()
                        .alpha(0f)
                        .setDuration(200)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                lockButton.setVisibility(GONE);
                            }
                        })
                        .start();
                }
            }
        }
        
        // 显示解锁提示
        Toast.makeText(getContext(), locked ? "已锁定" : "已解锁", Toast.LENGTH_SHORT).show();
    }

    //更新锁定图标
    public final void updateLockIcon() {
        if (lockButton != null) {
            // R.drawable.k for locked and R.drawable.l for unlocked. initViews calls this so that
            // a re-inflated layout shows the current state.
            lockButton.setImageResource(locked ? R.drawable.k : R.drawable.l);
        }
    }

    //开始长按倍速
    public final void startSpeedBoost() {
        // The speedBoosting check makes repeated long presses do nothing until the finger lifts.
        // The saved setting is read again each time, so a choice made in the speed dialog applies
        // at the next press. The current speed is saved before switching so stopSpeedBoost can
        // restore it.
        if (mControlWrapper != null && !speedBoosting) {
            try {
                if (getContext() != null) {
                    boostSpeed = AppConfigHelper.INSTANCE.getLongPressSpeed(getContext());
                }
            } catch (Exception ignored) { }
            normalSpeed = mControlWrapper.getSpeed();
            mControlWrapper.setSpeed(boostSpeed);
            speedBoosting = true;
            Toast.makeText(getContext(), String.format(Locale.getDefault(), "快进%.1fx", boostSpeed), Toast.LENGTH_SHORT).show();
        }
    }

    //结束长按倍速，恢复原速度
    public final void stopSpeedBoost() {
        // Restores the speed saved when the boost started. Without a running boost it does
        // nothing, so extra up or cancel events are harmless.
        if (mControlWrapper != null && speedBoosting) {
            mControlWrapper.setSpeed(normalSpeed);
            speedBoosting = false;
        }
    }

    public final void showDeviceChooser() {
        // 全屏时使用AlertDialog，退出全屏时使用BottomSheetDialog
        if (mControlWrapper != null && mControlWrapper.isFullScreen()) {
            showDeviceDialog();
        } else {
            showDeviceBottomSheet();
        }
    }

    /**
     * Builds the discovery dialog from R.layout.y, resets it to the searching state and starts the
     * search after show(). Results from the worker are posted through handler, so they reach a
     * dialog that is already on screen.
     */
    public final void showDeviceDialog() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.y, null);

        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setView(view)
                .create();

        LinearLayout container = view.findViewById(R.id.Y0);
        ProgressBar progress = view.findViewById(R.id.Y2);
        TextView tvStatus = view.findViewById(R.id.o5);
        TextView btnClose = view.findViewById(R.id.B4);
        View btnRetry = view.findViewById(R.id.Z);

        // R.layout.y must contain R.id.Y0, R.id.Y2, R.id.o5 and R.id.B4, which are used here
        // without null checks; R.id.Z is optional.
        btnClose.setOnClickListener(v -> dialog.dismiss());

        // 开始搜索
        progress.setVisibility(View.VISIBLE);
        tvStatus.setText("设备正在搜索中...");
        container.removeAllViews();
        if (btnRetry != null) btnRetry.setVisibility(View.GONE);

        if (btnRetry != null) {
            // Retry reuses the same dialog and views. It clears earlier rows before a new search,
            // so devices found again are not listed twice.
            btnRetry.setOnClickListener(v -> restartDeviceSearch(progress, tvStatus, container, btnRetry, dialog, v));
        }

        dialog.show();
        startDeviceSearch(container, dialog, progress, tvStatus, btnRetry);
    }
    
    /**
     * 显示底部选择器（投屏设备列表）
     */
    public final void showDeviceBottomSheet() {
        // Uses the same views as showDeviceDialog, shown in a bottom sheet with a minimum height
        // of 40% of the display height; a 2400 px display gives 960 px. Here the search starts
        // before show(), and its results are posted to the main thread, after this method returns.
        BottomSheetDialog dialog = new BottomSheetDialog(getContext());
        // 复用设备选择弹窗视觉，但在底部sheet展示
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.y, null);
        dialog.setContentView(view);

        // 设置对话框高度为屏幕的2/5
        try {
            Context ctx = getContext();
            if (ctx != null && view != null) {
                DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
                int desiredHeight = (int) (metrics.heightPixels * 0.4f);
                view.setMinimumHeight(desiredHeight);
            }
        } catch (Throwable ignored) {
        }

        LinearLayout container = view.findViewById(R.id.Y0);
        ProgressBar progress = view.findViewById(R.id.Y2);
        TextView tvStatus = view.findViewById(R.id.o5);
        TextView btnClose = view.findViewById(R.id.B4);
        View btnRetry = view.findViewById(R.id.Z);

        btnClose.setOnClickListener(v -> dialog.dismiss());

        progress.setVisibility(View.VISIBLE);
        tvStatus.setText("设备正在搜索中...");
        container.removeAllViews();
        if (btnRetry != null) btnRetry.setVisibility(View.GONE);

        // 开始扫描
        startDeviceSearch(container, dialog, progress, tvStatus, btnRetry);

        if (btnRetry != null) {
            btnRetry.setOnClickListener(v -> restartDeviceSearchSheet(progress, tvStatus, container, btnRetry, dialog, v));
        }

        dialog.show();
    }

    /**
     * Resets the sheet to its searching state, clears old rows and searches again.
     * startDeviceSearch repeats part of this reset, so either entry point leaves the same state.
     */
    public final void restartDeviceSearchSheet(ProgressBar progress, TextView tvStatus, LinearLayout container, View btnRetry, BottomSheetDialog dialog, View retryViewRef) {
        progress.setVisibility(View.VISIBLE);
        tvStatus.setText("设备正在搜索中...");
        container.removeAllViews();
        btnRetry.setVisibility(View.GONE);
        startDeviceSearch(container, dialog, progress, tvStatus, btnRetry);
    }

    /**
     * Same steps as restartDeviceSearchSheet, for the dialog variant.
     */
    public final void restartDeviceSearch(ProgressBar progress, TextView tvStatus, LinearLayout container, View btnRetry, AlertDialog dialog, View retryViewRef) {
        progress.setVisibility(View.VISIBLE);
        tvStatus.setText("设备正在搜索中...");
        container.removeAllViews();
        btnRetry.setVisibility(View.GONE);
        startDeviceSearch(container, dialog, progress, tvStatus, btnRetry);
    }

    /**
     * 启动SSDP发现（带前置权限检查）
     */
    public final void startDeviceSearch(LinearLayout container, Dialog dialog, ProgressBar progress, TextView tvStatus, View btnRetry) {
        // With no context nothing starts. Otherwise the dialog shows the searching state and, once
        // the permission check below passes, the scan runs on its own thread.
        if (getContext() == null) return;
        // 显示搜索中
        if (progress != null) progress.setVisibility(View.VISIBLE);
        if (tvStatus != null) tvStatus.setText("设备正在搜索中...");
        if (btnRetry != null) btnRetry.setVisibility(View.GONE);

        // Android 13+ 附近设备权限
        try {
            // From API 33, the scan needs NEARBY_WIFI_DEVICES. When it is missing, the permission
            // is requested from an Activity (otherwise a toast is shown) and the dialog is left in
            // its retry state. The user retries after granting, because the result is not awaited.
            // An exception in the check is swallowed and the scan goes ahead.
            Context ctx = getContext();
            boolean needNearby = Build.VERSION.SDK_INT >= 33; // Android 13
            if (needNearby) {
                int st = ContextCompat.checkSelfPermission(ctx, android.Manifest.permission.NEARBY_WIFI_DEVICES);
                if (st != PackageManager.PERMISSION_GRANTED) {
                    if (ctx instanceof Activity) {
                        ActivityCompat.requestPermissions((Activity) ctx, new String[]{android.Manifest.permission.NEARBY_WIFI_DEVICES}, 10086);
                        if (tvStatus != null) tvStatus.setText("需要“附近 Wi‑Fi 设备”权限，请授权后重试");
                    } else {
                        Toast.makeText(ctx, "请授予“附近 Wi‑Fi 设备”权限后重试", Toast.LENGTH_SHORT).show();
                    }
                    if (progress != null) progress.setVisibility(View.GONE);
                    if (btnRetry != null) btnRetry.setVisibility(View.VISIBLE);
                    return;
                }
            }
        } catch (Throwable ignored) {}

        // The scan blocks for about 16 seconds, so it runs on a new thread; every UI change it
        // makes goes through handler.
        new Thread(() -> searchDlnaDevices(container, dialog, progress, tvStatus, btnRetry)).start();
    }

    /**
     * SSDP(M-SEARCH) 扫描，15秒内接收响应
     */
    public final void searchDlnaDevices(LinearLayout container, Dialog dialog, ProgressBar progress, TextView tvStatus, View btnRetry) {
        // One identifier per answering device, so repeated replies to the three requests add one
        // row each. Only this worker adds to it, and the final task posted from finally reads it.
        final Set<String> seen = new HashSet<>();
        DatagramSocket socket = null;
        WifiManager.MulticastLock multicastLock = null;
        try {
            // 获取并持有 MulticastLock（保证多播包不被过滤）
            WifiManager wm = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Without a WifiManager the lock is skipped and the scan still runs. The finally block
            // releases the lock only while it is held.
            if (wm != null) {
                multicastLock = wm.createMulticastLock("dlna_discovery");
                multicastLock.setReferenceCounted(true);
                multicastLock.acquire();
            }

            socket = new DatagramSocket();
            socket.setReuseAddress(true);
            // A 1600 ms receive timeout lets the loop check the 15 s deadline regularly instead of
            // blocking forever on a quiet network.
            socket.setSoTimeout(1600);
            
            // The standard SSDP multicast group and port. The search asks only for MediaRenderer
            // devices, and MX: 1 asks them to reply within one second.
            InetAddress multicastAddress = InetAddress.getByName("239.255.255.250");
            String msearch = "M-SEARCH * HTTP/1.1\r\n" +
                    "HOST: 239.255.255.250:1900\r\n" +
                    "MAN: \"ssdp:discover\"\r\n" +
                    "MX: 1\r\n" +
                    "ST: urn:schemas-upnp-org:device:MediaRenderer:1\r\n\r\n";

            byte[] data = msearch.getBytes(StandardCharsets.UTF_8);
            DatagramPacket packet = new DatagramPacket(data, data.length, multicastAddress, 1900);
            // 重复发送3次，间隔250ms，提升命中率
            for (int i = 0; i < 3; i++) {
                socket.send(packet);
                try { Thread.sleep(250); } catch (InterruptedException ignored) {}
            }

            // Replies are collected until 15 s after the three sends and their 250 ms pauses,
            // about 15.75 s from the first send.
            long endTime = System.currentTimeMillis() + 15_000; // 15秒内接收响应
            while (System.currentTimeMillis() < endTime) {
                byte[] recvBuf = new byte[2048];
                DatagramPacket recvPacket = new DatagramPacket(recvBuf, recvBuf.length);
                try {
                    socket.receive(recvPacket);
                } catch (java.net.SocketTimeoutException e) {
                    // A timeout just continues the loop, so it ends only at the deadline or on
                    // another exception, which the outer catch treats as the end of the scan.
                    continue; // 继续等待到总超时
                }
                // Only the received bytes are decoded. A datagram longer than the 2048-byte buffer
                // is cut at that length, which can lose headers near its end.
                String response = new String(recvPacket.getData(), 0, recvPacket.getLength(), StandardCharsets.UTF_8);
                String[] lines = response.split("\r\n");
                String location = null;
                String usn = null;
                String server = null;
                for (String line : lines) {
                    String trimmed = line.trim();
                    // Each header is split at its first colon, so a LOCATION value containing
                    // colons stays intact. Keys are lowercased, so header names match in any case.
                    int idx = trimmed.indexOf(":");
                    if (idx > 0) {
                        String key = trimmed.substring(0, idx).trim().toLowerCase();
                        String val = trimmed.substring(idx + 1).trim();
                        if ("location".equals(key)) location = val;
                        else if ("usn".equals(key)) usn = val;
                        else if ("server".equals(key)) server = val;
                    }
                }
                // Devices are told apart by LOCATION, then USN, then sender address. Two replies
                // carrying the same LOCATION produce one row even if other headers differ.
                String identifier = location != null ? location : (usn != null ? usn : recvPacket.getAddress().getHostAddress());
                if (identifier != null && !seen.contains(identifier)) {
                    seen.add(identifier);
                    String ip = recvPacket.getAddress().getHostAddress();
                    // A non-empty SERVER header goes into the label next to the sender IP;
                    // otherwise a generic label with the IP is used.
                    String displayName = server != null && !server.isEmpty() ? "DLNA(" + server + ") - " + ip : "DLNA设备 - " + ip;
                    handler.post(() -> addDiscoveredDevice(container, dialog, displayName));
                }
            }
        } catch (Exception ignore) {
            // 忽略网络异常，按无结果处理
        } finally {
            if (socket != null) try { socket.close(); } catch (Exception ignore) {}
            if (multicastLock != null && multicastLock.isHeld()) {
                try { multicastLock.release(); } catch (Exception ignore) {}
            }
            // Runs after every outcome, exceptions included. It stops the spinner and shows retry
            // only when nothing was found.
            handler.post(() -> {
                if (progress != null) progress.setVisibility(View.GONE);
                if (tvStatus != null) tvStatus.setText(seen.isEmpty() ? "未发现设备，可重试" : "已发现设备");
                if (btnRetry != null) btnRetry.setVisibility(seen.isEmpty() ? View.VISIBLE : View.GONE);
            });
        }
    }

    public final void addDiscoveredDevice(LinearLayout container, Dialog dialog, String displayName) {
        addDeviceRow(container, dialog, displayName);
    }

    /**
     * A null container drops the row. Each row is a full-width TextView with 8 dp top spacing and
     * 16 by 12 dp padding, added in discovery order.
     */
    public final void addDeviceRow(LinearLayout container, Dialog dialog, String deviceName) {
        if (container == null) return;
        Context ctx = getContext();
        TextView item = new TextView(ctx);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        lp.topMargin = PlayerUtils.dp2px(ctx, 8);
        item.setLayoutParams(lp);
        item.setPadding(PlayerUtils.dp2px(ctx, 16), PlayerUtils.dp2px(ctx, 12), PlayerUtils.dp2px(ctx, 16), PlayerUtils.dp2px(ctx, 12));
        item.setTextSize(16);
        item.setTextColor(Color.BLACK);
        item.setText(deviceName);
        item.setBackgroundResource(android.R.drawable.list_selector_background);
        item.setClickable(true);
        item.setOnClickListener(v -> {
            String msg = "正在连接到 " + deviceName + "...";
            Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                Toast.makeText(ctx, "已连接到 " + deviceName + "，开始投屏", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }, 800);
        });
        container.addView(item);
    }
    
    //创建广告遮罩层
    public final void createAdOverlay() {
        // 如果已经存在，不要重复创建
        if (adOverlay != null) {
            // 确保遮罩已添加到当前控制器
            ViewParent parent = adOverlay.getParent();
            // adOverlay survives removeAllViews in setPlayerState as an object. The existing
            // instance is re-parented to this controller instead of a second one being built, and
            // it is hidden again on every call.
            if (parent != this) {
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(adOverlay);
                }
                this.addView(adOverlay);
            }
            adOverlay.setVisibility(GONE);
            return;
        }
        
        // 创建广告遮罩根布局
        FrameLayout overlay = new FrameLayout(getContext());
        // A clickable root consumes touches, so taps on the dimmed overlay do not reach the views
        // below it inside this controller.
        overlay.setClickable(true);
        overlay.setFocusable(true);
        FrameLayout.LayoutParams overlayParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, 
            FrameLayout.LayoutParams.MATCH_PARENT
        );
        overlay.setLayoutParams(overlayParams);
        overlay.setBackgroundColor(Color.parseColor("#B3000000")); // 半透明黑色背景
        
        // 添加返回按钮
        ImageView backButton = new ImageView(getContext());
        backButton.setImageResource(R.drawable.o);
        // 8 dp of padding inside a 40 dp box leaves 24 dp for the icon, placed 12 dp from the
        // top-left corner.
        int backBtnSize = PlayerUtils.dp2px(getContext(), 8);
        backButton.setPadding(backBtnSize, backBtnSize, backBtnSize, backBtnSize);
        FrameLayout.LayoutParams backParams = new FrameLayout.LayoutParams(
            PlayerUtils.dp2px(getContext(), 40),
            PlayerUtils.dp2px(getContext(), 40)
        );
        backParams.gravity = Gravity.START | Gravity.TOP;
        backParams.leftMargin = PlayerUtils.dp2px(getContext(), 12);
        backParams.topMargin = PlayerUtils.dp2px(getContext(), 12);
        backButton.setLayoutParams(backParams);
        backButton.setOnClickListener(v -> {
            // 退出全屏，并在退出全屏之后显示遮罩
            Activity a = PlayerUtils.scanForActivity(getContext());
            // The flag must be set before toggleOrientation so the exit branch shows R.id.ad_gate_container. If
            // mControlWrapper.isFullScreen() is false at this point, the toggle goes the other
            // way and the flag waits for the next exit.
            needRestoreOverlay = true;
            toggleOrientation(a);
        });
        overlay.addView(backButton);

        // 创建中央容器
        LinearLayout centerContainer = new LinearLayout(getContext());
        centerContainer.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        );
        containerParams.gravity = Gravity.CENTER;
        centerContainer.setLayoutParams(containerParams);
        
        // 创建提示文字
        TextView messageText = new TextView(getContext());
        messageText.setText("观看广告即可解锁播放\n看广告是为了更好的永久免费");
        messageText.setTextColor(Color.WHITE);
        messageText.setTextSize(16);
        messageText.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        );
        textParams.bottomMargin = PlayerUtils.dp2px(getContext(), 16);
        messageText.setLayoutParams(textParams);
        
        // 创建按钮容器
        LinearLayout buttonContainer = new LinearLayout(getContext());
        buttonContainer.setOrientation(LinearLayout.HORIZONTAL);
        buttonContainer.setGravity(Gravity.CENTER);
        
        // 创建解锁按钮
        TextView unlockButton = new TextView(getContext());
        unlockButton.setText("观看广告解锁");
        unlockButton.setTextColor(Color.WHITE);
        unlockButton.setPadding(
            PlayerUtils.dp2px(getContext(), 8), 
            PlayerUtils.dp2px(getContext(), 8), 
            PlayerUtils.dp2px(getContext(), 8), 
            PlayerUtils.dp2px(getContext(), 8)
        );
        
        unlockButton.setBackgroundColor(Color.parseColor("#FF6847"));
        
        LinearLayout.LayoutParams unlockParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        );
        unlockParams.rightMargin = PlayerUtils.dp2px(getContext(), 8);
        unlockButton.setLayoutParams(unlockParams);
        
        // 创建免广告按钮
        TextView freeTodayButton = new TextView(getContext());
        freeTodayButton.setText("今日免广告");
        freeTodayButton.setTextColor(Color.WHITE);
        freeTodayButton.setPadding(
            PlayerUtils.dp2px(getContext(), 8), 
            PlayerUtils.dp2px(getContext(), 8), 
            PlayerUtils.dp2px(getContext(), 8), 
            PlayerUtils.dp2px(getContext(), 8)
        );
        
        freeTodayButton.setBackgroundColor(Color.parseColor("#FF6847"));
        
        // 组装视图
        buttonContainer.addView(unlockButton);
        buttonContainer.addView(freeTodayButton);
        
        centerContainer.addView(messageText);
        centerContainer.addView(buttonContainer);
        
        overlay.addView(centerContainer);
        
        // 设置按钮点击事件
        unlockButton.setOnClickListener(v -> {
            // 激励广告点击：显示广告->开始/继续播放->隐藏广告
            if (!(getContext() instanceof Activity)) {
                Toast.makeText(getContext(), "无法展示广告", Toast.LENGTH_SHORT).show();
                return;
            }
            Activity act = (Activity) getContext();
            // A null result counts as not earned. Only an earned reward hides the overlay and
            // saves the timestamp that the ad-gate expiry checks read. Playback resumes through
            // the activity's R.id.video_view view if present, otherwise through mControlWrapper.
            AdManager.getInstance().showRewardVideo(act, "manga_unlock", isEarned -> {
                // isEarned is a boxed Boolean from the callback; the null check keeps the unboxing
                // from throwing, and null counts as not earned.
                if (isEarned != null && isEarned) {
                    hideAdOverlayView();
                    VideoView videoView = act.findViewById(R.id.video_view);
                    if (videoView != null) {
                        videoView.start();
                    } else {
                        if (mControlWrapper != null) mControlWrapper.start();
                    }
                    // 记录观看激励广告的时间
                    saveAdRewardTime(getContext());
                } else {
                    Toast.makeText(getContext(), "广告未完成，无法解锁播放", Toast.LENGTH_SHORT).show();
                }
                // The callback is a Kotlin function type returning Unit, so the Java lambda must
                // return Unit.INSTANCE.
                return Unit.INSTANCE;
            });
        });

        freeTodayButton.setOnClickListener(v -> {
            // 跳转到免广告页面
            Context context = getContext();
            if (context != null) {
                Intent intent = new Intent(context, AdFreeActivity.class);
                if (!(context instanceof Activity)) {
                    // 上下文不是Activity时需要添加NEW_TASK标志
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            } else {
                Toast.makeText(getContext(), "无法跳转到免广告页面", Toast.LENGTH_SHORT).show();
            }
        });
        
        // 添加到控制器根视图
        this.adOverlay = overlay;
        this.adMessageText = messageText;
        this.unlockAdButton = unlockButton;
        this.freeTodayButton = freeTodayButton;
        
        // 初始隐藏
        overlay.setVisibility(GONE);
        this.addView(overlay);
    }

    //创建加载/验证遮罩（纯UI，无点击穿透）
    public final void createGateOverlay()
    {
        // Built once: a second call returns at once. Until it runs, gateOverlay, gateProgress,
        // gateRefresh, closeButton and loadingProgress stay null.
        if (gateOverlay != null)
        {
            return;
        }
        Context ctx = getContext();
        if (ctx == null)
        {
            return;
        }
        // 根布局
        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.BLACK);
        // Alpha on the root also fades its children, so the logo, bar, text and refresh icon are
        // drawn at 85% opacity too.
        root.setAlpha(0.85f);
        root.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams rootLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        root.setLayoutParams(rootLp);
        root.setClickable(true);
        root.setFocusable(true);
        
        // 关闭图标：X距离左侧45dp，距离顶部23dp
        ImageView closeIcon = new ImageView(ctx);
        closeIcon.setImageResource(R.drawable.n);
        int closeSize = PlayerUtils.dp2px(ctx, 25);
        FrameLayout.LayoutParams closeLp = new FrameLayout.LayoutParams(closeSize, closeSize);
        closeLp.leftMargin = PlayerUtils.dp2px(ctx, 45);
        closeLp.topMargin = PlayerUtils.dp2px(ctx, 23);
        closeLp.gravity = Gravity.START | Gravity.TOP;
        closeIcon.setLayoutParams(closeLp);
        // The icon is not added to root. showGateOverlay attaches it separately, next to the
        // overlay, so it can be raised above it, and it stays hidden until then.
        closeIcon.setVisibility(GONE);
        closeIcon.setOnClickListener(v -> {
            if(mControlWrapper != null&&mControlWrapper.isFullScreen())
            {
                Context c = getContext();
                if (c instanceof Activity) ((Activity) c).finish();
            }
            else
            {
                // 关闭当前Activity
                Context context = getContext();
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    activity.finish();
                }
            }
        });
        closeButton = closeIcon;
        
        // Logo + 文案
        LinearLayout logoRow = new LinearLayout(ctx);
        logoRow.setOrientation(LinearLayout.HORIZONTAL);
        logoRow.setGravity(Gravity.CENTER_VERTICAL);
        ImageView logo = new ImageView(ctx);
        logo.setImageResource(R.mipmap.a);
        LinearLayout.LayoutParams lpLogo = new LinearLayout.LayoutParams(PlayerUtils.dp2px(ctx, 40), PlayerUtils.dp2px(ctx, 40));
        lpLogo.rightMargin = PlayerUtils.dp2px(ctx, 8);
        logo.setLayoutParams(lpLogo);
        logoRow.addView(logo);
        TextView brand = new TextView(ctx);
        brand.setText("悦看");
        brand.setTextColor(Color.parseColor("#ffffff"));
        brand.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        brand.setTypeface(brand.getTypeface(), Typeface.BOLD);
        logoRow.addView(brand);
        LinearLayout.LayoutParams lpRow = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lpRow.gravity = Gravity.CENTER_HORIZONTAL;
        logoRow.setLayoutParams(lpRow);

        // 进度条容器（220dp宽，6dp高）
        FrameLayout progressFrame = new FrameLayout(ctx);
        FrameLayout.LayoutParams frameLp = new FrameLayout.LayoutParams(PlayerUtils.dp2px(ctx, 220), PlayerUtils.dp2px(ctx, 6));
        frameLp.topMargin = PlayerUtils.dp2px(ctx, 12);
        frameLp.bottomMargin = PlayerUtils.dp2px(ctx, 12);
        progressFrame.setLayoutParams(frameLp);
        progressFrame.setBackgroundResource(R.drawable.v);
        // Clipping to the outline of the R.drawable.v background keeps the fill view inside the
        // track's shape while it is animated.
        progressFrame.setClipToOutline(true);

        View progressFill = new View(ctx);
        // The fill is 100 dp wide inside a 220 dp track. showGateOverlay animates it with
        // R.anim.a, and hideGateOverlay clears that animation.
        int fillWidth = PlayerUtils.dp2px(ctx, 100);
        FrameLayout.LayoutParams fillLp = new FrameLayout.LayoutParams(fillWidth, FrameLayout.LayoutParams.MATCH_PARENT);
        progressFill.setLayoutParams(fillLp);
        progressFill.setBackgroundResource(R.drawable.u);
        
        // 提示文字（白色）
        TextView hintText = new TextView(ctx);
        hintText.setText("精彩即将开始");
        hintText.setTextColor(Color.WHITE);
        hintText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        LinearLayout.LayoutParams hintLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        hintLp.gravity = Gravity.CENTER_HORIZONTAL;
        hintText.setLayoutParams(hintLp);

        // 刷新按钮（默认隐藏，10秒加载超时后显示在提示文字下方）
        ImageView refresh = new ImageView(ctx);
        refresh.setImageResource(android.R.drawable.ic_popup_sync);
        refresh.setVisibility(GONE);
        refresh.setEnabled(true);
        int rSize = PlayerUtils.dp2px(ctx, 48);
        LinearLayout.LayoutParams rLp = new LinearLayout.LayoutParams(rSize, rSize);
        rLp.topMargin = PlayerUtils.dp2px(ctx, 16);
        rLp.gravity = Gravity.CENTER_HORIZONTAL;
        refresh.setLayoutParams(rLp);

        root.addView(logoRow);
        progressFrame.addView(progressFill);
        root.addView(progressFrame);
        root.addView(hintText);
        root.addView(refresh);
        // 加载指示器（默认隐藏）
        loadingProgress = new ProgressBar(ctx, null, android.R.attr.progressBarStyleLarge);
        loadingProgress.setIndeterminate(true);
        // setIndeterminateTintList needs API 21; the catch leaves older devices with the default
        // tint.
        try {
            loadingProgress.setIndeterminateTintList(ColorStateList.valueOf(Color.WHITE));
        } catch (Throwable ignored) {}
        LinearLayout.LayoutParams pLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        pLp.topMargin = PlayerUtils.dp2px(ctx, 16);
        loadingProgress.setLayoutParams(pLp);
        loadingProgress.setVisibility(GONE);

        gateOverlay = root;
        gateProgress = progressFill;
        gateRefresh = refresh;
        // Added to this controller while hidden. showGateOverlay later decides which parent holds
        // it and when it shows.
        gateOverlay.setVisibility(GONE);
        this.addView(gateOverlay);
    }

    //显示验证遮罩（全屏时挂到DecorView，强制将关闭按钮置于最上层）
    public final void showGateOverlay() {
        // 1) 确保遮罩UI已创建
        if (gateOverlay == null)
        {
            createGateOverlay();
        }
        // 2) 确保遮罩附着到宿主布局并位于顶层
        if (gateOverlay != null)
        {
            try
            {
                // When mControlWrapper.isFullScreen() is true, the overlay and close button move
                // into the activity's decor view. Otherwise they move into this controller. A view
                // must be removed from its old parent before addView, or addView throws.
                if (mControlWrapper != null && mControlWrapper.isFullScreen())
                {
                    Activity activity = PlayerUtils.scanForActivity(getContext());
                    if (activity != null && !activity.isFinishing()) {
                        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
                        if (decor != null) {
                            ViewParent parent = gateOverlay.getParent();
                            if (parent instanceof ViewGroup) {
                                ((ViewGroup) parent).removeView(gateOverlay);
                            }
                            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                            decor.addView(gateOverlay, lp);
                            if (closeButton != null) {
                                try {
                                    ViewParent cpParent = closeButton.getParent();
                                    if (cpParent instanceof ViewGroup) {
                                        ((ViewGroup) cpParent).removeView(closeButton);
                                    }
                                    decor.addView(closeButton);
                                    closeButton.bringToFront();
                                    // Elevation 1500 is above the overlay's 1000, so the close
                                    // button draws on top within the same parent whatever the
                                    // child order.
                                    closeButton.setElevation(1500f);
                                    closeButton.setVisibility(VISIBLE);
                                } catch (Throwable ignored) {
                                }
                            }
                        }
                    }
                } else {
                    // 小屏/非全屏：直接附加到VideoController上
                    if (gateOverlay.getParent() != this) {
                        ViewParent parent = gateOverlay.getParent();
                        if (parent instanceof ViewGroup) {
                            ((ViewGroup) parent).removeView(gateOverlay);
                        }
                        this.addView(gateOverlay);
                    }
                    if (closeButton != null) {
                        try {
                            ViewParent cpParent = closeButton.getParent();
                            if (cpParent instanceof ViewGroup) {
                                ((ViewGroup) cpParent).removeView(closeButton);
                            }
                            this.addView(closeButton);
                            closeButton.bringToFront();
                            closeButton.setElevation(1500f);
                            closeButton.setVisibility(VISIBLE);
                        } catch (Throwable ignored) {
                        }
                    }
                }
            }
            catch (Throwable ignored) {
            }

            // 3) 显示与置顶
            gateOverlay.setVisibility(VISIBLE);
            if (loadingProgress != null) loadingProgress.setVisibility(VISIBLE);
            // The controller itself may be hidden, and a hidden parent hides its children, so it
            // is made visible before the overlay can show.
            if (this.getVisibility() != VISIBLE) {
                this.setVisibility(VISIBLE);
            }
            // Moving this controller to the end of its parent's children and giving it elevation
            // 2000 lifts it above its siblings. The overlay's 1000 then lifts it above the
            // controller's other children.
            this.bringToFront();
            this.setElevation(2000f);
            this.requestLayout();
            this.invalidate();
            gateOverlay.bringToFront();
            gateOverlay.setElevation(1000f);
            gateOverlay.requestLayout();
            gateOverlay.invalidate();
            // Removing and re-adding moves the overlay to the end of the child list, so it draws
            // after the inflated layout and the ad overlay. The close button stays above it
            // through its higher elevation.
            if (gateOverlay.getParent() == this) {
                try {
                    this.removeView(gateOverlay);
                    this.addView(gateOverlay);
                } catch (Throwable ignored) {
                }
            }

            // 4) 全屏时显示加载，并启动10秒超时的刷新提示
            if (mControlWrapper != null && mControlWrapper.isFullScreen())
            {
                try
                {
                    showGateLoading();
                }
                catch (Throwable ignored) {}
            }
            // Cancels the previous task if it was posted on gateOverlay, then restarts the 10 s
            // wait from this call, so each show gets its own full 10 s before refresh appears.
            if (showRefreshTask != null)
            {
                gateOverlay.removeCallbacks(showRefreshTask);
            }
            showRefreshTask = new GateRefreshShower();
            gateOverlay.postDelayed(showRefreshTask, 10000L);

            // 启动加载动画
            if (gateProgress != null)
            {
                gateProgress.setVisibility(View.VISIBLE);
                // clearAnimation before starting makes repeated calls restart the fill animation
                // from its beginning.
                gateProgress.clearAnimation();
                Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.a);
                gateProgress.startAnimation(anim);
            }
            if (gateRefresh != null)
            {
                gateRefresh.setVisibility(View.GONE);
                gateRefresh.setEnabled(true);
                // A refresh tap calls replay(true) and then start().
                gateRefresh.setOnClickListener(v -> resumePlayerOnClick(v));
            }
        }
    }
    
    /**
     * 显示Activity中的加载遮罩与转圈动画，10秒后仍可见则显示刷新按钮
     */
    public final void showGateLoading() {
        // 仅在详情页生效；非全屏时不显示
        if (!(getContext() instanceof com.belmenia.app.VideoPlayerDetailActivity)) return;
        // Works only inside VideoPlayerDetailActivity and only when mControlWrapper is null or
        // mControlWrapper.isFullScreen() is true.
        // The activity's refresh view appears after 10 s only if its overlay is still visible
        // then.
        if (mControlWrapper != null && !mControlWrapper.isFullScreen()) return;
        com.belmenia.app.VideoPlayerDetailActivity activity = (com.belmenia.app.VideoPlayerDetailActivity) getContext();
        // R.id.W1, R.id.o1 and R.id.X1 are looked up in the activity's own layout, not in this
        // controller, and any of them may be missing.
        View overlay = activity.findViewById(R.id.W1);
        View loading = activity.findViewById(R.id.o1);
        ImageView refresh = activity.findViewById(R.id.X1);

        // 确保遮罩可见
        if (overlay != null) {
            overlay.setVisibility(View.VISIBLE);
            if (showRefreshTask != null) overlay.removeCallbacks(showRefreshTask);
            // The task is stored in the shared field, so hideGateViews can cancel it on the same
            // R.id.W1 view.
            overlay.postDelayed(showRefreshTask = new Runnable() {
                @Override
                public void run() {
                    // Visibility is checked when the task runs, so an overlay hidden within the 10
                    // s keeps the refresh view hidden even if the task was not cancelled.
                    if (overlay.getVisibility() == View.VISIBLE) {

                        if (refresh != null) {
                            refresh.setVisibility(View.VISIBLE);
                            refresh.setEnabled(true);
                        }
                    }
                }
            }, 10000L);
        }

        // 显示并播放转圈动画
        if (loading != null) {
            loading.setVisibility(View.VISIBLE);
            loading.clearAnimation();
            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.a);
            loading.startAnimation(anim);
        }

        if (refresh != null) {
            refresh.setVisibility(View.GONE);
            refresh.setEnabled(true);
        }
    }

    //刷新点击：重新开始播放
    public final void resumePlayerOnClick(View v) {
        // Exceptions from mControlWrapper are swallowed, so a failed restart leaves the overlay as
        // it was.
        try {
            if (mControlWrapper != null) {
                mControlWrapper.replay(true);
                mControlWrapper.start();
            }
        } catch (Exception ignored) { }
    }

    //隐藏遮罩
    public final void hideGateOverlay() {
        // Detaches the overlay only when the activity's content or decor view holds it. When this
        // controller holds it, it stays attached and is only hidden.
        if (gateOverlay != null) {
            try {
                // 从内容区或DecorView上移除遮罩
                Activity act = PlayerUtils.scanForActivity(getContext());
                ViewGroup content = act != null ? (ViewGroup) act.findViewById(android.R.id.content) : null;
                if (content != null && gateOverlay.getParent() == content) {
                    content.removeView(gateOverlay);
                }
                ViewGroup decor = act != null ? (ViewGroup) act.getWindow().getDecorView() : null;
                if (decor != null && gateOverlay.getParent() == decor) {
                    decor.removeView(gateOverlay);
                }
            } catch (Throwable t) { }

            // Cancels the refresh countdown if it was posted on gateOverlay before hiding.
            // GateRefreshShower checks visibility when it runs anyway, so a task that is not
            // cancelled does nothing.
            if (showRefreshTask != null) gateOverlay.removeCallbacks(showRefreshTask);
            gateOverlay.setVisibility(View.GONE);
            if (closeButton != null) {
                try {
                    ViewParent parent = closeButton.getParent();
                    if (parent instanceof ViewGroup) {
                        ((ViewGroup) parent).removeView(closeButton);
                    }
                } catch (Throwable t) { }
                closeButton.setVisibility(View.GONE);
            }
        }
        // These resets run even when gateOverlay was never created, because each view is checked
        // for null on its own.
        if (loadingProgress != null) loadingProgress.setVisibility(View.GONE);
        if (gateProgress != null) {
            gateProgress.clearAnimation();
            gateProgress.setVisibility(View.GONE);
        }
        if (gateRefresh != null) {
            gateRefresh.setVisibility(View.GONE);
            gateRefresh.setEnabled(true);
        }
    }

    //隐藏Activity中的加载遮罩、转圈动画与刷新按钮
    public final void hideGateViews() {
        // Counterpart of showGateLoading for the activity's views. It does nothing outside
        // VideoPlayerDetailActivity and works in any screen mode.
        if (!(getContext() instanceof com.belmenia.app.VideoPlayerDetailActivity)) return;
        com.belmenia.app.VideoPlayerDetailActivity activity = (com.belmenia.app.VideoPlayerDetailActivity) getContext();
        View overlay = activity.findViewById(R.id.W1);
        View loading = activity.findViewById(R.id.o1);
        ImageView refresh = activity.findViewById(R.id.X1);
        if (overlay != null) {
            if (showRefreshTask != null) {
                overlay.removeCallbacks(showRefreshTask);
            }
            overlay.setVisibility(View.GONE);
        }
        if (loading != null) {
            loading.clearAnimation();
            loading.setVisibility(View.GONE);
        }
        if (refresh != null) {
            refresh.setVisibility(View.GONE);
            refresh.setEnabled(true);
        }
    }

    //时间段内：距上次观看激励广告超过3秒则需要再次显示广告遮罩
    public final boolean isAdGateExpired(Context ctx) {
        // Applies inside the configured time windows. The gate is due when no reward time is
        // stored or at least 3000 ms have passed since it: a reward saved 2500 ms ago still
        // counts, one saved 3000 ms ago does not. Outside the windows it returns false and
        // isAdGateExpiredByDuration decides.
        if (ctx == null) return true;
        if (!isInRestrictedHours(ctx)) return false;
        long lastTs = ctx.getSharedPreferences("ad_gate_prefs", Context.MODE_PRIVATE)
                .getLong("last_ad_gate_reward_ts", 0L);
        long now = System.currentTimeMillis();
        if (lastTs <= 0L) return true;
        // A stored time in the future gives a negative gap, which counts as not expired.
        return (now - lastTs) >= 3000L;
    }

    // 非时间段逻辑：根据 reward_video_ad_count(秒数) 判断是否需要再次弹广告
    public final boolean isAdGateExpiredByDuration(Context ctx) {
        // Applies outside the time windows, with reward_video_ad_count seconds as the threshold
        // and 0 switching the gate off. With 30, a reward saved 25000 ms ago is still valid and
        // one saved 30000 ms ago is expired.
        if (ctx == null) return true;
        // 仅在非时间段生效；时间段生效时交由时间段验证逻辑处理
        if (isInRestrictedHours(ctx)) return false;
        int seconds = AppConfigHelper.INSTANCE.getRewardVideoAdCount(ctx);
        if (seconds == 0) return false; // 不启用广告
        // A negative count becomes a 0 ms threshold, so every check returns expired.
        long thresholdMs = (long) Math.max(seconds, 0) * 1000L;
        long lastTs = ctx.getSharedPreferences("ad_gate_prefs", Context.MODE_PRIVATE)
                .getLong("last_ad_gate_reward_ts", 0L);
        long now = System.currentTimeMillis();
        if (lastTs <= 0L) return true;
        return (now - lastTs) >= thresholdMs;
    }

    public final boolean isAdFreeToday() {
        Context ctx = getContext();
        if (ctx == null) return false;
        // The stored flag is not cleared here. A flag left from an earlier day just stops
        // matching, because the date is compared as a formatted string in the default locale and
        // time zone.
        android.content.SharedPreferences sp = ctx.getSharedPreferences("ad_free_prefs", Context.MODE_PRIVATE);
        // Ad-free holds only on the day it was earned (ad_free_date).
        return sp.getBoolean("is_ad_free_today", false)
            && new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault()).format(new java.util.Date()).equals(sp.getString("ad_free_date", ""));
    }

    //遮罩10秒后仍可见时显示刷新按钮
    private class GateRefreshShower implements Runnable {
        @Override
        public void run() {
            // gateOverlay is read when the task runs. It was created before the task was posted
            // and is never set back to null, so the read cannot fail.
            if (gateOverlay.getVisibility() == View.VISIBLE && gateRefresh != null) {
                gateRefresh.setVisibility(View.VISIBLE);
                gateRefresh.setEnabled(true);
            }
        }
    }

    public final void hideAdOverlayView() {
        if (adOverlay != null) {
            adOverlay.setVisibility(GONE);
        }
    }

    //重播
    public final void replay() {
        // Unlike resumePlayerOnClick, it does not call start() afterwards. It does nothing when
        // mControlWrapper is null.
        if (mControlWrapper != null) {
            mControlWrapper.replay(true);
        }
    }
    
    // ================= 倍速设置对话框 =================
    public final void showSpeedDialog() {
        // Builds a side dialog from R.layout.H with two grids of six speeds: the normal-speed
        // grid, and a long-press grid that replaces it when the press label is tapped. A tap in
        // the normal grid goes through setPlaybackSpeed. A tap in the long-press grid only stores
        // and saves boostSpeed, which applies at the next long press.
        if (getContext() == null) return;

        // 长按倍速选项
        class LongPressSpeedHolder extends RecyclerView.ViewHolder {
            /**
             * Both holders expect the R.layout.g0 row itself to be a TextView; the cast in the
             * constructor throws otherwise.
             */
            final View itemLayout;
            final TextView labelText;

            LongPressSpeedHolder(View itemView) {
                super(itemView);
                itemLayout = itemView;
                labelText = (TextView) itemView;
            }
        }

        // 播放倍速选项
        class PlaybackSpeedHolder extends RecyclerView.ViewHolder {
            final View itemLayout;
            final TextView labelText;

            PlaybackSpeedHolder(View itemView) {
                super(itemView);
                itemLayout = itemView;
                labelText = (TextView) itemView;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.H, null);
        builder.setView(dialogView);

        AlertDialog dialog = builder.create();

        // 设置对话框背景透明，让圆角生效
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        TextView dialogTitle = dialogView.findViewById(R.id.O4);
        ImageView closeBtn = dialogView.findViewById(R.id.A1);
        RecyclerView speedList = dialogView.findViewById(R.id.x3);
        TextView pressLabel = dialogView.findViewById(R.id.V4);
        RecyclerView choiceList = dialogView.findViewById(R.id.v3);
        LinearLayout rowByRow = dialogView.findViewById(R.id.O0);

        // 初始为正常模式
        final boolean[] isShowingChoiceList = {false};
        if (choiceList != null) {
            choiceList.setVisibility(View.GONE);
        }
        if (dialogTitle != null) {
            dialogTitle.setText("播放速度设置");
        }

        // 显示"长按倍速选择"模式
        final Runnable showSpeedChoiceMode = new Runnable() {
            @Override
            public void run() {
                if (dialogTitle != null) {
                    dialogTitle.setText("长按播放速度设置");
                }
                if (speedList != null) {
                    speedList.setVisibility(View.GONE);
                }
                if (choiceList != null) {
                    choiceList.setVisibility(View.VISIBLE);
                }
                if (rowByRow != null) {
                    rowByRow.setVisibility(View.GONE);
                }
            }
        };

        // 显示正常模式
        final Runnable showNormalMode = new Runnable() {
            @Override
            public void run() {
                if (dialogTitle != null) {
                    dialogTitle.setText("播放速度设置");
                }
                if (speedList != null) {
                    speedList.setVisibility(View.VISIBLE);
                }
                if (choiceList != null) {
                    choiceList.setVisibility(View.GONE);
                }
                if (rowByRow != null) {
                    rowByRow.setVisibility(View.VISIBLE);
                }
            }
        };

        // 关闭按钮：如果在长按选择模式，返回正常模式；否则关闭对话框
        if (closeBtn != null) {
            // The mode flag lives in a one-element array because lambdas can only capture
            // effectively final locals; true means the long-press grid is showing. In that mode
            // the close button switches back instead of closing.
            closeBtn.setOnClickListener(v -> {
                if (isShowingChoiceList[0]) {
                    showNormalMode.run();
                    isShowingChoiceList[0] = false;
                } else {
                    dialog.dismiss();
                }
            });
        }

        // 设置"长按倍速设置"标签
        if (pressLabel != null) {
            // 更新文字为当前长按速度
            pressLabel.setText(String.format(Locale.getDefault(), "长按倍速设置                     %.1fx >", boostSpeed));
            // Tapping the label switches to the long-press grid and sets the flag, so the close
            // button returns to the normal grid first.
            pressLabel.setOnClickListener(v -> {
                showSpeedChoiceMode.run();
                isShowingChoiceList[0] = true;
            });
        }

        // 长按倍速选择列表
        if (choiceList != null) {
            final List<Float> choiceSpeeds = new ArrayList<>();
            final List<String> choiceLabels = new ArrayList<>();
            choiceSpeeds.add(0.5f); choiceLabels.add("0.5X");
            choiceSpeeds.add(1.0f); choiceLabels.add("正常");
            choiceSpeeds.add(1.5f); choiceLabels.add("1.5X");
            choiceSpeeds.add(2.0f); choiceLabels.add("2.0X");
            choiceSpeeds.add(3.0f); choiceLabels.add("3.0X");
            choiceSpeeds.add(4.0f); choiceLabels.add("4.0X");
            // Three columns give two rows for the six choices.
            GridLayoutManager choiceLayoutManager = new GridLayoutManager(getContext(), 3, RecyclerView.VERTICAL, false);
            choiceList.setLayoutManager(choiceLayoutManager);
            choiceList.setNestedScrollingEnabled(true);
            choiceList.setHasFixedSize(false);
            choiceList.setAdapter(new RecyclerView.Adapter<LongPressSpeedHolder>() {
                @NonNull
                @Override
                public LongPressSpeedHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.g0, parent, false);
                    return new LongPressSpeedHolder(itemView);
                }

                @Override
                public void onBindViewHolder(@NonNull LongPressSpeedHolder holder, int position) {
                    holder.labelText.setText(choiceLabels.get(position));
                    // The selected cell is the one within 0.001 of boostSpeed. A saved value that
                    // matches none of the six choices leaves no cell selected.
                    boolean selected = Math.abs(choiceSpeeds.get(position) - boostSpeed) < 0.001;
                    holder.itemLayout.setSelected(selected);
                    holder.itemLayout.setOnClickListener(v -> {
                        // 保存新的长按倍速并刷新标签
                        boostSpeed = choiceSpeeds.get(position);
                        if (pressLabel != null) {
                            pressLabel.setText(String.format(Locale.getDefault(), "长按倍速设置                     %.1fx >", boostSpeed));
                        }
                        try {
                            Context ctx = getContext();
                            if (ctx != null) {
                                AppConfigHelper.INSTANCE.setLongPressSpeed(ctx, boostSpeed);
                            }
                        } catch (Exception ignored) { }
                        // Rebinding every cell moves the selection to the tapped speed. The label
                        // was updated above, and the saved value is read again by startSpeedBoost.
                        notifyDataSetChanged();
                    });
                }

                @Override
                public int getItemCount() {
                    return choiceSpeeds.size();
                }
            });
        }

        // 播放速度列表（每排3个）
        final List<Float> speed = new ArrayList<>();
        final List<String> labels = new ArrayList<>();
        speed.add(0.5f); labels.add("0.5X");
        speed.add(1.0f); labels.add("正常");
        speed.add(1.5f); labels.add("1.5X");
        speed.add(2.0f); labels.add("2.0X");
        speed.add(3.0f); labels.add("3.0X");
        speed.add(4.0f); labels.add("4.0X");
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3, RecyclerView.VERTICAL, false);
        // speedList is used without a null check, so R.layout.H must contain R.id.x3.
        speedList.setLayoutManager(gridLayoutManager);
        speedList.setNestedScrollingEnabled(true);
        speedList.setHasFixedSize(false);
        speedList.setAdapter(new RecyclerView.Adapter<PlaybackSpeedHolder>() {
            @NonNull
            @Override
            public PlaybackSpeedHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.g0, parent, false);
                return new PlaybackSpeedHolder(itemView);
            }

            @Override
            public void onBindViewHolder(@NonNull PlaybackSpeedHolder holder, int position) {
                holder.labelText.setText(labels.get(position));
                boolean selected = Math.abs(speed.get(position) - playbackSpeed) < 0.001;
                holder.itemLayout.setSelected(selected);
                holder.itemLayout.setOnClickListener(v -> {
                    setPlaybackSpeed(speed.get(position), labels.get(position));
                    notifyDataSetChanged();
                });
            }

            @Override
            public int getItemCount() {
                return speed.size();
            }
        });

        // 显示对话框后应用样式
        dialog.show();
        
        // 应用布局参数
        Window window = dialog.getWindow();
        // The window is sized after show(), once the dialog's window exists with its final
        // attributes.
        if (window != null) {
            window.setGravity(Gravity.END | Gravity.TOP);
            
            // 获取屏幕高度
            int screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
            // Uses the full window height when it can be read, instead of resource DisplayMetrics,
            // which can leave out system bars: current window metrics from API 30, real display
            // metrics before that. A failure keeps the resource value.
            try {
                if (getContext() instanceof Activity) {
                    Activity activity = (Activity) getContext();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        screenHeight = activity.getWindowManager().getCurrentWindowMetrics().getBounds().height();
                    } else {
                        DisplayMetrics realMetrics = new DisplayMetrics();
                        activity.getWindowManager().getDefaultDisplay().getRealMetrics(realMetrics);
                        screenHeight = realMetrics.heightPixels;
                    }
                }
            } catch (Exception ignored) {
                // 如果获取失败，使用默认值
            }
            
            // 宽度为屏幕高度的4/5，高度为整屏
            int dialogWidth = (int) (screenHeight * 4 / 5.0f);
            
            // 设置对话框参数
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.END | Gravity.TOP;
            // The width is four fifths of the height: 1080 px tall gives 864 px. With END | TOP
            // gravity this makes a full-height panel at the right edge.
            params.width = dialogWidth;
            params.height = screenHeight;
            params.dimAmount = 0.0f; // 不显示蒙层
            window.setAttributes(params);
            
            View decorView = window.getDecorView();
            if (decorView != null) {
                decorView.setPadding(0, 0, 0, 0);
                decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                );
            }
            
            // 设置根布局的高度和宽度
            ViewGroup.LayoutParams rootParams = dialogView.getLayoutParams();
            if (rootParams == null) {
                rootParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                );
            }
            rootParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            rootParams.height = screenHeight;
            dialogView.setLayoutParams(rootParams);
            dialogView.setMinimumHeight(screenHeight);
            dialogView.setMinimumWidth(dialogWidth);
            
            // 播放速度列表填充剩余空间
            View speedListView = dialogView.findViewById(R.id.x3);
            if (speedListView != null) {
                ViewGroup.LayoutParams speedListParams = speedListView.getLayoutParams();
                if (speedListParams == null) {
                    speedListParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        1.0f
                    );
                }
                speedListParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                speedListParams.height = 0; // 0 表示填充剩余空间
                if (speedListParams instanceof LinearLayout.LayoutParams) {
                    ((LinearLayout.LayoutParams) speedListParams).weight = 1.0f;
                }
                speedListView.setLayoutParams(speedListParams);
                speedListView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
                speedListView.setVerticalScrollBarEnabled(true);
            }
            
            gridLayoutManager.setSpanCount(3);
        }
    }

    /**
     * Each preset passes its own label, so 0.75 shows as 0.75x here, while the dialog grid passes
     * labels such as 1.5X.
     */
    public final void bindSpeedButtons() {
        if (speed05Button != null) {
            speed05Button.setOnClickListener(v -> setPlaybackSpeed(0.5f, "0.5x"));
        }
        if (speed075Button != null) {
            speed075Button.setOnClickListener(v -> setPlaybackSpeed(0.75f, "0.75x"));
        }
        if (speedNormalButton != null) {
            speedNormalButton.setOnClickListener(v -> setPlaybackSpeed(1.0f, "正常"));
        }
        if (speed125Button != null) {
            speed125Button.setOnClickListener(v -> setPlaybackSpeed(1.25f, "1.25x"));
        }
        if (speed15Button != null) {
            speed15Button.setOnClickListener(v -> setPlaybackSpeed(1.5f, "1.5x"));
        }
        if (speed2Button != null) {
            speed2Button.setOnClickListener(v -> setPlaybackSpeed(2.0f, "2x"));
        }
    }

    /**
     * Does nothing when mControlWrapper is null: nothing is saved and no toast appears. The saved
     * value is applied again on every play state 3.
     */
    public final void setPlaybackSpeed(float speed, String label) {
        if (mControlWrapper != null) {
            mControlWrapper.setSpeed(speed);
            playbackSpeed = speed;
            
            // 保存"正常播放倍速"到设置
            try {
                Context ctx = getContext();
                if (ctx != null) {
                    // The same stored value sets the label that initViews shows after each
                    // re-inflation. A failed save still leaves the speed applied for now.
                    AppConfigHelper.INSTANCE.setNormalPlaybackSpeed(ctx, speed);
                }
            } catch (Exception ignored) { }
            
            if (speedText != null) {
                speedText.setText(label);
            }
            hideSpeedPanel();
            Toast.makeText(getContext(), "播放速度: " + label, Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * The flag is cleared at once while GONE waits for the 200 ms fade, so a second call during
     * the fade does nothing.
     */
    public final void hideSpeedPanel() {
        if (speedPanel != null && speedPanelVisible) {
            speedPanel.animate()
                .alpha(0f)
                .setDuration(200)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        speedPanel.setVisibility(GONE);
                    }
                })
                .start();
            speedPanelVisible = false;
        }
    }

    /**
     * Reads comma-separated windows such as 08:00-12:00,20:30-23:59 and checks the current minute
     * of the day against each one, ends included. Malformed parts are skipped, and an empty
     * setting means no windows. A window must not cross midnight: with the start after the end, as
     * in 22:00-02:00, no minute matches.
     */
    public final boolean isInRestrictedHours(Context ctx) {
        if (ctx == null) return false;
        String periods = AppConfigHelper.INSTANCE.getPlayViewPeriods(ctx);
        if (periods == null) periods = "";
        periods = periods.trim();
        if (periods.isEmpty()) return false; // 空：不限时间
        Calendar now = Calendar.getInstance();
        int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        String[] parts = periods.split(",");
        for (String part : parts) {
            if (part == null) continue;
            part = part.trim();
            if (part.isEmpty()) continue;
            String[] hm = part.split("-");
            if (hm.length != 2) continue;
            Integer start = parseClockMinutes(hm[0]);
            Integer end = parseClockMinutes(hm[1]);
            if (start == null || end == null) continue;
            // For 20:45 the minute of the day is 1245, which lies inside 20:30-23:59, that is
            // 1230..1439, so the method returns true at the first matching window.
            if (start <= minutes && minutes <= end) return true;
        }
        return false;
    }

    /**
     * Accepts H:MM or HH:MM in 24-hour form and returns minutes since midnight, so 9:05 gives 545.
     * Out-of-range fields, missing or extra colons, or non-numbers give null.
     */
    public final Integer parseClockMinutes(String hhmm) {
        if (hhmm == null) return null;
        String[] p = hhmm.trim().split(":");
        if (p.length != 2) return null;
        try {
            int h = Integer.parseInt(p[0]);
            int m = Integer.parseInt(p[1]);
            if (h < 0 || h > 23 || m < 0 || m > 59) return null;
            return h * 60 + m;
        } catch (NumberFormatException e) {
            return null;
        }
    }
    
    /**
     * Next means the index after the activity's current one. Outside VideoPlayerDetailActivity
     * there is no list, so only the toast shows. With 10 episodes and current index 9, next is 10,
     * which is out of range.
     */
    public final void playNextEpisode() {
        List<PlayUrl> episodes = getEpisodesFromActivity();
        if (episodes == null || episodes.isEmpty()) {
            Toast.makeText(getContext(), "暂无集数", Toast.LENGTH_SHORT).show();
            return;
        }
        int current = getCurrentEpisodeFromActivity();
        int next = current + 1;
        if (next < 0 || next >= episodes.size()) {
            Toast.makeText(getContext(), "已经是最后一集", Toast.LENGTH_SHORT).show();
            return;
        }
        switchEpisode(next, episodes.get(next));
    }

    /**
     * 记录观看激励广告的时间
     */
    public final void saveAdRewardTime(Context ctx) {
        // Writes the key that isAdGateExpired and isAdGateExpiredByDuration read. apply() saves in
        // the background, so the ad callback does not block on disk.
        if (ctx == null) return;
        ctx.getSharedPreferences("ad_gate_prefs", Context.MODE_PRIVATE)
                .edit()
                .putLong("last_ad_gate_reward_ts", System.currentTimeMillis())
                .apply();
    }
    
    // 获取当前选集索引
    private int getCurrentEpisodeFromActivity() {
        // Returns 0 outside VideoPlayerDetailActivity, so the first episode counts as current
        // there.
        if (getContext() instanceof com.belmenia.app.VideoPlayerDetailActivity) {
            return ((com.belmenia.app.VideoPlayerDetailActivity) getContext()).getEpisodeIndex();
        }
        return 0;
    }
    
    // 获取当前视频URL（返回占位URL）
    private String getCurrentVideoUrl() {
        if (mControlWrapper != null) {
            return "https://example.com/video.mp4";
        }
        return null;
    }
    
    // 从Activity获取剧集列表
    private List<PlayUrl> getEpisodesFromActivity() {
        // switchEpisode calls set() on the list returned here, so getPlayUrls must return a list
        // that allows element replacement.
        if (getContext() instanceof com.belmenia.app.VideoPlayerDetailActivity) {
            com.belmenia.app.VideoPlayerDetailActivity activity = 
                (com.belmenia.app.VideoPlayerDetailActivity) getContext();
            return activity.getPlayUrls();
        }
        return null;
    }
    
    /**
     * 显示选集弹框
     */
    public final void showEpisodeDialog() {
        // Lists every episode in a four-column grid, numbered from 1, with the current one
        // selected. eporder maps grid position to episode index, so the sort button can reverse
        // the display without touching episodes. A tap resolves its position through eporder,
        // switches to that episode and closes the dialog.
        if (getContext() == null) return;
        
        List<PlayUrl> episodes = getEpisodesFromActivity();
        if (episodes == null || episodes.isEmpty()) {
            Toast.makeText(getContext(), "暂无可选集数", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // 创建 AlertDialog
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View view = LayoutInflater.from(getContext()).inflate(R.layout.B, null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        // 设置背景透明
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // R.layout.B must contain R.id.O4, R.id.A1, R.id.u3 and R.id.a5, which are used without
        // null checks. The title shows the episode count, for example 12 in the brackets for
        // twelve episodes.
        TextView epText = view.findViewById(R.id.O4);
        ImageView epClose = view.findViewById(R.id.A1);
        RecyclerView episodesRecycle = view.findViewById(R.id.u3);
        epText.setText("选集（" + episodes.size() + "）");
        TextView btnPos = view.findViewById(R.id.a5);
        epClose.setOnClickListener(v -> dialog.dismiss());

        // 当前显示顺序：eporder保存显示位置对应的剧集索引
        int currentIndex = getCurrentEpisodeFromActivity();
        final List<PlayUrl> eplist = new ArrayList<>();
        final List<String> epListName = new ArrayList<>();
        final List<Integer> eporder = new ArrayList<>();
        for (int i = 0; i < episodes.size(); i++) {
            eporder.add(i);
        }
        // 初始是正序
        for (Integer idx : eporder) {
            eplist.add(episodes.get(idx));
            epListName.add(String.valueOf(idx + 1));
        }
        final GridLayoutManager epAdapterManager = new GridLayoutManager(getContext(), 4, RecyclerView.VERTICAL, false);
        episodesRecycle.setLayoutManager(epAdapterManager);
        final EpisodeAdapter epAdapterList = new EpisodeAdapter(eplist, epListName);
        // initialPosition is -1 when the current index is not in eporder, for example when the
        // stored index is past the end of the list; then no cell is selected.
        int initialPosition = eporder.indexOf(currentIndex);
        if (initialPosition >= 0) {
            epAdapterList.setSelectedPosition(initialPosition);
        }
        // 支持滚动
        episodesRecycle.setNestedScrollingEnabled(true);
        episodesRecycle.setHasFixedSize(false);
        episodesRecycle.setAdapter(epAdapterList);

        epAdapterList.setOnEpisodeClickListener((position, item) -> {
            // In reverse order with 10 episodes, position 0 maps to index 9, so a tap on the first
            // cell plays the last episode.
            int index = eporder.get(position); // 处理倒序显示
            PlayUrl episode = episodes.get(index);
            switchEpisode(index, episode);
            dialog.dismiss();
        });

        episodesRecycle.setAdapter(epAdapterList);

        // 排序按钮：点击切换正序/倒序，并更新当前选中
        final boolean[] posOrder = new boolean[]{true};
        // posOrder starts true to match the ascending list built above. The button text is only
        // set on the first tap, so before that it shows the layout's own text.
        btnPos.setOnClickListener(v -> {
            posOrder[0] = !posOrder[0];
            btnPos.setText(posOrder[0] ? "正序" : "倒序");
            // 构建新数据：true正序/false倒序
            eporder.clear();
            if (posOrder[0]) {
                for (int i = 0; i < episodes.size(); i++) 
                    eporder.add(i);
            } else {
                for (int i = episodes.size() - 1; i >= 0; i--)
                    eporder.add(i);
            }
            eplist.clear();
            epListName.clear();
            for (Integer idx : eporder) {
                eplist.add(episodes.get(idx));
                epListName.add(String.valueOf(idx + 1));
            }
            epAdapterList.updateData(eplist, epListName);
            // currentIndex was read when the dialog opened. In reverse order with 10 episodes,
            // index 2 sits at position 7, which is selected and scrolled to the top.
            int newPos = eporder.indexOf(currentIndex);
            if (newPos >= 0) {
                epAdapterList.setSelectedPosition(newPos);
                // 滚动到该项（放到顶部即可看到）
                epAdapterManager.scrollToPositionWithOffset(newPos, 0);
            }
        });
        
        // 处理滚动嵌套问题
        episodesRecycle.setOnTouchListener((v, event) -> {
            // 允许RecyclerView处理滚动事件
            v.getParent().requestDisallowInterceptTouchEvent(true);
            // Stops the parents from taking over the drag so the grid can scroll. Returning false
            // lets RecyclerView still handle the event itself.
            return false;
        });
        
        // 滚动到当前选中项
        episodesRecycle.post(new Runnable() {
            @Override
            public void run() {
                // Posted so it runs after the grid is laid out. When the current index was not
                // found, it falls back to scrolling to currentIndex itself.
                epAdapterManager.scrollToPositionWithOffset(initialPosition < 0 ? currentIndex : initialPosition, 0);
            }
        });
        
        dialog.show();

        // 应用布局参数
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.END | Gravity.TOP);

            DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
            int screenHeight = metrics.heightPixels;
            try {
                if (getContext() instanceof Activity) {
                    Activity activity = (Activity) getContext();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        screenHeight = activity.getWindowManager().getCurrentWindowMetrics().getBounds().height();
                    } else {
                        DisplayMetrics realMetrics = new DisplayMetrics();
                        activity.getWindowManager().getDefaultDisplay().getRealMetrics(realMetrics);
                        screenHeight = realMetrics.heightPixels;
                    }
                }
            } catch (Exception ignored) { }

            int dialogHeight = screenHeight; // 高度为屏幕高度
            // Same sizing rule as the speed dialog: full height, with a width of four fifths of
            // that height.
            int dialogWidth = (int) (screenHeight * 4 / 5.0f);

            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.END | Gravity.TOP;
            params.width = dialogWidth;
            params.height = dialogHeight;
            window.setAttributes(params);

            View decorView = window.getDecorView();
            if (decorView != null) {
                decorView.setPadding(0, 0, 0, 0);
                decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                );
            }

            View root = view;
            ViewGroup.LayoutParams rootParams = root.getLayoutParams();
            if (rootParams == null) {
                rootParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                );
            }
            rootParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            rootParams.height = dialogHeight;
            root.setLayoutParams(rootParams);
            root.setMinimumHeight(dialogHeight);
            root.setMinimumWidth(dialogWidth);

            View episodeList = view.findViewById(R.id.u3);
            if (episodeList != null) {
                ViewGroup.LayoutParams listParams = episodeList.getLayoutParams();
                if (listParams == null) {
                    listParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        1.0f
                    );
                }
                listParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                listParams.height = ViewGroup.LayoutParams.MATCH_PARENT; // MATCH_PARENT使RecyclerView有明确高度
                episodeList.setLayoutParams(listParams);
                episodeList.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
                episodeList.setVerticalScrollBarEnabled(true);
            }

            epAdapterManager.setSpanCount(4);

            // 移除弹框的蒙层效果
            WindowManager.LayoutParams paramsClear = window.getAttributes();
            // Unlike in the speed dialog, the dim is removed in a second attribute write, after
            // the sizing write.
            paramsClear.dimAmount = 0f;
            window.setAttributes(paramsClear);
            
            // 确保RecyclerView接收到单击事件，阻止拦截
            episodesRecycle.setFocusable(true);
            episodesRecycle.setFocusableInTouchMode(true);
            episodesRecycle.requestFocus();
            episodesRecycle.requestDisallowInterceptTouchEvent(true);
        }
    }
    
    /**
     * Works only inside VideoPlayerDetailActivity. An episode without a URL is first fetched off
     * the main thread. The result is written into the list from getEpisodesFromActivity, and then this
     * method runs again on the UI thread. The second call ends because the URL is now set. A
     * failed fetch switches nothing and shows a toast.
     */
    public final void switchEpisode(int index, PlayUrl episode) {
        if (getContext() instanceof com.belmenia.app.VideoPlayerDetailActivity) {
            com.belmenia.app.VideoPlayerDetailActivity activity = 
                (com.belmenia.app.VideoPlayerDetailActivity) getContext();
            
            // 如果没有 URL，则需要根据 漫画 ID 和 集数 去获取播放地址
            String playUrl = episode.getUrl();
            if (playUrl == null || playUrl.isEmpty()) {
                // Shows the activity's loading views while the URL is fetched. hideGateViews on
                // the UI thread clears them again whatever the result.
                try { showGateLoading(); } catch (Throwable ignored) {}
                // 异步调用 API 获取播放地址
                new Thread(() -> {
                    String fetchedUrl = null;
                    try {
                        String baseUrl = AppConfigHelper.INSTANCE.getTextUrl(activity);
                        Integer mangaId = activity.getMangaId();
                        if (baseUrl != null && !baseUrl.isEmpty() && mangaId != null ) {
                            // The request path is the configured base, a fixed segment, the
                            // package name, the id and the episode index, ending in
                            // /video/playurl/42/3 for id 42 and index 3. Without a base or an id
                            // no request is made and fetchedUrl stays null.
                            String url = baseUrl + "/vc/api/" + activity.getPackageName()
                                    + "/video/playurl/" + mangaId + "/" + index;
                            OkHttpClient client = new OkHttpClient.Builder().build();
                            Request request = new Request.Builder().url(url).get().build();
                            // execute() blocks, which is why this runs on its own thread. The body
                            // is parsed as JSON with the URL under data.url, and any failure,
                            // including a body that is not JSON, leaves fetchedUrl null.
                            Response response = client.newCall(request).execute();
                            String body = response.body() != null ? response.body().string() : "";
                            JSONObject json = new JSONObject(body);
                            JSONObject dataObj = json.optJSONObject("data");
                            if (dataObj != null) {
                                fetchedUrl = dataObj.optString("url", null);
                            }
                        }
                    } catch (Throwable ignored) {}
                    final String finalUrl = fetchedUrl;
                    activity.runOnUiThread(() -> {
                        try { hideGateViews(); } catch (Throwable ignored) {}
                        if (finalUrl != null && !finalUrl.isEmpty()) {
                            // 更新当前选中集数的 URL
                            List<PlayUrl> list = getEpisodesFromActivity();
                            // The fetched URL replaces the entry through a new PlayUrl that keeps
                            // the old name. The activity's list then holds the URL for later
                            // switches and for the episode dialog.
                            if (list != null && index >= 0 && index < list.size()) {
                                PlayUrl old = list.get(index);
                                // 创建新的PlayUrl对象替换原有的数据
                                PlayUrl updatedEpisode = new PlayUrl(
                                    old != null ? old.getName() : null, 
                                    finalUrl
                                );
                                list.set(index, updatedEpisode);
                            }
                            // 重新获取更新后的集数对象
                            List<PlayUrl> updatedList = getEpisodesFromActivity();
                            PlayUrl updatedEpisode = (updatedList != null && index >= 0 && index < updatedList.size()) 
                                ? updatedList.get(index) 
                                : new PlayUrl(episode.getName(), finalUrl);
                            // The second call finds a non-empty URL and takes the playback path
                            // below. An index outside the list still switches, using a PlayUrl
                            // built from the passed episode's name.
                            switchEpisode(index, updatedEpisode);
                        } else {
                            Toast.makeText(getContext(), "未获取到播放地址", Toast.LENGTH_SHORT).show();
                        }
                    });
                }).start();
                return;
            }

            // 获取播放器实例并直接更新
            VideoView videoView = activity.findViewById(R.id.video_view);
            if (videoView != null) {
                // 更新播放地址
                videoView.pause();
                // The new source goes through ProxyServer.proxify after pause() and release(); proxify
                // probes the network, so it runs off the UI thread.
                videoView.release();
                new Thread(() -> {
                final String proxiedUrl = ProxyServer.getInstance().proxify(playUrl);
                activity.runOnUiThread(() -> {
                // Everything below runs on the UI thread after proxify returns. It sets the
                // source, decides whether a gate is needed and records the new episode index,
                // which playNextEpisode and the episode dialog read.
                videoView.setUrl(proxiedUrl);
                // 是否需要显示广告遮罩（时间段内按3秒判断，时间段外按配置时长判断）
                boolean restricted = isInRestrictedHours(getContext());
                boolean expiredByDuration = isAdGateExpiredByDuration(getContext());
                boolean expiredByRestrict = isAdGateExpired(getContext());
                // Inside the time windows the 3000 ms rule decides, outside them the configured
                // duration, and an ad-free day overrides both.
                boolean expired = restricted ? expiredByRestrict : expiredByDuration;
                boolean shouldShowGate = expired && !isAdFreeToday();

                // When mControlWrapper.isFullScreen() is true, the controller's own ad overlay or
                // the loading overlay is shown, and playback starts only in the loading case.
                // Otherwise the activity's R.id.ad_gate_container view is toggled and playback
                // starts only when no gate is needed.
                if (mControlWrapper != null && mControlWrapper.isFullScreen()) {
                    // 全屏：需要广告时显示广告遮罩，否则显示加载遮罩并开始播放
                    if (shouldShowGate) {
                        showAdOverlay();
                        hideGateViews();
                    } else {
                        showGateOverlay();
                        videoView.start();
                    }
                } else {
                    // 非全屏：使用Activity中的广告遮罩
                    View adGateView = activity.findViewById(R.id.ad_gate_container);
                    if (adGateView != null) {
                        adGateView.setVisibility(shouldShowGate ? View.VISIBLE : View.GONE);
                    }
                    if (!shouldShowGate) {
                        videoView.start();
                    }
                }
                
                // 更新 Activity 中的当前集数索引
                activity.setEpisodeIndex(index);
                Toast.makeText(getContext(), "正在切换到: " + episode.getName(), Toast.LENGTH_SHORT).show();
                });
                }).start();
            } else {
                // Without R.id.video_view in the activity nothing is switched and the episode
                // index stays as it was.
                Toast.makeText(getContext(), "视频播放器未找到", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
