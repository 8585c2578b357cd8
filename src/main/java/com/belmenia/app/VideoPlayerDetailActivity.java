/*
 * Shows a video's details and plays its episodes. An intent carries the item, and a detail request
 * refreshes it through bindManga, which leads to setupEpisodes. Episode URLs live in the shared
 * playUrls list, selected by episodeIndex; a missing URL is fetched on a background thread,
 * written back into the list on the UI thread, and played only if that episode is still selected.
 * Playback can be blocked by an ad gate. The gate is re-evaluated in setupEpisodes, selectEpisode
 * and onResume from a configured time window, the last reward timestamp in preferences and a daily
 * ad-free flag. While a video plays, a progress timer saves watch history every five seconds, and
 * a receiver lifts the gate when ad-free status turns on.
 */
package com.belmenia.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.anythink.nativead.api.ATNativeAdView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.card.MaterialCardView;
import com.belmenia.app.data.MangaItem;
import com.belmenia.app.data.PlayUrl;
import com.belmenia.app.data.manager.BookshelfManager;
import com.belmenia.app.data.manager.HistoryManager;
import com.belmenia.app.data.model.Manga;
import com.belmenia.app.data.model.ReadingHistory;
import com.belmenia.app.network.RecommendApiService;
import com.belmenia.app.ui.activity.LoginActivity;
import com.belmenia.app.ui.activity.ShareActivity;

import adapter.MangaListAdapter;
import app.api.AesDecryptor;
import app.api.FavoriteSync;
import app.api.ProxyServer;
import kotlin.Unit;
import app.dialogs.FeedbackDialog;
import app.dialogs.QrShareDialog;
import xyz.doikki.videoplayer.render.TextureRenderViewFactory;
import app.settings.AppConfigHelper;
import app.settings.UserPrefs;
import util.TimeFormat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.functions.Function1;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import xyz.doikki.videoplayer.player.VideoView;

public class VideoPlayerDetailActivity extends AppCompatActivity {

    public VideoView videoView;
    public CustomGestureVideoController gestureController;
    public RecyclerView episodeList;
    public EpisodeAdapter episodeAdapter;
    public TextView regionView;
    public TextView yearView;
    public TextView categoryView;
    public TextView subTypeView;
    public TextView titleView;
    public TextView newChapterView;
    public TextView scoreView;
    public ImageView playOverlay;
    public ImageView posterView;
    public View controlsView;
    public View hintView;
    public ImageView replayButton;
    public TextView detailButton;
    public View detailClickView;
    public TextView linkTextView;
    public View adGateView;
    public TextView unlockButton;
    public TextView adFreeButton;
    public View shareButton;
    public ImageView downloadButton;
    public ImageView favoriteButton;
    public ImageView feedbackButton;
    public MaterialCardView adCard;
    public ATNativeAdView nativeAdView;
    public BroadcastReceiver adFreeReceiver;
    /**
     * Replaced by the fuller item from the detail request in bindManga; the favorite, feedback,
     * title, history and sheet code all read it and check it for null.
     */
    public MangaItem manga;
    /**
     * Set once in onCreate from the intent's item and not updated by bindManga, so favorites,
     * history, the click report and the play-URL endpoints all use the id the screen was opened
     * with.
     */
    public Integer mangaId;
    public View recommendContainer;
    public RecyclerView recommendList;
    public MangaListAdapter recommendAdapter;
    /**
     * Rebuilt from scratch by setupEpisodes; a single entry is swapped in place when its URL
     * arrives from fetchPlayUrl or fetchEpisodeUrl.
     */
    public List<PlayUrl> playUrls;
    /**
     * Index into playUrls shared by the player, the strip, the sheet and history. setupEpisodes
     * clamps it, but selectEpisode and setEpisodeIndex store whatever they are given.
     */
    public int episodeIndex = 0;
    /**
     * Created lazily and then reused, so removeCallbacks in startProgressTimer and
     * stopProgressTimer always targets the same instance.
     */
    public Runnable progressRunnable;
    public BookshelfManager bookshelfManager;
    /**
     * Reused across calls so that removeCallbacks in showControls and hideOverlays cancels the
     * pending replay reveal.
     */
    public Runnable showReplayRunnable;
    /**
     * Filled from the intent extra in onCreate.
     */
    public boolean autoPlay = false;
    /**
     * Refreshed in initViews, in the ad-free receiver and in onResume; every gate check ends with
     * "&& !adFree", so true always suppresses the gate.
     */
    public boolean adFree = false;
    /**
     * Same string as the literal used in needAdGate and markAdGateReward, so all three read and
     * write one timestamp in the ad_gate_prefs file.
     */
    private static final String KEY_LAST_AD_GATE_REWARD_TS_NATIVE_VIDEO_DETAIL = "last_ad_gate_reward_ts";

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the screen; the item travels as a
     * parcelable under the key onCreate reads back.
     */
    public static void start(Context context, MangaItem item) {
        Intent intent = new Intent(context, VideoPlayerDetailActivity.class);
        intent.putExtra("extra_manga_item", item);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The episode index is not checked here; setupEpisodes resets an out-of-range value to 0.
     */
    public static void startWithEpisode(Context context, MangaItem item, int episodeIndex, boolean autoPlay) {
        Intent intent = new Intent(context, VideoPlayerDetailActivity.class);
        intent.putExtra("extra_manga_item", item);
        intent.putExtra("extra_episode_index", episodeIndex);
        intent.putExtra("extra_auto_play", autoPlay);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Converts dp to pixels, rounding to the nearest pixel: at density 2.75, dp(10) is 27.5 and
     * becomes 28.
     */
    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /**
     * Every lookup is null-checked, so a layout without one of these ids just skips that feature.
     * It must run before setupPlayer, which uses videoView without a check.
     */
    private void initViews() {
        videoView = findViewById(R.id.video_view);
        episodeList = findViewById(R.id.rv_episode);
        titleView = findViewById(R.id.tv_name);
        regionView = findViewById(R.id.tv_region);
        yearView = findViewById(R.id.tv_year);
        categoryView = findViewById(R.id.tv_fenlei);
        subTypeView = findViewById(R.id.tv_sub_type);
        newChapterView = findViewById(R.id.tv_newchapter);
        scoreView = findViewById(R.id.tv_score);
        playOverlay = findViewById(R.id.iv_play_overlay);
        posterView = findViewById(R.id.iv_poster);
        
        // The overlay starts the current episode directly; playEpisode makes no ad-gate check of
        // its own.
        if (playOverlay != null) {
            playOverlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playEpisode();
                }
            });
        }
        controlsView = findViewById(R.id.controls_container);
        hintView = findViewById(R.id.hint_container);
        replayButton = findViewById(R.id.iv_replay);
        if (replayButton != null) {
            replayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabling guards against a second tap while starting; showControls hides the
                    // button again and re-enables it for the next reveal.
                    replayButton.setEnabled(false);
                    playEpisode();
                    showControls();
                }
            });
        }
        hintView = findViewById(R.id.hint_container);
        detailButton = findViewById(R.id.bt_detail);
        if (detailButton != null) {
            detailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDetailSheet();
                }
            });
        }
        detailClickView = findViewById(R.id.tv_detail);
        if (detailClickView != null) {
            detailClickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDetailSheet();
                }
            });
        }
        linkTextView = findViewById(R.id.tv_link);
        if (linkTextView != null) {
            // A missing or empty notice leaves the view's layout text; any failure reading config
            // or building spans is swallowed.
            try {
                String notice = AppConfigHelper.INSTANCE.getNotice(this);
                if (notice != null && !notice.isEmpty()) {
                    CharSequence processed = linkify(notice);
                    linkTextView.setText(processed);
                    linkTextView.setMovementMethod(LinkMovementMethod.getInstance()); // 使clickable span生效
                }
            } catch (Exception ignored) {}
        }
        // The latest-chapter label and the episode icon below both open the same episode sheet.
        if (newChapterView != null) {
            newChapterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showEpisodeSheet();
                }
            });
        }
        ImageView episodeButton = findViewById(R.id.iv_episode);
        if (episodeButton != null) {
            episodeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showEpisodeSheet();
                }
            });
        }
        adGateView = findViewById(R.id.ad_gate_container);
        unlockButton = findViewById(R.id.bt_unlock);
        adFreeButton = findViewById(R.id.bt_ad_free);
        shareButton = findViewById(R.id.v_share);
        downloadButton = findViewById(R.id.iv_download);
        favoriteButton = findViewById(R.id.iv_favorite);
        feedbackButton = findViewById(R.id.iv_feedback);
        adCard = findViewById(R.id.ad_card);
        nativeAdView = findViewById(R.id.native_ad_view);
        // When already ad-free, the gate is hidden and the play overlay shown at once; otherwise
        // setupEpisodes decides once episodes exist.
        adFree = isAdFreeToday();
        if (adFree) {
            if (adGateView != null) {
                adGateView.setVisibility(View.GONE);
            }
            showPlayButton();
        }
        // The null check keeps one registration per activity instance; onDestroy unregisters it
        // and sets the field back to null.
        if (adFreeReceiver == null) {
            adFreeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // It only acts when the status becomes ad-free; if the flag turns false it
                    // does not bring the gate back, which is left to the next onResume or episode
                    // selection.
                    if ("com.belmenia.app.AD_FREE_STATUS_CHANGED".equals(intent.getAction())) {
                        adFree = isAdFreeToday();
                        if (adFree) {
                            if (adGateView != null) {
                                adGateView.setVisibility(View.GONE);
                            }
                            showPlayButton();
                        }
                    }
                }
            };
            IntentFilter filter = new IntentFilter("com.belmenia.app.AD_FREE_STATUS_CHANGED");
            // From API 33 the receiver is registered as not exported, so only broadcasts from this
            // app reach it; older versions use the plain overload.
            if (Build.VERSION.SDK_INT >= 33) {
                registerReceiver(adFreeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(adFreeReceiver, filter);
            }
        }
        if (favoriteButton != null) {
            favoriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (manga == null) {
                        Toast.makeText(VideoPlayerDetailActivity.this, "当前无有效作品信息", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (bookshelfManager == null) {
                        bookshelfManager = BookshelfManager.Companion.getInstance(VideoPlayerDetailActivity.this);
                    }
                    // Prefers the id from the intent and falls back to the current item's id; zero
                    // or negative ids are refused before any bookshelf call.
                    int vid = mangaId != null ? mangaId : manga.getManhuaid();
                    if (vid <= 0) {
                        Toast.makeText(VideoPlayerDetailActivity.this, "视频ID无效，稍后再试"+vid, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String videoIdStr = String.valueOf(vid);

                    // Acts as a toggle: an item already on the shelf is removed, otherwise an add
                    // is attempted.
                    if (bookshelfManager.isInBookshelf(videoIdStr)) {

                        boolean removed = bookshelfManager.removeFromBookshelf(videoIdStr);
                        if (removed) {

                            Toast.makeText(VideoPlayerDetailActivity.this, "已从收藏移除", Toast.LENGTH_SHORT).show();

                            // Local removal happens regardless of login; the server copy is
                            // updated only when a uid is stored.
                            String uid = UserPrefs.Companion.getInstance(VideoPlayerDetailActivity.this).getUid();
                            if (uid != null && !uid.isEmpty()) {
                                FavoriteSync.removeFavorite(VideoPlayerDetailActivity.this, uid, vid);
                            }
                        } else {
                            Toast.makeText(VideoPlayerDetailActivity.this, "移除失败", Toast.LENGTH_SHORT).show();

                        }
                    } else {
                        // Name prefers manhuaming and falls back to getName; every null field
                        // becomes an empty string for the Manga constructor.
                        String name = manga.getManhuaming() != null && !manga.getManhuaming().isEmpty() ? manga.getManhuaming() : manga.getName();
                        Manga saved = new Manga(vid, name != null ? name : "", (manga.getRegion() != null ? manga.getRegion() : ""), "", (manga.getFengmiantu() != null ? manga.getFengmiantu() : ""), (manga.getUpdatedtime() != null ? manga.getUpdatedtime() : ""), (manga.getZhuangtai() != null ? manga.getZhuangtai() : ""), (manga.getDescription() != null ? manga.getDescription() : ""), (manga.getNewchapter() != null ? manga.getNewchapter() : ""), (manga.getFenlei() != null ? manga.getFenlei() : ""));

                        String uid = UserPrefs.Companion.getInstance(VideoPlayerDetailActivity.this).getUid();
                        // Adding requires a stored uid: without one nothing is saved locally and
                        // the login screen opens instead.
                        if (uid != null && !uid.isEmpty()) {
                            boolean success = bookshelfManager.addToBookshelf(saved);
                            if (success) {
                                Toast.makeText(VideoPlayerDetailActivity.this, "已加入收藏", Toast.LENGTH_SHORT).show();
                                FavoriteSync.addFavorite(VideoPlayerDetailActivity.this, uid, vid);
                            } else {
                                Toast.makeText(VideoPlayerDetailActivity.this, "加入失败，可能已在收藏中", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(VideoPlayerDetailActivity.this, "请登录确保收藏数据不丢失~", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(VideoPlayerDetailActivity.this, LoginActivity.class);
                            startActivity(intent);
                        }
                    }

                    // Reached after either branch once the id check passed, so the tint matches
                    // the shelf state even when the add was refused.
                    refreshBookmarkIcon();
                }
            });
        }
        if (unlockButton != null) {
            unlockButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // showRewardVideo returns false when no ad can be shown right now; the
                    // callback receives whether the reward was granted.
                    boolean shown = AdManager.getInstance().showRewardVideo(VideoPlayerDetailActivity.this, "manga_unlock", new Function1<Boolean, Unit>() {
                        @Override
                        public Unit invoke(Boolean granted) {
                            if (granted != null && granted) {
                                if (adGateView != null) {
                                    adGateView.setVisibility(View.GONE);
                                }
                                // This timestamp drives needAdGate and the three-second check in
                                // setupEpisodes, selectEpisode and onResume, so a check made
                                // within three seconds of the grant keeps the gate hidden.
                                markAdGateReward(VideoPlayerDetailActivity.this);
                                // Preloads the next reward video, both after a grant and after a
                                // failed show below.
                                AdManager.getInstance().loadRewardVideo(VideoPlayerDetailActivity.this);
                            }
                            return Unit.INSTANCE;
                        }
                    });
                    if (!shown) {
                        Toast.makeText(VideoPlayerDetailActivity.this, "激励视频广告未准备好", Toast.LENGTH_SHORT).show();
                        AdManager.getInstance().loadRewardVideo(VideoPlayerDetailActivity.this);
                    }
                }
            });
        }
        if (adFreeButton != null) {
            adFreeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(VideoPlayerDetailActivity.this, AdFreeActivity.class);
                    startActivity(intent);
                }
            });
        }
        if (feedbackButton != null) {
            feedbackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Title falls back from getName to manhuaming to a fixed label, and the
                    // episode name to a fixed label when the index is out of range or the entry is
                    // null.
                    String title = manga != null ? manga.getName() : null;
                    if (title == null || title.isEmpty()) {
                        title = manga != null ? manga.getManhuaming() : null;
                    }
                    if (title == null || title.isEmpty()) {
                        title = "未知标题";
                    }
                    String episodeName = (playUrls != null && episodeIndex >= 0 && episodeIndex < playUrls.size()) ? (playUrls.get(episodeIndex) != null ? playUrls.get(episodeIndex).getName() : null) : null;
                    if (episodeName == null || episodeName.isEmpty()) {
                        episodeName = "未知集数";
                    }
                    String desc = title + " " + episodeName;
                    FeedbackDialog dialog = new FeedbackDialog(VideoPlayerDetailActivity.this);
                    dialog.setDescription(desc);
                    // Uses id 0 when neither the intent id nor an item exists.
                    int videoId = mangaId != null ? mangaId : (manga != null ? manga.getManhuaid() : 0);
                    dialog.setVideoInfo(videoId, episodeName);
                    dialog.show();
                }
            });
        }
        if (shareButton != null) {
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(VideoPlayerDetailActivity.this,ShareActivity.class);
                    startActivity(intent);
                }
            });
        }
        if (downloadButton != null) {
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    QrShareDialog dialog = new QrShareDialog(VideoPlayerDetailActivity.this);
                    dialog.showDialog();
                }
            });
        }
        recommendContainer = findViewById(R.id.rv_recommend_container);
        // Kept hidden until loadRecommendations gets a non-empty list.
        if (recommendContainer != null) recommendContainer.setVisibility(View.GONE);
        recommendList = findViewById(R.id.rv_recommend);
        if (recommendList != null) {
            recommendList.setLayoutManager(new GridLayoutManager(this, 3));
            // Adds the spacing decoration only if none exists, so the 10dp gaps are not stacked if
            // a decoration is already present.
            if (recommendList.getItemDecorationCount() == 0) {
                recommendList.addItemDecoration(new ItemSpacingDecoration(3, dp(10), true));
            }
            // Tapping a recommendation releases this player, opens a fresh detail screen for that
            // item and finishes this one, leaving a single active player.
            recommendAdapter = new MangaListAdapter(new Function1<MangaItem, Unit>() {
                @Override
                public Unit invoke(MangaItem it) {
                    try {
                        if (videoView != null) {
                            videoView.release();
                        }
                    } catch (Exception ignored) {}
                    start(VideoPlayerDetailActivity.this, it);
                    finish();
                    return Unit.INSTANCE;
                }
            });
            recommendList.setAdapter(recommendAdapter);
        }
    }


    /**
     * Shows the poster, controls and animated hint while playback prepares or starts, hides the
     * play overlay and replay button, and schedules the replay button to appear.
     */
    public final void showControls() {
        hidePlayButton();
        if (posterView != null) posterView.setVisibility(View.VISIBLE);
        if (controlsView != null) controlsView.setVisibility(View.VISIBLE);
        if (hintView != null) {
            hintView.setVisibility(View.VISIBLE);
            hintView.clearAnimation();
            hintView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.hint_anim));
        }
        if (replayButton != null) {
            replayButton.setVisibility(View.GONE);
            replayButton.setEnabled(true);
        }
        if (controlsView != null) {
            // The runnable is built once and checks visibility when it fires, so controls hidden
            // in the meantime by hideOverlays keep the replay button hidden.
            if (showReplayRunnable == null) {
                // After a delay, offer the replay button while the controls are still shown
                showReplayRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (controlsView.getVisibility() == View.VISIBLE) {
                            if (replayButton != null) {
                                replayButton.setVisibility(View.VISIBLE);
                                replayButton.setEnabled(true);
                            }
                        }
                    }
                };
            }

            // Removing before posting makes repeated calls restart the 10-second delay instead of
            // queuing several reveals.
            controlsView.removeCallbacks(showReplayRunnable);

            controlsView.postDelayed(showReplayRunnable, 10_000L);

        }

    }
    public final void showPlayButton() {
        if (playOverlay != null) playOverlay.setVisibility(View.VISIBLE);
    }

    public final void hidePlayButton() {
        if (playOverlay != null) playOverlay.setVisibility(View.GONE);
    }


    /**
     * Saves history five seconds after start and then every five seconds while the video is
     * playing; the chain stops by itself once isPlaying is false.
     */
    public final void startProgressTimer() {
        // The runnable captures this local view rather than reading the field each time.
        final VideoView vv = videoView;
        if (vv == null) {
            return;
        }
        if (progressRunnable == null) {
            progressRunnable = new Runnable() {
                @Override
                public void run() {
                    saveHistory();
                    if (vv != null && vv.isPlaying()) {
                        vv.postDelayed(progressRunnable, 5000);
                    }
                }
            };
        }
        // Clearing first guarantees only one timer chain runs, even when playback restarts several
        // times.
        vv.removeCallbacks(progressRunnable);
        vv.postDelayed(progressRunnable, 5000);
    }


    /**
     * Does nothing until setupPlayer has created the controller; the title is "name - episode",
     * with fixed labels for a missing name or an invalid index.
     */
    public final void updateTitle() {
        if (gestureController == null) {
            return;
        }
        String baseName = manga != null ? manga.getName() : null;
        if (baseName == null || baseName.isEmpty()) {
            baseName = manga != null ? manga.getManhuaming() : null;
        }
        if (baseName == null || baseName.isEmpty()) {
            baseName = "未知标题";
        }
        String epName = (playUrls != null && episodeIndex >= 0 && episodeIndex < playUrls.size()) ? (playUrls.get(episodeIndex) != null ? playUrls.get(episodeIndex).getName() : null) : null;
        if (epName == null || epName.isEmpty()) {
            epName = "未知集数";
        }
        String title = baseName + " - " + epName;
        gestureController.setTitle(title);
    }

    public final void stopProgressTimer() {
        VideoView vv = videoView;
        if (vv == null) {
            return;
        }
        if (progressRunnable != null) {
            vv.removeCallbacks(progressRunnable);
        }
    }

    /**
     * Tints the favorite icon orange when the id is on the bookshelf and black otherwise; an id of
     * zero or less is always shown black.
     */
    public final void refreshBookmarkIcon() {
        if (favoriteButton == null || manga == null) {
            return;
        }
        if (bookshelfManager == null) {
            bookshelfManager = BookshelfManager.Companion.getInstance(this);
        }
        int vid = mangaId != null ? mangaId : manga.getManhuaid();
        String videoIdStr = null;

        int colorOrange = android.graphics.Color.parseColor("#FF6847");

        if (vid <= 0) {
            favoriteButton.setColorFilter(android.graphics.Color.BLACK, PorterDuff.Mode.SRC_IN);
            return;
        }
        videoIdStr = String.valueOf(vid);

        boolean bookmarked = bookshelfManager.isInBookshelf(videoIdStr);
        int color = bookmarked ? colorOrange : android.graphics.Color.BLACK;
        favoriteButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }


    // Text between a pair of '#' becomes a colored link that opens the web page
    public final CharSequence linkify(String text) {
        // Returns null for null input; text without a complete pair of '#' is returned unchanged
        // as a plain String.
        if (text == null) return null;
        try {
            SpannableString ss = new SpannableString(text);
            int color = android.graphics.Color.parseColor("#FF6847");
            boolean hasLinks = false;
            int start = 0;
            while (true) {
                int s1 = text.indexOf("#", start);
                if (s1 < 0) break;
                // The closing '#' is searched from two past the opener, so a '#' directly after
                // the opener never closes it; "see #abc# now" has its opener at 4 and its closer
                // at 8, so the span covers "abc".
                int s2 = text.indexOf("#", s1 + 2);
                if (s2 < 0) break;
                if (s2 > s1 + 1) {
                    ss.setSpan(new ForegroundColorSpan(color), s1 + 1, s2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The text between the marks is used as the URL for WebViewActivity, with a
                    // fixed title; failing to start the activity shows a toast.
                    final String linkUrl = text.substring(s1 + 1, s2);
                    ss.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            try {
                                Intent intent = new Intent(VideoPlayerDetailActivity.this, WebViewActivity.class);
                                intent.putExtra("extra_url", linkUrl);
                                intent.putExtra("extra_title", "影评");
                                startActivity(intent);
                            } catch (Exception e) {
                                Toast.makeText(VideoPlayerDetailActivity.this, "无法打开链接", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, s1 + 1, s2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    hasLinks = true;
                }
                // The search resumes right after the closing '#', so a '#' next to it can open the
                // next link.
                start = s2 + 1;
            }
            // Only returns the spannable when at least one span was added.
            return hasLinks ? ss : text;
        } catch (Exception ignored) {
            return text;
        }
    }

    /**
     * Sets up the window, ads and intent state, builds the views and player, then either requests
     * full details or builds episodes straight from what it has. The order matters: initViews must
     * come before setupPlayer, and both before bindManga or setupEpisodes touch the views and
     * controller.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player_detail);
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(android.graphics.Color.BLACK);
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Clearing the light-status-bar flag gives light status icons that stay readable on the
        // black bar set above.
        flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
        // Initializes the ad SDK if needed and preloads a reward video so the unlock button can
        // show one; any failure here is ignored.
        try {
            AdManager ad = AdManager.getInstance();
            if (!ad.isSdkInitialized()) {
                ad.initSdk(this);
            }
            ad.loadRewardVideo(this);
        } catch (Exception ignored) {
        }
        // API 33 adds a type-checked getParcelableExtra; older versions use the untyped overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            manga = getIntent().getParcelableExtra("extra_manga_item", MangaItem.class);
        } else {
            manga = getIntent().getParcelableExtra("extra_manga_item");
        }
        mangaId = manga != null ? manga.getManhuaid() : null;
        // Defaults to the first episode and no autoplay when launched through start rather than
        // startWithEpisode.
        episodeIndex = getIntent().getIntExtra("extra_episode_index", 0);
        autoPlay = getIntent().getBooleanExtra("extra_auto_play", false);
        initViews();
        setupPlayer();
        if (manga != null) {
            // The detail response is delivered to bindManga, which also handles a null result by
            // falling back to the intent's item; without an item, episodes are built straight away
            // from the fallback list.
            AesDecryptor.INSTANCE.requestDetail(this, manga.getManhuaid(), new Function1<MangaItem, Unit>() {
                @Override
                public Unit invoke(MangaItem data) {
                    bindManga(data);
                    return Unit.INSTANCE;
                }
            });
        } else {
            setupEpisodes();
        }
        // The bookshelf manager is fetched here as well because refreshBookmarkIcon and the
        // favorite button otherwise create it lazily.
        bookshelfManager = BookshelfManager.Companion.getInstance(this);
        refreshBookmarkIcon();
        loadNativeAd();
    }

    /**
     * With fresh data it replaces the item and fills the header; with null it fills the header
     * from the intent's item. Both paths then rebuild episodes and request recommendations, and
     * only the first also refreshes the favorite icon.
     */
    public final Unit bindManga(MangaItem data) {
        if (data != null) {
            manga = data;
            if (titleView != null && manga.getName() != null) {
                titleView.setText(manga.getName());
                updateTitle();
            }
            if (regionView != null && manga.getRegion() != null) {
                regionView.setText(manga.getRegion());
            }
            if (yearView != null && manga.getYear() != null) {
                yearView.setText(manga.getYear());
            }
            if (categoryView != null && manga.getFenlei() != null) {
                categoryView.setText(manga.getFenlei());
            }
            if (subTypeView != null && manga.getSubTypeName() != null) {
                subTypeView.setText(manga.getSubTypeName());
            }
            if (newChapterView != null && manga.getNewchapter() != null) {
                newChapterView.setText(manga.getNewchapter());
            }
            // A score that parses to zero, such as "0" or "0.0", is shown as "8.5"; a non-numeric
            // score is shown as given; both get a suffix appended.
            if (scoreView != null && manga.getScore() != null && !manga.getScore().isEmpty()) {
                String s = manga.getScore();
                try {
                    double v = Double.parseDouble(s);
                    if (v == 0) s = "8.5";
                } catch (Exception ignored) {
                }
                scoreView.setText(s + "分");
            }
            // Rebuilds playUrls from the new item, which drops URLs fetched earlier into the old
            // list.
            setupEpisodes();
            refreshBookmarkIcon();
            try {
                // Unboxes the intent id; any exception in this block is swallowed, and
                // recommendations are then skipped.
                int currentVideoId = mangaId;
                String category = manga.getFenlei();
                String subType = manga.getSubTypeName();
                String region = manga.getRegion();
                if (currentVideoId > 0) {
                    loadRecommendations(currentVideoId, category, subType, region);
                }
            } catch (Exception ignored) {
            }
        } else {
            // In this path the title comes from manhuaming, while the data path above uses
            // getName.
            if (manga != null) {
                if (titleView != null && manga.getManhuaming() != null) {
                    titleView.setText(manga.getManhuaming());
                    updateTitle();
                }
                if (regionView != null && manga.getRegion() != null) {
                    regionView.setText(manga.getRegion());
                }
                if (yearView != null && manga.getYear() != null) {
                    yearView.setText(manga.getYear());
                }
                if (categoryView != null && manga.getFenlei() != null) {
                    categoryView.setText(manga.getFenlei());
                }
                if (subTypeView != null && manga.getSubTypeName() != null) {
                    subTypeView.setText(manga.getSubTypeName());
                }
                if (newChapterView != null && manga.getNewchapter() != null) {
                    newChapterView.setText(manga.getNewchapter());
                }
                if (scoreView != null && manga.getScore() != null && !manga.getScore().isEmpty()) {
                    String s = manga.getScore();
                    try {
                        double v = Double.parseDouble(s);
                        if (v == 0) s = "8.5";
                    } catch (Exception ignored) {
                    }
                    scoreView.setText(s + "分");
                }
            }
            setupEpisodes();
            try {
                // Falls back to the item's own id, then 0, which skips recommendations.
                int currentVideoId = (mangaId != null ? mangaId : (manga != null ? manga.getManhuaid() : 0));
                String category = manga != null ? manga.getFenlei() : null;
                String subType = manga != null ? manga.getSubTypeName() : null;
                String region = manga != null ? manga.getRegion() : null;
                if (currentVideoId > 0) {
                    loadRecommendations(currentVideoId, category, subType, region);
                }
            } catch (Exception ignored) {
            }
        }
        return Unit.INSTANCE;
    }

    /**
     * Wires a gesture controller with seeking to the video view and reacts to play-state changes.
     * Playing hides overlays and starts history tracking, preparing shows the controls, and error,
     * idle, paused or completed stop the progress timer.
     */
    public final void setupPlayer() {
        gestureController = new CustomGestureVideoController(this);
        gestureController.setGestureEnabled(true);
        gestureController.setCanChangePosition(true);
        gestureController.setEnableInNormal(true);
        // Renders through a texture view factory instead of the player's default render view.
        videoView.setRenderViewFactory(new TextureRenderViewFactory());
        videoView.setVideoController(gestureController);
        videoView.setOnStateChangeListener(new VideoView.OnStateChangeListener() {
            @Override
            public void onPlayStateChanged(int playState) {
                // On playing, the poster and overlays are removed and history is saved at once,
                // before the five-second timer takes over.
                if (playState == VideoView.STATE_PLAYING) {
                    hidePlayButton();
                    hideOverlays();
                    if (posterView != null) {
                        posterView.setVisibility(View.GONE);
                    }
                    saveHistory();
                    startProgressTimer();
                    try {
                        int id = (mangaId != null ? mangaId : 0);
                        if (id > 0) {
                            // Report a view at most once a day per video
                            android.content.SharedPreferences clickPrefs = getSharedPreferences("video_click_prefs", MODE_PRIVATE);
                            // The stamp is written before the request is sent, so a failed request
                            // still counts for the next 24 hours. The window is rolling: a report
                            // at 21:00 allows the next one at 21:00 the following day or later.
                            long last = clickPrefs.getLong("last_click_ts_" + id,0L);
                            long now = System.currentTimeMillis();
                            long DAY_MS = 24L * 60L * 60L * 1000L;
                            if (last<=0L || now-last>=DAY_MS) {
                                clickPrefs.edit().putLong("last_click_ts_" + id,now).apply();
                                String baseUrl = AppConfigHelper.INSTANCE.getTextUrl(VideoPlayerDetailActivity.this);
                                if (baseUrl != null && !baseUrl.isEmpty()) {
                                    String packageName = getPackageName();
                                    // Joins the configured base and path with exactly one slash,
                                    // whether or not the base already ends in "/".
                                    String url = baseUrl.endsWith("/") ? baseUrl+"vc/api/"+packageName+"/video/click" : baseUrl+"/vc/api/"+packageName+"/video/click";
                                    String payload = "{\"videoId\":"+id+"}";
                                    // Fire-and-forget POST on its own thread; the response body is
                                    // read and closed, and every failure is ignored.
                                    new Thread(() -> {
                                        try {
                                            okhttp3.RequestBody body = okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json"), payload);
                                            okhttp3.Request req = new okhttp3.Request.Builder().url(url).post(body).addHeader("Content-Type", "application/json").build();
                                            okhttp3.OkHttpClient client = new okhttp3.OkHttpClient();
                                            okhttp3.Response resp = client.newCall(req).execute();
                                            if (resp.body() != null) {
                                                resp.body().string();
                                            }
                                            if (resp.body() != null) {
                                                resp.body().close();
                                            }
                                        } catch (Throwable ignored) {
                                        }
                                    }).start();
                                }
                            }
                        }
                    } catch (Throwable ignored) {
                    }
                } else if (playState == VideoView.STATE_ERROR) {
                    // On error the overlays are cleared and history saving stops; the play overlay
                    // is not brought back here.
                    hideOverlays();
                    stopProgressTimer();
                } else if (playState == VideoView.STATE_PREPARING) {
                    // Preparing shows the poster and controls so the user sees feedback while the
                    // stream loads.
                    showControls();
                } else if (playState == VideoView.STATE_IDLE || playState == VideoView.STATE_PLAYBACK_COMPLETED || playState == VideoView.STATE_PAUSED) {
                    stopProgressTimer();
                }
            }

            @Override
            public void onPlayerStateChanged(int playerState) {
            }
        });
    }

    /**
     * Copies the item's play URLs, or uses a single built-in fallback episode when there are none,
     * so later code can rely on a non-empty list. It then builds the horizontal strip, clamps the
     * index and applies the ad-gate rule to the gate and the play overlay.
     */
    public final void setupEpisodes() {
        playUrls = new ArrayList<>();
        if (manga != null && manga.getPlayUrl() != null) {
            playUrls.addAll(manga.getPlayUrl());
        }
        if (playUrls.isEmpty()) {
            PlayUrl defaultEp = new PlayUrl("第1集", "https://sf1-cdn-tos.huoshanstatic.com/obj/media-fe/xgplayer_doc_video/hls/xgplayer-demo.m3u8");
            playUrls.add(defaultEp);
        }
        List<String> episodes = new ArrayList<>();
        String category = manga != null ? manga.getFenlei() : null;
        // For two particular category values the labels are positions 1 to n instead of episode
        // names; other categories show names, with a fixed label for blanks.
        boolean compact = "\u7535\u89c6\u5267".equals(category) || "\u52a8\u6f2b".equals(category);
        if (compact) {
            for (int i = 0; i < playUrls.size(); i++) {
                episodes.add(String.valueOf(i + 1));
            }
        } else {
            for (PlayUrl episode : playUrls) {
                String name = episode.getName();
                if (name == null || name.isEmpty()) name = "未知集数";
                episodes.add(name);
            }
        }
        // A tap in the strip goes through selectEpisode, which loads and may start that episode.
        episodeAdapter = new EpisodeAdapter(episodes, R.layout.item_episode, new EpisodeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                selectEpisode(position);
            }
        });
        episodeList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        episodeList.setAdapter(episodeAdapter);
        if (!playUrls.isEmpty()) {
            // An index from the intent that does not fit is reset: index 7 with 5 episodes becomes
            // 0.
            if (episodeIndex < 0 || episodeIndex >= playUrls.size()) {
                episodeIndex = 0;
            }
            episodeAdapter.setSelectedPosition(episodeIndex);
            playUrls.get(episodeIndex).getUrl();
            // Same gate rule as in selectEpisode and onResume. Inside a play window the gate shows
            // when no reward was recorded or the last one is at least 3 seconds old. Outside a
            // window needAdGate decides. A configured reward count of zero or less, or ad-free
            // status, disables the gate.
            boolean inPlay = isInTimeWindow(this);
            boolean needGate = needAdGate(this);
            boolean rewardOff = AppConfigHelper.INSTANCE.getRewardVideoAdCount(this) <= 0;
            boolean rewardOk = false;
            if (inPlay) {
                long last = getSharedPreferences("ad_gate_prefs", MODE_PRIVATE).getLong(KEY_LAST_AD_GATE_REWARD_TS_NATIVE_VIDEO_DETAIL, 0L);
                long now = System.currentTimeMillis();
                rewardOk = last <= 0L || (now - last) >= 3000L;
            }
            // The ad gate is shown unless rewards are off or the user is ad-free today
            boolean blockByAd = !rewardOff && ((inPlay && rewardOk) || (!inPlay && needGate)) && !adFree;
            if (adGateView != null) {
                adGateView.setVisibility(blockByAd ? View.VISIBLE : View.GONE);
                if (blockByAd) {
                    hidePlayButton();
                } else {
                    showPlayButton();
                }
            }
        }
        updateTitle();
    }

    /**
     * Performs a blocking HTTP call, so it must run off the UI thread; selectEpisode starts it on
     * a new thread. The endpoint path ends with the video id and episode index, and the URL is
     * read from data.url in the JSON reply.
     */
    public final void fetchPlayUrl(final int index, final PlayUrl target) {
        try {
            String baseUrl = AppConfigHelper.INSTANCE.getTextUrl(this);
            if (baseUrl == null || baseUrl.isEmpty()) {
                // The thrown exception lands in the catch below and is swallowed, so the episode
                // just stays without a URL.
                throw new Exception("Config textUrl empty");
            }
            String apiUrl = baseUrl + "/vc/api/" + getPackageName() + "/video/playurl/" + mangaId + "/" + index;
            OkHttpClient client = new OkHttpClient.Builder().build();
            Request request = new Request.Builder().url(apiUrl).get().build();
            Response response = client.newCall(request).execute();
            // An empty body makes the JSONObject constructor throw, which is swallowed like any
            // other failure.
            String bodyStr = response.body() != null ? response.body().string() : "";
            JSONObject json = new JSONObject(bodyStr);
            JSONObject data = json.optJSONObject("data");
            String url = data != null ? data.optString("url", null) : null;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (url != null && !url.isEmpty()) {
                        // The range check protects against playUrls having been rebuilt with fewer
                        // entries while the request was running.
                        if (target != null && playUrls != null && index >= 0 && index < playUrls.size()) {
                            playUrls.set(index, new PlayUrl(target.getName(), url));
                        }
                        // Played only if no other episode was chosen while the URL was on its way.
                        if (index == episodeIndex) selectEpisode(index);
                    }
                }
            });
        } catch (Throwable ignored) {
        }
    }

    /**
     * Makes the episode current: highlights it, scrolls the strip, and either fetches its missing
     * URL or loads it. It then plays the URL unless the ad gate blocks, and switches to a proxied
     * URL if the proxy returns a different one. History and title are updated even when the gate
     * blocks.
     */
    public final void selectEpisode(int index) {
        episodeIndex = index;
        if (episodeAdapter != null) {
            episodeAdapter.setSelectedPosition(index);
        }
        if (episodeList != null) {
            // Posted so the scroll happens after the adapter has applied the new selection.
            episodeList.post(new Runnable() {
                @Override
                public void run() {
                    episodeList.smoothScrollToPosition(index);
                }
            });
        }
        if (playUrls != null && index >= 0 && index < playUrls.size()) {
            PlayUrl ep = playUrls.get(index);
            String url = ep.getUrl();
            // Without a URL the player is left untouched; fetchPlayUrl calls back into this method
            // once the URL is stored.
            if (url == null || url.isEmpty()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        fetchPlayUrl(index, ep);
                    }
                }).start();
                return;
            }
            // The previous stream is paused and released before the new URL is set, so two streams
            // never overlap.
            videoView.pause();
            videoView.release();
            videoView.setUrl(url);
            boolean inPlay = isInTimeWindow(this);
            boolean needGate = needAdGate(this);
            boolean rewardOff = AppConfigHelper.INSTANCE.getRewardVideoAdCount(this) <= 0;
            boolean rewardOk = false;
            if (inPlay) {
                long last = getSharedPreferences("ad_gate_prefs", MODE_PRIVATE).getLong(KEY_LAST_AD_GATE_REWARD_TS_NATIVE_VIDEO_DETAIL, 0L);
                long now = System.currentTimeMillis();
                rewardOk = last <= 0L || (now - last) >= 3000L;
            }
            // Same rule as in setupEpisodes; when blocked, the URL is loaded but not started and
            // the controls are hidden behind the gate.
            boolean blockByAd = !rewardOff && ((inPlay && rewardOk) || (!inPlay && needGate)) && !adFree;
            if (adGateView != null) {
                adGateView.setVisibility(blockByAd ? View.VISIBLE : View.GONE);
                if (blockByAd) {
                    hideOverlays();
                }
            }
            if (!blockByAd) {
                showControls();
            }
            if (!blockByAd) {
                videoView.start();
                // Playback starts on the original URL immediately; the proxy lookup runs on a
                // background thread and, only if it yields a different URL, the player switches to
                // it and restarts playback.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String resolved = ProxyServer.getInstance().proxify(url);
                            final boolean changed = !url.equals(resolved);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (changed) {
                                        try {
                                            videoView.setUrl(resolved);
                                            videoView.replay(true);
                                        } catch (Throwable ignored) {
                                        }
                                    }
                                }
                            });
                        } catch (Throwable ignored) {
                        }
                    }
                }).start();
            }
            // Runs whether or not playback was blocked, so history records the selected episode
            // either way.
            hidePlayButton();
            updateTitle();
            saveHistory();
        }
    }

    /**
     * Plays the current episode without any ad-gate check; callers are the play overlay and the
     * replay button. A missing URL is fetched first, and HLS playlists may be switched to a
     * proxied URL.
     */
    public final void playEpisode() {
        if (playUrls == null || playUrls.isEmpty()) {
            return;
        }
        // Relies on episodeIndex being within range; setupEpisodes clamps it, but a value stored
        // by setEpisodeIndex is used as is.
        PlayUrl ep = playUrls.get(episodeIndex);
        String url = ep != null ? ep.getUrl() : null;
        // Shows the controls as feedback, fetches the URL in the background and returns;
        // fetchEpisodeUrl calls back here once the URL arrives.
        if (url == null || url.isEmpty()) {
            try {
                showControls();
            } catch (Throwable ignored) {
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    fetchEpisodeUrl(ep);
                }
            }).start();
            return;
        }
        if (url.isEmpty()) {
            return;
        }
        // The check ignores case, so ".M3U8" also takes this path.
        if (url.toLowerCase(Locale.US).contains(".m3u8")) {
            // Shared with resolveUrlAsync so history saving and the timer start at most once,
            // whichever path succeeds first.
            final AtomicBoolean started = new AtomicBoolean(false);
            try {
                videoView.setUrl(url);
                videoView.start();
                hidePlayButton();
                // If the direct start succeeded, the flag is set here and resolveUrlAsync will not
                // repeat the history save or the timer start.
                if (started.compareAndSet(false, true)) {
                    saveHistory();
                    startProgressTimer();
                }
            } catch (Throwable ignored) {
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    resolveUrlAsync(url, started);
                }
            }).start();
        } else {
            // Other formats play directly with no proxy lookup; a failing setUrl is ignored and
            // start still runs.
            try {
                videoView.setUrl(url);
            } catch (Throwable ignored) {
            }
            videoView.start();
            hidePlayButton();
            saveHistory();
            startProgressTimer();
        }
    }

    /**
     * Blocking counterpart of fetchPlayUrl for playEpisode, run on a background thread. It locates
     * the entry by indexOf, so the list entry must still be the same object, or an equal one, when
     * the request is built.
     */
    public final void fetchEpisodeUrl(final PlayUrl target) {
        try {
            String baseUrl = AppConfigHelper.INSTANCE.getTextUrl(this);
            if (baseUrl == null || baseUrl.isEmpty()) {
                throw new Exception("Config textUrl empty");
            }
            // The episode is the target's own entry: the URL is stored there, and played only if it
            // is still the selected one when the answer comes back.
            final int index = playUrls != null ? playUrls.indexOf(target) : -1;
            String apiUrl = baseUrl + "/vc/api/" + getPackageName() + "/video/playurl/" + mangaId + "/" + index;
            OkHttpClient client = new OkHttpClient.Builder().build();
            Request request = new Request.Builder().url(apiUrl).get().build();
            Response response = client.newCall(request).execute();
            String bodyStr = response.body() != null ? response.body().string() : "";
            JSONObject json = new JSONObject(bodyStr);
            JSONObject data = json.optJSONObject("data");
            String url = data != null ? data.optString("url", null) : null;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (url != null && !url.isEmpty()) {
                        if (target != null && playUrls != null && index >= 0 && index < playUrls.size()) {
                            playUrls.set(index, new PlayUrl(target.getName(), url));
                        }
                        // Runs playEpisode only when the fetched episode is still the current one.
                        if (index == episodeIndex) playEpisode();
                    }
                }
            });
        } catch (Throwable ignored) {
            // The play button stays, so a later tap asks again.
            runOnUiThread(() -> Toast.makeText(VideoPlayerDetailActivity.this, "获取播放地址失败，请重试", Toast.LENGTH_SHORT).show());
        }
    }

    /**
     * Looks up the proxied URL on the calling background thread, falling back to the source URL on
     * any failure. It then switches the player on the UI thread only when the URL changed.
     */
    public final void resolveUrlAsync(final String sourceUrl, final AtomicBoolean started) {
        String proxiedUrl = null;
        boolean urlChanged = false;
        {
            try {
                proxiedUrl = ProxyServer.getInstance().proxify(sourceUrl);
                urlChanged = !sourceUrl.equals(proxiedUrl);
            } catch (Throwable ignored) {
                proxiedUrl = sourceUrl;
                urlChanged = false;
            }
        }
        final String resolved = proxiedUrl;
        final boolean changed = urlChanged;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (changed) {
                    try {
                        videoView.setUrl(resolved);
                        videoView.replay(true);
                    } catch (Throwable ignored) {
                    }
                    // Starts history saving and the timer only if playEpisode's direct start did
                    // not already do so.
                    if (started.compareAndSet(false, true)) {
                        saveHistory();
                        startProgressTimer();
                    }
                }
            }
        });
    }

    /**
     * Ids of zero or less are ignored. The callback shows the grid only for a non-empty list and
     * hides it for null or empty, so stale results from an earlier item stay hidden.
     */
    public final void loadRecommendations(int videoId, String fenlei, String subTypeName, String region) {
        if (videoId <= 0) {
            return;
        }
        try {
            RecommendApiService apiService = new RecommendApiService();
            apiService.fetchRecommendByVideo(this, videoId, fenlei, subTypeName, region, new Function1<List<? extends MangaItem>, Unit>() {
                @Override
                public Unit invoke(List<? extends MangaItem> items) {
                    if (items != null && !items.isEmpty()) {
                        if (recommendAdapter != null) {
                            recommendAdapter.setMangaList(items);
                        }
                        if (recommendContainer != null) {
                            recommendContainer.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (recommendContainer != null) {
                            recommendContainer.setVisibility(View.GONE);
                        }
                    }
                    return Unit.INSTANCE;
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Stores the index without a range check; updateTitle shows the fallback episode label if it
     * is out of range.
     */
    public void setEpisodeIndex(int episodeIndex) {
        this.episodeIndex = episodeIndex;
        updateTitle();
    }

    public int getEpisodeIndex() {
        return episodeIndex;
    }

    public List<PlayUrl> getPlayUrls() {
        return playUrls;
    }

    public Integer getMangaId() {
        return mangaId;
    }

    /**
     * Cancels the pending replay reveal before hiding the controls, so the replay button cannot
     * reappear over a playing video.
     */
    public final void hideOverlays() {
        if (controlsView != null) {
            if (showReplayRunnable != null) controlsView.removeCallbacks(showReplayRunnable);
            controlsView.setVisibility(View.GONE);
        }
        if (hintView != null) {
            hintView.clearAnimation();
            hintView.setVisibility(View.GONE);
        }
        if (replayButton != null) {
            replayButton.setVisibility(View.GONE);
            replayButton.setEnabled(true);
        }
    }

    /**
     * Only delegates to the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Finishes the screen; onDestroy then stops the timer, releases the player and unregisters the
     * receiver.
     */
    public void onBackClick(View view) {
        finish();
    }

    /**
     * Pausing also stops the history timer, so the saved position reflects the last periodic save
     * before leaving.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.pause();
        }
        stopProgressTimer();
    }

    /**
     * Re-reads ad-free status and re-applies the gate rule each time the screen returns, such as
     * after the ad-free screen or a reward video; playback is not resumed here.
     */
    @Override
    public void onResume() {
        super.onResume();
        adFree = isAdFreeToday();
        boolean inPlay = isInTimeWindow(this);
        boolean needGate = needAdGate(this);
        boolean rewardOff = AppConfigHelper.INSTANCE.getRewardVideoAdCount(this) <= 0;
        boolean rewardOk = false;
        if (inPlay) {
            long last = getSharedPreferences("ad_gate_prefs", MODE_PRIVATE).getLong(KEY_LAST_AD_GATE_REWARD_TS_NATIVE_VIDEO_DETAIL, 0L);
            long now = System.currentTimeMillis();
            rewardOk = last <= 0L || (now - last) >= 3000L;
        }
        boolean blockByAd = !rewardOff && ((inPlay && rewardOk) || (!inPlay && needGate)) && !adFree;
        if (adGateView != null) {
            adGateView.setVisibility(blockByAd ? View.VISIBLE : View.GONE);
            if (blockByAd) {
                hidePlayButton();
            } else {
                showPlayButton();
            }
        }
    }


    // Periods are configured as "HH:mm-HH:mm" ranges separated by commas
    public final boolean isInTimeWindow(Context context) {
        // Returns false for a null context or blank configuration, so without configured periods
        // every gate decision goes through needAdGate.
        if (context == null) return false;
        String raw = AppConfigHelper.INSTANCE.getPlayViewPeriods(context);
        if (raw == null) raw = "";
        String s = raw.trim();
        if (s.isEmpty()) return false;
        Calendar c = Calendar.getInstance();
        // Current local time in minutes since midnight: 21:15 is 1275, which falls inside
        // "20:00-23:30" (1200 to 1410).
        int minutes = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
        String[] ranges = s.split(",");
        for (String r : ranges) {
            if (r == null) continue;
            r = r.trim();
            if (r.isEmpty()) continue;
            String[] hm = r.split("-");
            // Entries that do not split into exactly two parts, such as "08:00" or
            // "08:00-09:00-10:00", are skipped.
            if (hm.length != 2) continue;
            Integer startM = parseTime(hm[0]);
            Integer endM = parseTime(hm[1]);
            if (startM != null && endM != null) {
                // Both ends are inclusive at minute precision, and the start must not exceed the
                // end for a range to match any minute.
                if (startM <= minutes && minutes <= endM) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Decides the gate outside play windows: true for a null context or when no reward was ever
     * recorded, false inside a window, otherwise true once the configured number of seconds has
     * passed since the last reward.
     */
    public final boolean needAdGate(Context context) {
        if (context == null) return true;
        if (isInTimeWindow(context)) return false;
        // The configured count is treated as seconds: 30 gives 30000 ms, so a reward 20 seconds
        // ago returns false and one 40 seconds ago returns true; a negative count is clamped to 0.
        long reqMs = Math.max(0, AppConfigHelper.INSTANCE.getRewardVideoAdCount(context)) * 1000L;
        android.content.SharedPreferences sp = context.getSharedPreferences("ad_gate_prefs", MODE_PRIVATE);
        long last = sp.getLong("last_ad_gate_reward_ts", 0L);
        long now = System.currentTimeMillis();
        if (last <= 0L) return true;
        return (now - last) >= reqMs;
    }

    /**
     * Stores the current time as the last reward; apply writes asynchronously, but later reads in
     * this process see the new value.
     */
    public final void markAdGateReward(Context context) {
        if (context == null) return;
        android.content.SharedPreferences sp = context.getSharedPreferences("ad_gate_prefs", MODE_PRIVATE);
        sp.edit().putLong("last_ad_gate_reward_ts", System.currentTimeMillis()).apply();
    }

    public final boolean isAdFreeToday() {
        // The flag counts only when the stored date equals today's date formatted as yyyy-MM-dd; a
        // true flag stored with yesterday's date returns false.
        android.content.SharedPreferences sp = getSharedPreferences("ad_free_prefs", MODE_PRIVATE);
        // Ad-free holds only on the day it was earned (ad_free_date).
        return sp.getBoolean("is_ad_free_today", false)
            && new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault()).format(new java.util.Date()).equals(sp.getString("ad_free_date", ""));
    }

    /**
     * Parses "H:mm" or "HH:mm" into minutes since midnight: "8:05" gives 485. Anything without
     * exactly one colon, non-numeric, or outside 0-23 hours or 0-59 minutes gives null, so "24:00"
     * is rejected.
     */
    public final Integer parseTime(String t) {
        if (t == null) return null;
        t = t.trim();
        String[] p = t.split(":");
        if (p.length != 2) return null;
        try {
            int h = Integer.parseInt(p[0]);
            int m = Integer.parseInt(p[1]);
            if (h < 0 || h > 23 || m < 0 || m > 59) return null;
            return h * 60 + m;
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    /**
     * Stops the history timer before releasing the player, so no pending save runs against a
     * released view.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopProgressTimer();
        if (videoView != null) {
            videoView.release();
        }
        if (adFreeReceiver != null) {
            try {
                // Unregistering can throw if the receiver is no longer registered; the error is
                // ignored and the field cleared either way.
                unregisterReceiver(adFreeReceiver);
            } catch (Exception ignored) {
            }
            adFreeReceiver = null;
        }
    }

    /**
     * Records the current item, episode and playback position as one history entry, keyed by the
     * intent's id. It is called when play starts, every five seconds while playing and on episode
     * selection. Any failure is swallowed, so history never interrupts playback.
     */
    public final void saveHistory() {
        try {
            if (manga != null && playUrls != null) {
                String episodeName = null;
                // An out-of-range index or a null entry falls back to a fixed episode label.
                if (episodeIndex >= 0 && episodeIndex < playUrls.size()) {
                    PlayUrl ep = playUrls.get(episodeIndex);
                    episodeName = ep != null ? ep.getName() : null;
                }
                if (episodeName == null || episodeName.isEmpty()) {
                    episodeName = "未知集数";
                }
                long posMs = 0L;
                // The position defaults to 0 when there is no player or reading it fails.
                if (videoView != null) {
                    try {
                        posMs = videoView.getCurrentPosition();
                    } catch (Throwable ignored) {
                        posMs = 0L;
                    }
                }
                int posSec = (int) posMs;
                String timeStr = TimeFormat.formatMillis(posSec);
                if (timeStr == null || timeStr.isEmpty()) {
                    timeStr = "00:00";
                }
                // The saved chapter title is the episode name, two dashes and the formatted
                // position, with "00:00" when formatting gives nothing.
                String chapterTitle = episodeName + "--" + timeStr;
                Manga saved = new Manga(mangaId, (manga.getName() != null ? manga.getName() : (manga.getManhuaming() != null ? manga.getManhuaming() : "")), (manga.getRegion() != null ? manga.getRegion() : ""), "", (manga.getFengmiantu() != null ? manga.getFengmiantu() : ""), (manga.getUpdatedtime() != null ? manga.getUpdatedtime() : ""), (manga.getZhuangtai() != null ? manga.getZhuangtai() : ""), (manga.getDescription() != null ? manga.getDescription() : ""), (manga.getNewchapter() != null ? manga.getNewchapter() : ""), (manga.getFenlei() != null ? manga.getFenlei() : ""));
                int totalChapters = (playUrls != null ? playUrls.size() : 0);
                // Stores the episode index together with the episode count, so history can show
                // progress through the list.
                ReadingHistory history = ReadingHistory.Companion.fromMangaAndChapter(saved, episodeIndex, chapterTitle, totalChapters);
                HistoryManager.Companion.getInstance(this).addOrUpdateHistorySync(history);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Loads a native ad sized to the card's width and 300dp high, then renders it into the native
     * ad view after 600 ms and tries once more 1500 ms later if the first render fails. Every
     * exception is ignored.
     */
    public final void loadNativeAd() {
        try {
            final AdManager manager = AdManager.getInstance();
            if (!manager.isSdkInitialized()) {
                manager.initSdk(this);
            }
            final int heightPx = dp(300);
            View anchor = adCard;
            // The ad card is the preferred size anchor, with the ad view itself as the fallback;
            // nothing loads if the ad view is missing.
            if (anchor == null) {
                anchor = nativeAdView;
            }
            final View target = anchor;
            if (nativeAdView == null || target == null) return;
            // Posting waits for layout so getWidth returns the measured width rather than 0.
            target.post(new Runnable() {
                @Override
                public void run() {
                    int w = target.getWidth();
                    // If the anchor still has no width, the full screen width is used instead.
                    if (w <= 0) {
                        w = getResources().getDisplayMetrics().widthPixels;
                    }
                    manager.loadNativeAd(VideoPlayerDetailActivity.this, w, heightPx);
                    nativeAdView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            boolean ok = manager.renderNativeAd(nativeAdView, "video_detail");
                            if (!ok) {
                                // Retry once if the ad was not ready yet
                                nativeAdView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        manager.renderNativeAd(nativeAdView, "video_detail");
                                    }
                                }, 1500);
                            }
                        }
                    }, 600);
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Builds a bottom sheet in code with a title, a sort toggle, a close button and an episode
     * grid. Tapping a cell selects the real episode and closes the sheet. A toast replaces the
     * sheet when there are no episodes.
     */
    public final void showEpisodeSheet() {
        if (playUrls == null || playUrls.isEmpty()) {
            Toast.makeText(this, "暂无选集数据", Toast.LENGTH_SHORT).show();
            return;
        }
        final BottomSheetDialog sheet = new BottomSheetDialog(this, R.style.BottomSheetDialogStyle);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dp(12), dp(12), dp(12), dp(12));
        root.setBackgroundColor(android.graphics.Color.WHITE);
        LinearLayout header = new LinearLayout(this);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setPadding(dp(3), 0, 0, dp(8));
        TextView title = new TextView(this);
        title.setText("选集列表");
        title.setTextColor(android.graphics.Color.BLACK);
        title.setTextSize(18);
        LinearLayout sortToggle = new LinearLayout(this);
        sortToggle.setOrientation(LinearLayout.HORIZONTAL);
        sortToggle.setGravity(Gravity.CENTER_VERTICAL);
        sortToggle.setPadding(dp(8), dp(4), dp(8), dp(4));
        sortToggle.setClickable(true);
        final ImageView sortIcon = new ImageView(this);
        LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(dp(16), dp(16));
        sortIcon.setLayoutParams(iconLp);
        sortIcon.setImageResource(R.drawable.ic_sort_asc);
        final TextView sortText = new TextView(this);
        sortText.setText("正序");
        sortText.setTextColor(android.graphics.Color.parseColor("#333333"));
        sortText.setTextSize(18);
        sortText.setPadding(dp(4), 0, 0, 0);
        sortToggle.addView(sortIcon);
        sortToggle.addView(sortText);
        header.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        header.addView(sortToggle, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        ImageView close = new ImageView(this);
        LinearLayout.LayoutParams closeLp = new LinearLayout.LayoutParams(dp(24), dp(24));
        closeLp.setMarginStart(dp(8));
        close.setLayoutParams(closeLp);
        close.setImageResource(R.drawable.ic_close);
        close.setPadding(dp(8), dp(2), dp(0), dp(0));
        close.setClickable(true);
        close.setContentDescription("关闭");
        try {
            close.setBackgroundResource(androidx.appcompat.R.drawable.abc_item_background_holo_dark);
        } catch (Throwable ignored) {
        }
        close.setColorFilter(android.graphics.Color.parseColor("#FF6847"), PorterDuff.Mode.SRC_IN);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sheet.dismiss();
            }
        });
        header.addView(close, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        root.addView(header, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        RecyclerView rv = new RecyclerView(this);
        String category = manga != null ? manga.getFenlei() : null;
        // One category value gets a single wide column with the wide item layout, and all others
        // get four columns.
        int spanCount = "\u7efc\u827a".equals(category) ? 1 : 4;
        rv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        rv.setLayoutManager(new GridLayoutManager(this, spanCount, RecyclerView.VERTICAL, false));
        // Maps each displayed position to its index in playUrls (order depends on the sort toggle)
        final List<Integer> indexList = new ArrayList<>();
        for (int i = 0; i < playUrls.size(); i++) {
            indexList.add(i);
        }
        List<String> names = new ArrayList<>();
        // Labels follow the same rule as the strip in setupEpisodes: positions for two category
        // values, names otherwise.
        boolean compact = "\u7535\u89c6\u5267".equals(category) || "\u52a8\u6f2b".equals(category);
        if (compact) {
            for (int i = 0; i < indexList.size(); i++) {
                names.add(String.valueOf(i + 1));
            }
        } else {
            for (int idx : indexList) {
                PlayUrl u = playUrls.get(idx);
                String n = u.getName();
                if (n == null || n.isEmpty()) n = "未知集数";
                names.add(n);
            }
        }
        int layoutId = "\u7efc\u827a".equals(category) ? R.layout.item_episode_wide : R.layout.item_episode_grid;
        final EpisodeAdapter adapter = new EpisodeAdapter(names, layoutId, new EpisodeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Translates the tapped cell into the playUrls index through indexList, so
                // selection is correct in either sort order.
                int real = indexList.get(position);
                selectEpisode(real);
                sheet.dismiss();
            }
        });
        // Highlights the current episode if its index is in the list.
        int sel = indexList.indexOf(episodeIndex);
        if (sel >= 0) adapter.setSelectedPosition(sel);
        rv.setAdapter(adapter);
        root.addView(rv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        sheet.setContentView(root);
        // Removes the dim behind the sheet so the video stays fully visible while choosing.
        Window w = sheet.getWindow();
        if (w != null) {
            w.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            try {
                w.setDimAmount(0f);
            } catch (Throwable ignored) {
            }
        }
        // The sheet leaves 230dp of the screen free: on a 2400-pixel screen at density 3 that is
        // 2400 - 690 = 1710 pixels, and it never goes below 0.
        int h = getResources().getDisplayMetrics().heightPixels;
        int sheetH = Math.max(0, h - dp(230));
        root.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, sheetH));
        try {
            sheet.getBehavior().setPeekHeight(sheetH);
        } catch (Throwable ignored) {
        }
        if (sel >= 0) {
            rv.scrollToPosition(sel);
        }
        // A one-element array lets the click listener flip the order, since captured locals must
        // be final.
        final boolean[] orderAsc = new boolean[]{true};
        sortToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderAsc[0] = !orderAsc[0];
                // indexList is refilled in place, so the tap handlers and this rebuild share the
                // current order.
                indexList.clear();
                if (orderAsc[0]) {
                    sortIcon.setImageResource(R.drawable.ic_sort_asc);
                    sortText.setText("正序");
                    for (int i = 0; i < playUrls.size(); i++) {
                        indexList.add(i);
                    }
                } else {
                    sortIcon.setImageResource(R.drawable.ic_sort_desc);
                    sortText.setText("倒序");
                    for (int i = playUrls.size() - 1; i >= 0; i--) {
                        indexList.add(i);
                    }
                }
                List<String> newNames = new ArrayList<>();
                String category = manga != null ? manga.getFenlei() : null;
                boolean compact = "\u7535\u89c6\u5267".equals(category) || "\u52a8\u6f2b".equals(category);
                // In descending order with 5 episodes, indexList is [4,3,2,1,0] and the labels are
                // "5" to "1", so tapping the first cell selects index 4.
                if (compact) {
                    if (orderAsc[0]) {
                        for (int i = 1; i <= indexList.size(); i++) {
                            newNames.add(String.valueOf(i));
                        }
                    } else {
                        for (int i = indexList.size(); i >= 1; i--) {
                            newNames.add(String.valueOf(i));
                        }
                    }
                } else {
                    for (int idx : indexList) {
                        PlayUrl u = playUrls.get(idx);
                        String n = u.getName();
                        if (n == null || n.isEmpty()) n = "未知集数";
                        newNames.add(n);
                    }
                }
                int newLayoutId = "\u7efc\u827a".equals(category) ? R.layout.item_episode_wide : R.layout.item_episode_grid;
                // A new adapter replaces the old one instead of updating it, which also resets the
                // grid's scroll position.
                EpisodeAdapter newAdapter = new EpisodeAdapter(newNames, newLayoutId, new EpisodeAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int pos) {
                        int real = indexList.get(pos);
                        selectEpisode(real);
                        sheet.dismiss();
                    }
                });
                // The highlight is moved to wherever the current episode sits in the new order.
                int selOrig = indexList.indexOf(episodeIndex);
                if (selOrig >= 0) newAdapter.setSelectedPosition(selOrig);
                rv.setAdapter(newAdapter);
            }
        });
        sheet.show();
    }

    /**
     * Fills an inflated detail sheet from the current item, with fixed fallback texts for each
     * missing field, and shows a toast when there is no item.
     */
    public final void showDetailSheet() {
        if (manga == null) {
            Toast.makeText(this, "暂无作品信息", Toast.LENGTH_SHORT).show();
            return;
        }
        final BottomSheetDialog sheet = new BottomSheetDialog(this, R.style.BottomSheetDialogStyle);
        View sheetView = LayoutInflater.from(this).inflate(R.layout.sheet_video_detail, null);
        sheet.setContentView(sheetView);
        Window w = sheet.getWindow();
        if (w != null) {
            w.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            try {
                w.setDimAmount(0f);
            } catch (Throwable ignored) {
            }
        }
        View panel = sheetView.findViewById(R.id.detail_panel);
        if (panel != null) {
            int h = getResources().getDisplayMetrics().heightPixels;
            // Same 230dp allowance as the episode sheet, rounding density times 230 to the nearest
            // pixel as dp does.
            int sheetH = Math.max(0, h - (int) (getResources().getDisplayMetrics().density * 230f + 0.5f));
            ViewGroup.LayoutParams lp = panel.getLayoutParams();
            lp.height = sheetH;
            panel.setLayoutParams(lp);
            try {
                sheet.getBehavior().setPeekHeight(sheetH);
            } catch (Throwable ignored) {
            }
        }
        // Prefers manhuaming for the heading here, while the player title and feedback prefer
        // getName.
        String title = manga.getManhuaming();
        if (title == null || title.isEmpty()) title = manga.getName();
        TextView detailName = sheetView.findViewById(R.id.tv_detail_title);
        TextView categoryText = sheetView.findViewById(R.id.tv_detail_category);
        TextView subTypeText = sheetView.findViewById(R.id.tv_detail_sub_type);
        TextView actors = sheetView.findViewById(R.id.tv_detail_actor);
        TextView region = sheetView.findViewById(R.id.tv_detail_region);
        TextView year = sheetView.findViewById(R.id.tv_detail_year);
        TextView detail = sheetView.findViewById(R.id.tv_detail_description);
        if (detailName != null) detailName.setText(title != null && !title.isEmpty() ? title : "作品简介");
        if (categoryText != null) {
            String fenlei = manga.getFenlei();
            categoryText.setText((fenlei != null && !fenlei.isEmpty()) ? fenlei : "影视");
        }
        if (subTypeText != null) {
            String subType = manga.getSubTypeName();
            subTypeText.setText((subType != null && !subType.isEmpty()) ? subType : "未知");
        }
        if (actors != null) {
            String actor = manga.getActor();
            actors.setText((actor != null && !actor.isEmpty()) ? actor : "未知演员");
        }
        if (region != null) {
            region.setText(manga.getRegion() != null ? manga.getRegion() : "未知地区");
        }
        if (year != null) {
            year.setText(manga.getYear() != null ? manga.getYear() : "未知时间");
        }
        if (detail != null) {
            String desc = manga.getDescription();
            detail.setText((desc != null && !desc.isEmpty()) ? desc : "暂无简介内容");
        }
        View closeBtn = sheetView.findViewById(R.id.iv_detail_close);
        if (closeBtn != null) {
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sheet.dismiss();
                }
            });
        }
        sheet.show();
    }

    // Equal spacing around the cells of a grid
    public static class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
        public final int spanCount;
        public final int spacing;
        public final boolean includeEdge;

        /**
         * spanCount must match the grid's column count, since column positions are derived from
         * it; spacing is in pixels.
         */
        public ItemSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        /**
         * Splits the spacing between neighbouring cells so every gap comes out to one spacing
         * value. Outer edges get a full spacing only when includeEdge is set, and rows are
         * separated by spacing as well.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            // Works for grids where each item fills one cell, since the column is the position
            // modulo the span count.
            int column = position % spanCount;
            if (includeEdge) {
                // With 3 columns and 30 px spacing, the columns get left/right insets of 30/10,
                // 20/20 and 10/30, so every inner gap is 10 + 20 = 30 and both outer edges are 30.
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;
                if (position < spanCount) {
                    outRect.top = spacing;
                }
                outRect.bottom = spacing;
                return;
            }
            // Without edges, the same grid gets 0/20, 10/10 and 20/0: gaps between cells are still
            // 30, and rows after the first get a top inset only.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            if (position >= spanCount) {
                outRect.top = spacing;
            }
        }
    }
}
