/*
 * Binds the video detail screen's layout to public final fields. The root LinearLayout holds a
 * video view, playback and action icons, an ad gate overlay with its buttons, a native ad view,
 * episode and recommendation lists, a review block and many text views. inflate builds the tree
 * from R.layout.t and passes it to bind, the only place an instance is created since the
 * constructor is private. bind looks the views up one at a time in a fixed order. The first one
 * not found ends the search with a NullPointerException naming its resource id, so no binding is
 * ever returned with a view missing.
 */
package com.belmenia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.anythink.nativead.api.ATNativeAdView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.belmenia.app.R;

import xyz.doikki.videoplayer.player.VideoView;

public final class ActivityVideoPlayerDetailBinding implements ViewBinding {
  /**
   * Private root of the tree. bind casts the passed view to LinearLayout before it is stored here,
   * and getRoot exposes it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialCardView adContainer;

  @NonNull
  public final LinearLayout adGateOverlay;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final TextView btnAdFreeDay;

  /**
   * The ad-free and watch-ad actions each come as a text view plus the CardView around it, and
   * bind exposes both, so listeners or visibility can be set on either one.
   */
  @NonNull
  public final CardView btnAdFreeDayCard;

  @NonNull
  public final MaterialButton btnAdFreePromote;

  @NonNull
  public final TextView btnWatchAd;

  @NonNull
  public final CardView btnWatchAdCard;

  @NonNull
  public final NestedScrollView episodeAdScroll;

  /**
   * Typed as plain View, so bind accepts any widget class under this id, and callers get no
   * widget-specific methods without a cast.
   */
  @NonNull
  public final View gradientBarShimmer;

  @NonNull
  public final ImageView ivDownload;

  @NonNull
  public final ImageView ivFavorite;

  @NonNull
  public final ImageView ivFavoriteTop;

  @NonNull
  public final ImageView ivInfo;

  @NonNull
  public final ImageView ivInfoTop;

  @NonNull
  public final ImageView ivReviewAvatar;

  @NonNull
  public final ImageView ivShare;

  @NonNull
  public final ImageView ivShareTop;

  @NonNull
  public final LinearLayout loadingProgress;

  @NonNull
  public final ImageView loadingRetryIcon;

  /**
   * Declared with the ad library's own view class. The lookup in bind throws a ClassCastException
   * if the view under this id is of another type.
   */
  @NonNull
  public final ATNativeAdView nativeAdView;

  @NonNull
  public final ImageView playButton;

  @NonNull
  public final LinearLayout recommendSection;

  @NonNull
  public final LinearLayout reviewSection;

  @NonNull
  public final RecyclerView rvEpisodes;

  @NonNull
  public final RecyclerView rvRecommendations;

  @NonNull
  public final TextView tvAdGateDesc;

  @NonNull
  public final TextView tvAdGateTitle;

  @NonNull
  public final TextView tvCategory;

  @NonNull
  public final TextView tvDetails;

  @NonNull
  public final TextView tvNewChapter;

  @NonNull
  public final ImageView tvNewChapterIcon;

  @NonNull
  public final TextView tvRecommendTitle;

  @NonNull
  public final TextView tvRegion;

  @NonNull
  public final TextView tvRegions;

  @NonNull
  public final TextView tvReviewContent;

  @NonNull
  public final TextView tvReviewTime;

  @NonNull
  public final TextView tvReviewTitle;

  @NonNull
  public final TextView tvReviewUser;

  @NonNull
  public final TextView tvScore;

  @NonNull
  public final TextView tvSubcategory;

  @NonNull
  public final TextView tvTabNew;

  @NonNull
  public final TextView tvVideoTitle;

  @NonNull
  public final TextView tvYear;

  @NonNull
  public final LinearLayout videoInfoContainer;

  /**
   * The player view from the video library. bind finds it last, so a layout missing only this view
   * fails after every other lookup has passed.
   */
  @NonNull
  public final VideoView videoView;

  /**
   * Takes every reference in the same order as the field list. It is private, so instances come
   * only from bind, never from callers with unchecked views.
   */
  private ActivityVideoPlayerDetailBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialCardView adContainer, @NonNull LinearLayout adGateOverlay,
      @NonNull ImageView backButton, @NonNull TextView btnAdFreeDay,
      @NonNull CardView btnAdFreeDayCard, @NonNull MaterialButton btnAdFreePromote,
      @NonNull TextView btnWatchAd, @NonNull CardView btnWatchAdCard,
      @NonNull NestedScrollView episodeAdScroll, @NonNull View gradientBarShimmer,
      @NonNull ImageView ivDownload, @NonNull ImageView ivFavorite, @NonNull ImageView ivFavoriteTop,
      @NonNull ImageView ivInfo, @NonNull ImageView ivInfoTop, @NonNull ImageView ivReviewAvatar,
      @NonNull ImageView ivShare, @NonNull ImageView ivShareTop,
      @NonNull LinearLayout loadingProgress, @NonNull ImageView loadingRetryIcon,
      @NonNull ATNativeAdView nativeAdView, @NonNull ImageView playButton,
      @NonNull LinearLayout recommendSection, @NonNull LinearLayout reviewSection,
      @NonNull RecyclerView rvEpisodes, @NonNull RecyclerView rvRecommendations,
      @NonNull TextView tvAdGateDesc, @NonNull TextView tvAdGateTitle, @NonNull TextView tvCategory,
      @NonNull TextView tvDetails, @NonNull TextView tvNewChapter,
      @NonNull ImageView tvNewChapterIcon, @NonNull TextView tvRecommendTitle,
      @NonNull TextView tvRegion, @NonNull TextView tvRegions, @NonNull TextView tvReviewContent,
      @NonNull TextView tvReviewTime, @NonNull TextView tvReviewTitle,
      @NonNull TextView tvReviewUser, @NonNull TextView tvScore, @NonNull TextView tvSubcategory,
      @NonNull TextView tvTabNew, @NonNull TextView tvVideoTitle, @NonNull TextView tvYear,
      @NonNull LinearLayout videoInfoContainer, @NonNull VideoView videoView) {
    this.rootView = rootView;
    this.adContainer = adContainer;
    this.adGateOverlay = adGateOverlay;
    this.backButton = backButton;
    this.btnAdFreeDay = btnAdFreeDay;
    this.btnAdFreeDayCard = btnAdFreeDayCard;
    this.btnAdFreePromote = btnAdFreePromote;
    this.btnWatchAd = btnWatchAd;
    this.btnWatchAdCard = btnWatchAdCard;
    this.episodeAdScroll = episodeAdScroll;
    this.gradientBarShimmer = gradientBarShimmer;
    this.ivDownload = ivDownload;
    this.ivFavorite = ivFavorite;
    this.ivFavoriteTop = ivFavoriteTop;
    this.ivInfo = ivInfo;
    this.ivInfoTop = ivInfoTop;
    this.ivReviewAvatar = ivReviewAvatar;
    this.ivShare = ivShare;
    this.ivShareTop = ivShareTop;
    this.loadingProgress = loadingProgress;
    this.loadingRetryIcon = loadingRetryIcon;
    this.nativeAdView = nativeAdView;
    this.playButton = playButton;
    this.recommendSection = recommendSection;
    this.reviewSection = reviewSection;
    this.rvEpisodes = rvEpisodes;
    this.rvRecommendations = rvRecommendations;
    this.tvAdGateDesc = tvAdGateDesc;
    this.tvAdGateTitle = tvAdGateTitle;
    this.tvCategory = tvCategory;
    this.tvDetails = tvDetails;
    this.tvNewChapter = tvNewChapter;
    this.tvNewChapterIcon = tvNewChapterIcon;
    this.tvRecommendTitle = tvRecommendTitle;
    this.tvRegion = tvRegion;
    this.tvRegions = tvRegions;
    this.tvReviewContent = tvReviewContent;
    this.tvReviewTime = tvReviewTime;
    this.tvReviewTitle = tvReviewTitle;
    this.tvReviewUser = tvReviewUser;
    this.tvScore = tvScore;
    this.tvSubcategory = tvSubcategory;
    this.tvTabNew = tvTabNew;
    this.tvVideoTitle = tvVideoTitle;
    this.tvYear = tvYear;
    this.videoInfoContainer = videoInfoContainer;
    this.videoView = videoView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the root cast in bind, typed as LinearLayout through a covariant override of the
    // ViewBinding method.
    return rootView;
  }

  @NonNull
  public static ActivityVideoPlayerDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attach, leaving the caller to put getRoot() into a window or
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVideoPlayerDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here, so inflate returns the layout's own root rather than the parent,
    // and a non-null parent only supplies layout params. When attachToParent is true the root is
    // added by hand below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.t, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so a missing view throws after the root may already have been
    // added to the parent.
    return bind(root);
  }

  @NonNull
  public static ActivityVideoPlayerDetailBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Each step stores the id before the lookup, so on a null result the break leaves id holding
      // the one that failed. findChildViewById searches the root's descendants, not the root
      // itself, and returns null when the root is not a ViewGroup.
      id = R.id.k;
      // The generic result type comes from the assignment target. A view with this id but of
      // another class therefore throws ClassCastException here instead of breaking out with the
      // missing-view message.
      MaterialCardView adContainer = ViewBindings.findChildViewById(rootView, id);
      if (adContainer == null) {
        break missingId;
      }

      id = R.id.l;
      LinearLayout adGateOverlay = ViewBindings.findChildViewById(rootView, id);
      if (adGateOverlay == null) {
        break missingId;
      }

      id = R.id.s;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.I;
      TextView btnAdFreeDay = ViewBindings.findChildViewById(rootView, id);
      if (btnAdFreeDay == null) {
        break missingId;
      }

      id = R.id.J;
      CardView btnAdFreeDayCard = ViewBindings.findChildViewById(rootView, id);
      if (btnAdFreeDayCard == null) {
        break missingId;
      }

      id = R.id.K;
      MaterialButton btnAdFreePromote = ViewBindings.findChildViewById(rootView, id);
      if (btnAdFreePromote == null) {
        break missingId;
      }

      id = R.id.e0;
      TextView btnWatchAd = ViewBindings.findChildViewById(rootView, id);
      if (btnWatchAd == null) {
        break missingId;
      }

      id = R.id.f0;
      CardView btnWatchAdCard = ViewBindings.findChildViewById(rootView, id);
      if (btnWatchAdCard == null) {
        break missingId;
      }

      id = R.id.d1;
      NestedScrollView episodeAdScroll = ViewBindings.findChildViewById(rootView, id);
      if (episodeAdScroll == null) {
        break missingId;
      }

      id = R.id.o1;
      View gradientBarShimmer = ViewBindings.findChildViewById(rootView, id);
      if (gradientBarShimmer == null) {
        break missingId;
      }

      id = R.id.B1;
      ImageView ivDownload = ViewBindings.findChildViewById(rootView, id);
      if (ivDownload == null) {
        break missingId;
      }

      id = R.id.C1;
      ImageView ivFavorite = ViewBindings.findChildViewById(rootView, id);
      if (ivFavorite == null) {
        break missingId;
      }

      id = R.id.D1;
      ImageView ivFavoriteTop = ViewBindings.findChildViewById(rootView, id);
      if (ivFavoriteTop == null) {
        break missingId;
      }

      id = R.id.G1;
      ImageView ivInfo = ViewBindings.findChildViewById(rootView, id);
      if (ivInfo == null) {
        break missingId;
      }

      id = R.id.H1;
      ImageView ivInfoTop = ViewBindings.findChildViewById(rootView, id);
      if (ivInfoTop == null) {
        break missingId;
      }

      id = R.id.N1;
      ImageView ivReviewAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivReviewAvatar == null) {
        break missingId;
      }

      id = R.id.O1;
      ImageView ivShare = ViewBindings.findChildViewById(rootView, id);
      if (ivShare == null) {
        break missingId;
      }

      id = R.id.P1;
      ImageView ivShareTop = ViewBindings.findChildViewById(rootView, id);
      if (ivShareTop == null) {
        break missingId;
      }

      id = R.id.W1;
      LinearLayout loadingProgress = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgress == null) {
        break missingId;
      }

      id = R.id.X1;
      ImageView loadingRetryIcon = ViewBindings.findChildViewById(rootView, id);
      if (loadingRetryIcon == null) {
        break missingId;
      }

      id = R.id.A2;
      ATNativeAdView nativeAdView = ViewBindings.findChildViewById(rootView, id);
      if (nativeAdView == null) {
        break missingId;
      }

      id = R.id.T2;
      ImageView playButton = ViewBindings.findChildViewById(rootView, id);
      if (playButton == null) {
        break missingId;
      }

      // Section containers are fetched like any other view. Hiding one at runtime does not relax
      // bind's rule that it exist in the layout.
      id = R.id.g3;
      LinearLayout recommendSection = ViewBindings.findChildViewById(rootView, id);
      if (recommendSection == null) {
        break missingId;
      }

      id = R.id.t3;
      LinearLayout reviewSection = ViewBindings.findChildViewById(rootView, id);
      if (reviewSection == null) {
        break missingId;
      }

      // Both lists are returned as bare RecyclerViews. bind sets no adapter or layout manager on
      // them, so they show items only once the caller attaches an adapter.
      id = R.id.u3;
      RecyclerView rvEpisodes = ViewBindings.findChildViewById(rootView, id);
      if (rvEpisodes == null) {
        break missingId;
      }

      id = R.id.w3;
      RecyclerView rvRecommendations = ViewBindings.findChildViewById(rootView, id);
      if (rvRecommendations == null) {
        break missingId;
      }

      id = R.id.v4;
      TextView tvAdGateDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvAdGateDesc == null) {
        break missingId;
      }

      id = R.id.w4;
      TextView tvAdGateTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvAdGateTitle == null) {
        break missingId;
      }

      id = R.id.D4;
      TextView tvCategory = ViewBindings.findChildViewById(rootView, id);
      if (tvCategory == null) {
        break missingId;
      }

      id = R.id.N4;
      TextView tvDetails = ViewBindings.findChildViewById(rootView, id);
      if (tvDetails == null) {
        break missingId;
      }

      id = R.id.X4;
      TextView tvNewChapter = ViewBindings.findChildViewById(rootView, id);
      if (tvNewChapter == null) {
        break missingId;
      }

      // An id under the tv prefix is fetched here as an ImageView. Turning it into a TextView in
      // the layout would make this assignment throw ClassCastException.
      id = R.id.Y4;
      ImageView tvNewChapterIcon = ViewBindings.findChildViewById(rootView, id);
      if (tvNewChapterIcon == null) {
        break missingId;
      }

      id = R.id.f5;
      TextView tvRecommendTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvRecommendTitle == null) {
        break missingId;
      }

      id = R.id.g5;
      TextView tvRegion = ViewBindings.findChildViewById(rootView, id);
      if (tvRegion == null) {
        break missingId;
      }

      // tvRegion and tvRegions have separate ids and both are required. A layout keeping only one
      // of them fails at the other's lookup.
      id = R.id.i5;
      TextView tvRegions = ViewBindings.findChildViewById(rootView, id);
      if (tvRegions == null) {
        break missingId;
      }

      id = R.id.j5;
      TextView tvReviewContent = ViewBindings.findChildViewById(rootView, id);
      if (tvReviewContent == null) {
        break missingId;
      }

      id = R.id.k5;
      TextView tvReviewTime = ViewBindings.findChildViewById(rootView, id);
      if (tvReviewTime == null) {
        break missingId;
      }

      id = R.id.l5;
      TextView tvReviewTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvReviewTitle == null) {
        break missingId;
      }

      id = R.id.m5;
      TextView tvReviewUser = ViewBindings.findChildViewById(rootView, id);
      if (tvReviewUser == null) {
        break missingId;
      }

      id = R.id.n5;
      TextView tvScore = ViewBindings.findChildViewById(rootView, id);
      if (tvScore == null) {
        break missingId;
      }

      id = R.id.y5;
      TextView tvSubcategory = ViewBindings.findChildViewById(rootView, id);
      if (tvSubcategory == null) {
        break missingId;
      }

      id = R.id.z5;
      TextView tvTabNew = ViewBindings.findChildViewById(rootView, id);
      if (tvTabNew == null) {
        break missingId;
      }

      id = R.id.D5;
      TextView tvVideoTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvVideoTitle == null) {
        break missingId;
      }

      id = R.id.E5;
      TextView tvYear = ViewBindings.findChildViewById(rootView, id);
      if (tvYear == null) {
        break missingId;
      }

      id = R.id.X5;
      LinearLayout videoInfoContainer = ViewBindings.findChildViewById(rootView, id);
      if (videoInfoContainer == null) {
        break missingId;
      }

      // Last lookup. Once it passes, the whole required set was found, and construction cannot
      // meet a null view.
      id = R.id.Y5;
      VideoView videoView = ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      // The cast needs the passed root to be a LinearLayout. Any other root type throws
      // ClassCastException even though every child was found.
      return new ActivityVideoPlayerDetailBinding((LinearLayout) rootView, adContainer, adGateOverlay, backButton, btnAdFreeDay, btnAdFreeDayCard, btnAdFreePromote, btnWatchAd, btnWatchAdCard, episodeAdScroll, gradientBarShimmer, ivDownload, ivFavorite, ivFavoriteTop, ivInfo, ivInfoTop, ivReviewAvatar, ivShare, ivShareTop, loadingProgress, loadingRetryIcon, nativeAdView, playButton, recommendSection, reviewSection, rvEpisodes, rvRecommendations, tvAdGateDesc, tvAdGateTitle, tvCategory, tvDetails, tvNewChapter, tvNewChapterIcon, tvRecommendTitle, tvRegion, tvRegions, tvReviewContent, tvReviewTime, tvReviewTitle, tvReviewUser, tvScore, tvSubcategory, tvTabNew, tvVideoTitle, tvYear, videoInfoContainer, videoView);
    }
    // Reached only through a break. getResourceName gives the failing id as a package:type/name
    // string for the message, and throws instead if these resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
