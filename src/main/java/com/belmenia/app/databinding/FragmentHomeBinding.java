/*
 * Gives typed access to a ConstraintLayout-rooted screen with a top bar, a material TabLayout, a
 * ViewPager2 and a few surrounding views. inflate builds the tree and passes it to bind, the only
 * route to the private constructor. bind either finds all seven children or throws a
 * NullPointerException naming the first id it could not find.
 */
package com.belmenia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.belmenia.app.R;

public final class FragmentHomeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView categoryButton;

  @NonNull
  public final LinearLayout categoryLayout;

  @NonNull
  public final CardView searchView;

  @NonNull
  public final TabLayout tabLayout;

  /**
   * A second ConstraintLayout distinct from the root; getRoot never returns this one.
   */
  @NonNull
  public final ConstraintLayout topBar;

  @NonNull
  public final View topWhiteContainer;

  @NonNull
  public final ViewPager2 viewPager;

  /**
   * Called only by bind after each argument has passed its null check.
   */
  private FragmentHomeBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView categoryButton, @NonNull LinearLayout categoryLayout,
      @NonNull CardView searchView, @NonNull TabLayout tabLayout,
      @NonNull ConstraintLayout topBar, @NonNull View topWhiteContainer,
      @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.categoryButton = categoryButton;
    this.categoryLayout = categoryLayout;
    this.searchView = searchView;
    this.tabLayout = tabLayout;
    this.topBar = topBar;
    this.topWhiteContainer = topWhiteContainer;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so the result is the layout's root, which bind requires;
    // the parent only contributes layout params.
    View root = inflater.inflate(R.layout.O, parent, false);
    // Needs a non-null parent when true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing id is reported after the block.
    int id;
    missingId: {
      id = R.id.j0;
      ImageView categoryButton = ViewBindings.findChildViewById(rootView, id);
      if (categoryButton == null) {
        break missingId;
      }

      id = R.id.k0;
      LinearLayout categoryLayout = ViewBindings.findChildViewById(rootView, id);
      if (categoryLayout == null) {
        break missingId;
      }

      // This id is also used for searchView in FragmentBookshelfBinding, as l4 below is for
      // topWhiteContainer there. Lookups are confined to this root, so the two layouts do not
      // interfere.
      id = R.id.E3;
      CardView searchView = ViewBindings.findChildViewById(rootView, id);
      if (searchView == null) {
        break missingId;
      }

      id = R.id.a4;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.h4;
      ConstraintLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.l4;
      // Declared as View, so any view type under this id satisfies the lookup.
      View topWhiteContainer = ViewBindings.findChildViewById(rootView, id);
      if (topWhiteContainer == null) {
        break missingId;
      }

      id = R.id.a6;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout or this cast throws ClassCastException.
      return new FragmentHomeBinding((ConstraintLayout) rootView, categoryButton, categoryLayout,
          searchView, tabLayout, topBar, topWhiteContainer, viewPager);
    }
    // id still holds the failed lookup's value here because every break happens right after it is
    // assigned.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
