/*
 * Inflates the full share screen layout and binds its back button, its two action buttons, the
 * promotion count and the QR image into final fields. It matches the share tab binding with a back
 * button added, and bind checks that button first.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belmenia.app.R;

/**
 * Binds the views of the share_activity layout (the share / promotion screen).
 */
public final class ShareActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final TextView copyLinkButton;

  @NonNull
  public final TextView promotionCount;

  @NonNull
  public final ImageView qrCodeImage;

  @NonNull
  public final TextView shareImageButton;

  private ShareActivityBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView backButton,
      @NonNull TextView copyLinkButton,
      @NonNull TextView promotionCount,
      @NonNull ImageView qrCodeImage,
      @NonNull TextView shareImageButton) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.copyLinkButton = copyLinkButton;
    this.promotionCount = promotionCount;
    this.qrCodeImage = qrCodeImage;
    this.shareImageButton = shareImageButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShareActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must not be null.
   */
  @NonNull
  public static ShareActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The new root is inflated unattached so the inflater returns it for bind. parent still sizes
    // its layout params and receives it below when attachToParent is set.
    View root = inflater.inflate(R.layout.share_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws a NullPointerException naming the first missing view.
   */
  @NonNull
  public static ShareActivityBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run back button, copy link, promotion count, QR image, share image. The first null
    // breaks out with id still naming that view, so a layout missing both back_button and
    // qr_code_image reports only back_button.
    missingId: {
      id = R.id.back_button;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.copy_link_button;
      TextView copyLinkButton = ViewBindings.findChildViewById(rootView, id);
      if (copyLinkButton == null) {
        break missingId;
      }

      id = R.id.promotion_count;
      TextView promotionCount = ViewBindings.findChildViewById(rootView, id);
      if (promotionCount == null) {
        break missingId;
      }

      id = R.id.qr_code_image;
      ImageView qrCodeImage = ViewBindings.findChildViewById(rootView, id);
      if (qrCodeImage == null) {
        break missingId;
      }

      id = R.id.share_image_button;
      TextView shareImageButton = ViewBindings.findChildViewById(rootView, id);
      if (shareImageButton == null) {
        break missingId;
      }

      // A root that is not a LinearLayout makes this cast throw a ClassCastException rather than
      // the missing-view error.
      return new ShareActivityBinding((LinearLayout) rootView, backButton, copyLinkButton, promotionCount, qrCodeImage, shareImageButton);
    }
    // The numeric id is turned into its full resource name, so the exception text says which view
    // the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
