package com.belmenia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belmenia.app.R;

/**
 * Binding for R.layout.item_video (video list row). Every view field is final and is set only through bind,
 * so none is null once an instance exists.
 */
public final class ItemVideoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView videoAuthor;

  @NonNull
  public final ImageView videoCover;

  @NonNull
  public final TextView videoNewChapter;

  @NonNull
  public final TextView videoStatus;

  @NonNull
  public final TextView videoTitle;

  private ItemVideoBinding(@NonNull LinearLayout rootView, @NonNull TextView videoAuthor,
      @NonNull ImageView videoCover, @NonNull TextView videoNewChapter,
      @NonNull TextView videoStatus, @NonNull TextView videoTitle) {
    this.rootView = rootView;
    this.videoAuthor = videoAuthor;
    this.videoCover = videoCover;
    this.videoNewChapter = videoNewChapter;
    this.videoStatus = videoStatus;
    this.videoTitle = videoTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemVideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the new root that bind needs; parent is
    // still passed so the root's layout params fit it.
    View root = inflater.inflate(R.layout.item_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemVideoBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.video_author;
      TextView videoAuthor = ViewBindings.findChildViewById(rootView, id);
      if (videoAuthor == null) {
        break missingId;
      }

      id = R.id.video_cover;
      ImageView videoCover = ViewBindings.findChildViewById(rootView, id);
      if (videoCover == null) {
        break missingId;
      }

      id = R.id.video_new_chapter;
      TextView videoNewChapter = ViewBindings.findChildViewById(rootView, id);
      if (videoNewChapter == null) {
        break missingId;
      }

      id = R.id.video_status;
      TextView videoStatus = ViewBindings.findChildViewById(rootView, id);
      if (videoStatus == null) {
        break missingId;
      }

      id = R.id.video_title;
      TextView videoTitle = ViewBindings.findChildViewById(rootView, id);
      if (videoTitle == null) {
        break missingId;
      }

      return new ItemVideoBinding((LinearLayout) rootView, videoAuthor, videoCover,
          videoNewChapter, videoStatus, videoTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
