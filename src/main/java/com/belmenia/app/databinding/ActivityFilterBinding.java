/*
 * Binds the activity_filter layout, whose root is a CoordinatorLayout. Its views include an
 * AppBarLayout, seven RecyclerViews, four LinearLayouts, four TextViews, two ImageViews and a
 * plain View overlay. inflate creates the tree and passes it to bind, which looks all nineteen ids
 * up in a fixed order. bind builds the binding only when every view is found and otherwise throws
 * naming the first absent id. Unlike the other layouts here, the root is a CoordinatorLayout
 * rather than a LinearLayout.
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
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.belmenia.app.R;

public final class ActivityFilterBinding implements ViewBinding {
  /**
   * bind casts the root to this class, so this binding cannot wrap a tree whose root is any other
   * class.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final TextView bottomLoadingText;

  @NonNull
  public final RecyclerView channelRecyclerView;

  @NonNull
  public final TextView emptyView;

  @NonNull
  public final LinearLayout filterContainer;

  /**
   * Both this and channelRecyclerView are required; the binding holds them independently and links
   * no data between them.
   */
  @NonNull
  public final RecyclerView fixedChannelRecyclerView;

  @NonNull
  public final ImageView ivStickyArrow;

  /**
   * Declared as a plain View, so any view class carrying this id passes the type check in bind.
   */
  @NonNull
  public final View overlayView;

  @NonNull
  public final RecyclerView regionRecyclerView;

  @NonNull
  public final RecyclerView resultRecyclerView;

  @NonNull
  public final RecyclerView sortRecyclerView;

  @NonNull
  public final LinearLayout stickyCenter;

  @NonNull
  public final LinearLayout stickyTagBar;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final LinearLayout topBar;

  @NonNull
  public final TextView tvStickyChannel;

  @NonNull
  public final RecyclerView typeRecyclerView;

  @NonNull
  public final RecyclerView yearRecyclerView;

  /**
   * Takes twenty arguments: the root first, then the nineteen views in the alphabetical order in
   * which bind resolves them. Swapping two arguments of the same type would compile but wire the
   * wrong views, so this order must match the call in bind.
   */
  private ActivityFilterBinding(@NonNull CoordinatorLayout rootView, @NonNull AppBarLayout appBar,
      @NonNull ImageView backButton, @NonNull TextView bottomLoadingText,
      @NonNull RecyclerView channelRecyclerView, @NonNull TextView emptyView,
      @NonNull LinearLayout filterContainer, @NonNull RecyclerView fixedChannelRecyclerView,
      @NonNull ImageView ivStickyArrow, @NonNull View overlayView,
      @NonNull RecyclerView regionRecyclerView, @NonNull RecyclerView resultRecyclerView,
      @NonNull RecyclerView sortRecyclerView, @NonNull LinearLayout stickyCenter,
      @NonNull LinearLayout stickyTagBar, @NonNull TextView titleText, @NonNull LinearLayout topBar,
      @NonNull TextView tvStickyChannel, @NonNull RecyclerView typeRecyclerView,
      @NonNull RecyclerView yearRecyclerView) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.backButton = backButton;
    this.bottomLoadingText = bottomLoadingText;
    this.channelRecyclerView = channelRecyclerView;
    this.emptyView = emptyView;
    this.filterContainer = filterContainer;
    this.fixedChannelRecyclerView = fixedChannelRecyclerView;
    this.ivStickyArrow = ivStickyArrow;
    this.overlayView = overlayView;
    this.regionRecyclerView = regionRecyclerView;
    this.resultRecyclerView = resultRecyclerView;
    this.sortRecyclerView = sortRecyclerView;
    this.stickyCenter = stickyCenter;
    this.stickyTagBar = stickyTagBar;
    this.titleText = titleText;
    this.topBar = topBar;
    this.tvStickyChannel = tvStickyChannel;
    this.typeRecyclerView = typeRecyclerView;
    this.yearRecyclerView = yearRecyclerView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    // Narrows the View return type of ViewBinding to CoordinatorLayout, so callers get the root's
    // own class without a cast.
    return rootView;
  }

  @NonNull
  public static ActivityFilterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes the inflater return the CoordinatorLayout itself, which bind needs
    // for its cast; the root is added to parent afterwards only when attachToParent is true, and
    // that case needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFilterBinding bind(@NonNull View rootView) {
    // Tracks the current lookup so that after a break it still names the view that failed.
    int id;
    missingId: {
      id = R.id.appBar;
      // AppBarLayout comes from the Material Components library; like every other lookup, a null
      // result ends the block.
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.backButton;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.bottomLoadingText;
      TextView bottomLoadingText = ViewBindings.findChildViewById(rootView, id);
      if (bottomLoadingText == null) {
        break missingId;
      }

      id = R.id.channelRecyclerView;
      RecyclerView channelRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (channelRecyclerView == null) {
        break missingId;
      }

      id = R.id.emptyView;
      TextView emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.filterContainer;
      LinearLayout filterContainer = ViewBindings.findChildViewById(rootView, id);
      if (filterContainer == null) {
        break missingId;
      }

      id = R.id.fixedChannelRecyclerView;
      RecyclerView fixedChannelRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (fixedChannelRecyclerView == null) {
        break missingId;
      }

      id = R.id.ivStickyArrow;
      ImageView ivStickyArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivStickyArrow == null) {
        break missingId;
      }

      id = R.id.overlayView;
      View overlayView = ViewBindings.findChildViewById(rootView, id);
      if (overlayView == null) {
        break missingId;
      }

      id = R.id.regionRecyclerView;
      RecyclerView regionRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (regionRecyclerView == null) {
        break missingId;
      }

      id = R.id.resultRecyclerView;
      RecyclerView resultRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (resultRecyclerView == null) {
        break missingId;
      }

      id = R.id.sortRecyclerView;
      RecyclerView sortRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (sortRecyclerView == null) {
        break missingId;
      }

      id = R.id.stickyCenter;
      LinearLayout stickyCenter = ViewBindings.findChildViewById(rootView, id);
      if (stickyCenter == null) {
        break missingId;
      }

      id = R.id.stickyTagBar;
      LinearLayout stickyTagBar = ViewBindings.findChildViewById(rootView, id);
      if (stickyTagBar == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.topBar;
      LinearLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.tvStickyChannel;
      TextView tvStickyChannel = ViewBindings.findChildViewById(rootView, id);
      if (tvStickyChannel == null) {
        break missingId;
      }

      id = R.id.typeRecyclerView;
      RecyclerView typeRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (typeRecyclerView == null) {
        break missingId;
      }

      id = R.id.yearRecyclerView;
      RecyclerView yearRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (yearRecyclerView == null) {
        break missingId;
      }

      // Runs only after all nineteen lookups succeed; a root that is not a CoordinatorLayout
      // throws ClassCastException here rather than the missing-view message.
      return new ActivityFilterBinding((CoordinatorLayout) rootView, appBar, backButton,
          bottomLoadingText, channelRecyclerView, emptyView, filterContainer, fixedChannelRecyclerView,
          ivStickyArrow, overlayView, regionRecyclerView, resultRecyclerView, sortRecyclerView,
          stickyCenter, stickyTagBar, titleText, topBar, tvStickyChannel, typeRecyclerView,
          yearRecyclerView);
    }
    // With every view present except yearRecyclerView, all eighteen earlier lookups pass and the
    // message ends in ":id/yearRecyclerView"; if stickyTagBar were also absent it would be named
    // instead, because it is checked first.
    String missingId = rootView.getResources().getResourceName(id);
    // Callers therefore get either a complete binding or an exception, never a partly filled one.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
