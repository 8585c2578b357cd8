/*
 * Gives typed, cast-free access to a FrameLayout-rooted view tree and the thirteen views found
 * inside it. Both inflate overloads build the tree from a layout resource and hand it to bind,
 * which is the only caller of the private constructor. bind resolves every child before any
 * instance exists, so a binding is either complete or never created. A missing child ends in a
 * NullPointerException naming its resource. All references are final and stay fixed for the
 * binding's lifetime.
 */
package com.belmenia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belmenia.app.R;

public final class DkplayerLayoutStandardControllerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout bottomContainer;

  @NonNull
  public final LinearLayout castContainer;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivCast;

  @NonNull
  public final ImageView ivFullscreen;

  @NonNull
  public final ImageView ivPlay;

  @NonNull
  public final ImageView ivReplay;

  @NonNull
  public final SeekBar seekbar;

  @NonNull
  public final LinearLayout topContainer;

  @NonNull
  public final TextView tvCastLabel;

  @NonNull
  public final TextView tvCurrentTime;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvTotalTime;

  private DkplayerLayoutStandardControllerBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout bottomContainer, @NonNull LinearLayout castContainer,
      @NonNull ImageView ivBack, @NonNull ImageView ivCast, @NonNull ImageView ivFullscreen,
      @NonNull ImageView ivPlay, @NonNull ImageView ivReplay, @NonNull SeekBar seekbar,
      @NonNull LinearLayout topContainer, @NonNull TextView tvCastLabel,
      @NonNull TextView tvCurrentTime, @NonNull TextView tvTitle, @NonNull TextView tvTotalTime) {
    this.rootView = rootView;
    this.bottomContainer = bottomContainer;
    this.castContainer = castContainer;
    this.ivBack = ivBack;
    this.ivCast = ivCast;
    this.ivFullscreen = ivFullscreen;
    this.ivPlay = ivPlay;
    this.ivReplay = ivReplay;
    this.seekbar = seekbar;
    this.topContainer = topContainer;
    this.tvCastLabel = tvCastLabel;
    this.tvCurrentTime = tvCurrentTime;
    this.tvTitle = tvTitle;
    this.tvTotalTime = tvTotalTime;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DkplayerLayoutStandardControllerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DkplayerLayoutStandardControllerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when attaching, because LayoutInflater would then return the
    // parent instead of the inflated root, and bind needs the root. The parent is still passed so
    // it can supply matching layout params.
    View root = inflater.inflate(R.layout.L, parent, false);
    // A true attachToParent requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DkplayerLayoutStandardControllerBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing id is reported after the block.
    int id;
    // id lives outside the labelled block so that after any break it still holds the id whose
    // lookup failed, which the message below reports.
    missingId: {
      id = R.id.z;
      // The generic result is cast to LinearLayout at this assignment, so a view of another type
      // under this id throws ClassCastException instead of reaching the null check.
      LinearLayout bottomContainer = ViewBindings.findChildViewById(rootView, id);
      if (bottomContainer == null) {
        break missingId;
      }

      id = R.id.h0;
      LinearLayout castContainer = ViewBindings.findChildViewById(rootView, id);
      if (castContainer == null) {
        break missingId;
      }

      id = R.id.v1;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.y1;
      ImageView ivCast = ViewBindings.findChildViewById(rootView, id);
      if (ivCast == null) {
        break missingId;
      }

      id = R.id.E1;
      ImageView ivFullscreen = ViewBindings.findChildViewById(rootView, id);
      if (ivFullscreen == null) {
        break missingId;
      }

      // Lookups stop at the first gap: if ivPlay and seekbar were both absent, the break here
      // fires first. The message names only ivPlay's id, and seekbar is never searched.
      id = R.id.K1;
      ImageView ivPlay = ViewBindings.findChildViewById(rootView, id);
      if (ivPlay == null) {
        break missingId;
      }

      id = R.id.M1;
      ImageView ivReplay = ViewBindings.findChildViewById(rootView, id);
      if (ivReplay == null) {
        break missingId;
      }

      id = R.id.F3;
      SeekBar seekbar = ViewBindings.findChildViewById(rootView, id);
      if (seekbar == null) {
        break missingId;
      }

      id = R.id.i4;
      LinearLayout topContainer = ViewBindings.findChildViewById(rootView, id);
      if (topContainer == null) {
        break missingId;
      }

      id = R.id.C4;
      TextView tvCastLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvCastLabel == null) {
        break missingId;
      }

      id = R.id.K4;
      TextView tvCurrentTime = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentTime == null) {
        break missingId;
      }

      id = R.id.A5;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.B5;
      TextView tvTotalTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalTime == null) {
        break missingId;
      }

      // The cast assumes the layout's root element is a FrameLayout; any other root throws
      // ClassCastException here, after all children were already found.
      return new DkplayerLayoutStandardControllerBinding((FrameLayout) rootView, bottomContainer,
          castContainer, ivBack, ivCast, ivFullscreen, ivPlay, ivReplay, seekbar, topContainer,
          tvCastLabel, tvCurrentTime, tvTitle, tvTotalTime);
    }
    // getResourceName turns the numeric id into its package:type/entry name for a readable
    // message, and throws Resources.NotFoundException if the id is unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
