/*
 * Gives typed access to a FrameLayout-rooted screen holding a SwipeRefreshLayout, a
 * NestedScrollView, a LinearLayout and an ImageView. inflate builds the tree, and bind checks each
 * of the four children before the private constructor runs, so a returned binding never holds a
 * null view.
 */
package com.belmenia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belmenia.app.R;

public final class FragmentCategoryBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView fabBackToTop;

  @NonNull
  public final LinearLayout moduleContainer;

  @NonNull
  public final NestedScrollView nestedScrollView;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  private FragmentCategoryBinding(@NonNull FrameLayout rootView, @NonNull ImageView fabBackToTop,
      @NonNull LinearLayout moduleContainer, @NonNull NestedScrollView nestedScrollView,
      @NonNull SwipeRefreshLayout swipeRefreshLayout) {
    this.rootView = rootView;
    this.fabBackToTop = fabBackToTop;
    this.moduleContainer = moduleContainer;
    this.nestedScrollView = nestedScrollView;
    this.swipeRefreshLayout = swipeRefreshLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCategoryBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means LayoutInflater generates no layout params for the root, so its layout_
    // attributes are not applied; use the three-argument overload when they matter.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCategoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflated root, not the parent, is returned for bind.
    View root = inflater.inflate(R.layout.N, parent, false);
    // Requires a non-null parent when true, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCategoryBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing id is reported after the block.
    int id;
    // Four lookups run in field order; for example, if only swipeRefreshLayout is absent, the
    // first three succeed and the message names its id alone.
    missingId: {
      id = R.id.h1;
      ImageView fabBackToTop = ViewBindings.findChildViewById(rootView, id);
      if (fabBackToTop == null) {
        break missingId;
      }

      id = R.id.z2;
      LinearLayout moduleContainer = ViewBindings.findChildViewById(rootView, id);
      if (moduleContainer == null) {
        break missingId;
      }

      id = R.id.G2;
      NestedScrollView nestedScrollView = ViewBindings.findChildViewById(rootView, id);
      if (nestedScrollView == null) {
        break missingId;
      }

      id = R.id.V3;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root element is not a FrameLayout.
      return new FragmentCategoryBinding((FrameLayout) rootView, fabBackToTop, moduleContainer,
          nestedScrollView, swipeRefreshLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
