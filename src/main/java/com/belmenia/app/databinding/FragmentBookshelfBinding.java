/*
 * Gives typed access to a ConstraintLayout-rooted screen and eleven views inside it, among them a
 * RecyclerView, a material TabLayout and a CardView. inflate creates the tree and passes it to
 * bind. bind alone calls the private constructor, and only after every child has been found;
 * otherwise it throws a NullPointerException that names the first missing id. The references are
 * final, so a new tree needs a new binding.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;
import com.belmenia.app.R;

public final class FragmentBookshelfBinding implements ViewBinding {
  /**
   * Root returned by getRoot; it is the same object bind received, cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final RecyclerView bookshelfRecyclerView;

  @NonNull
  public final TabLayout bookshelfTabLayout;

  @NonNull
  public final LinearLayout emptyLayout;

  @NonNull
  public final ImageView menuIcon;

  @NonNull
  public final LinearLayout menuIconLayout;

  @NonNull
  public final ConstraintLayout searchContainer;

  @NonNull
  public final TextView searchHintText;

  @NonNull
  public final ImageView searchIcon;

  @NonNull
  public final CardView searchView;

  @NonNull
  public final View topWhiteContainer;

  /**
   * Private: instances come only from bind, which guarantees every argument is non-null.
   */
  private FragmentBookshelfBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView backButton, @NonNull RecyclerView bookshelfRecyclerView,
      @NonNull TabLayout bookshelfTabLayout, @NonNull LinearLayout emptyLayout,
      @NonNull ImageView menuIcon, @NonNull LinearLayout menuIconLayout,
      @NonNull ConstraintLayout searchContainer, @NonNull TextView searchHintText,
      @NonNull ImageView searchIcon, @NonNull CardView searchView,
      @NonNull View topWhiteContainer) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.bookshelfRecyclerView = bookshelfRecyclerView;
    this.bookshelfTabLayout = bookshelfTabLayout;
    this.emptyLayout = emptyLayout;
    this.menuIcon = menuIcon;
    this.menuIconLayout = menuIconLayout;
    this.searchContainer = searchContainer;
    this.searchHintText = searchHintText;
    this.searchIcon = searchIcon;
    this.searchView = searchView;
    this.topWhiteContainer = topWhiteContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBookshelfBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBookshelfBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the returned view is the layout's own root rather than the
    // parent; attaching, when asked, is done by hand below.
    View root = inflater.inflate(R.layout.M, parent, false);
    // When true, parent must not be null, because addView is invoked on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBookshelfBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing id is reported after the block.
    int id;
    missingId: {
      id = R.id.s;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.v;
      RecyclerView bookshelfRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (bookshelfRecyclerView == null) {
        break missingId;
      }

      id = R.id.w;
      TabLayout bookshelfTabLayout = ViewBindings.findChildViewById(rootView, id);
      if (bookshelfTabLayout == null) {
        break missingId;
      }

      id = R.id.b1;
      LinearLayout emptyLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyLayout == null) {
        break missingId;
      }

      id = R.id.s2;
      ImageView menuIcon = ViewBindings.findChildViewById(rootView, id);
      if (menuIcon == null) {
        break missingId;
      }

      id = R.id.t2;
      LinearLayout menuIconLayout = ViewBindings.findChildViewById(rootView, id);
      if (menuIconLayout == null) {
        break missingId;
      }

      id = R.id.A3;
      // searchContainer is a ConstraintLayout found below the ConstraintLayout root; the two are
      // separate views, and only the root is returned by getRoot.
      ConstraintLayout searchContainer = ViewBindings.findChildViewById(rootView, id);
      if (searchContainer == null) {
        break missingId;
      }

      id = R.id.B3;
      TextView searchHintText = ViewBindings.findChildViewById(rootView, id);
      if (searchHintText == null) {
        break missingId;
      }

      id = R.id.C3;
      ImageView searchIcon = ViewBindings.findChildViewById(rootView, id);
      if (searchIcon == null) {
        break missingId;
      }

      // The same id constant also names searchView in FragmentHomeBinding; that causes no clash
      // because each lookup only searches below its own root.
      id = R.id.E3;
      CardView searchView = ViewBindings.findChildViewById(rootView, id);
      if (searchView == null) {
        break missingId;
      }

      id = R.id.l4;
      // Nothing narrows this lookup beyond View, so only absence of the id can fail it, never a
      // type mismatch.
      View topWhiteContainer = ViewBindings.findChildViewById(rootView, id);
      if (topWhiteContainer == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws ClassCastException here, even though every
      // child lookup succeeded.
      return new FragmentBookshelfBinding((ConstraintLayout) rootView, backButton,
          bookshelfRecyclerView, bookshelfTabLayout, emptyLayout, menuIcon, menuIconLayout,
          searchContainer, searchHintText, searchIcon, searchView, topWhiteContainer);
    }
    // Reached only by a break, with id still holding the failed lookup's id; the message carries
    // its resource name in the form package:id/entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
