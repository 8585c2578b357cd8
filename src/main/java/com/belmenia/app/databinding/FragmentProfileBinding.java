/*
 * Gives typed access to a ScrollView-rooted screen: an ImageView, several TextViews and a set of
 * LinearLayout rows inside a list container. inflate builds the tree and hands it to bind, which
 * looks up all thirteen children. The private constructor is called only when every child was
 * found; otherwise bind throws a NullPointerException naming the first missing id. The references
 * are final and tied to that one tree.
 */
package com.belmenia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belmenia.app.R;

public final class FragmentProfileBinding implements ViewBinding {
  /**
   * A ScrollView hosts at most one direct child, so every view bound below lives inside that child
   * rather than directly under the root.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageView avatar;

  /**
   * Typed as TextView, so a Button or any other TextView subclass under this id also satisfies the
   * lookup.
   */
  @NonNull
  public final TextView loginButton;

  @NonNull
  public final LinearLayout menuAdFree;

  @NonNull
  public final LinearLayout menuFavorite;

  @NonNull
  public final LinearLayout menuFeedback;

  @NonNull
  public final LinearLayout menuHistory;

  @NonNull
  public final LinearLayout menuSettings;

  @NonNull
  public final LinearLayout menuYinsi;

  @NonNull
  public final LinearLayout menuYonghu;

  @NonNull
  public final LinearLayout profileFunctionListContainer;

  @NonNull
  public final TextView sharePromotionButton;

  @NonNull
  public final TextView userGreeting;

  @NonNull
  public final TextView userId;

  /**
   * Private; bind is the only caller and passes it non-null views only.
   */
  private FragmentProfileBinding(@NonNull ScrollView rootView, @NonNull ImageView avatar,
      @NonNull TextView loginButton, @NonNull LinearLayout menuAdFree,
      @NonNull LinearLayout menuFavorite, @NonNull LinearLayout menuFeedback,
      @NonNull LinearLayout menuHistory, @NonNull LinearLayout menuSettings,
      @NonNull LinearLayout menuYinsi, @NonNull LinearLayout menuYonghu,
      @NonNull LinearLayout profileFunctionListContainer,
      @NonNull TextView sharePromotionButton, @NonNull TextView userGreeting,
      @NonNull TextView userId) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.loginButton = loginButton;
    this.menuAdFree = menuAdFree;
    this.menuFavorite = menuFavorite;
    this.menuFeedback = menuFeedback;
    this.menuHistory = menuHistory;
    this.menuSettings = menuSettings;
    this.menuYinsi = menuYinsi;
    this.menuYonghu = menuYonghu;
    this.profileFunctionListContainer = profileFunctionListContainer;
    this.sharePromotionButton = sharePromotionButton;
    this.userGreeting = userGreeting;
    this.userId = userId;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent leaves the root without parent-generated layout params, so its layout_
    // attributes have no effect until a container supplies params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns the ScrollView itself rather than the parent, which
    // bind needs for its cast and lookups.
    View root = inflater.inflate(R.layout.P, parent, false);
    // parent must be non-null when this is true, as addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentProfileBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing id is reported after the block.
    int id;
    missingId: {
      id = R.id.q;
      ImageView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.Z1;
      // The cast to TextView happens at assignment, so a non-TextView view under this id throws
      // ClassCastException rather than the missing-view error.
      TextView loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.m2;
      LinearLayout menuAdFree = ViewBindings.findChildViewById(rootView, id);
      if (menuAdFree == null) {
        break missingId;
      }

      id = R.id.p2;
      LinearLayout menuFavorite = ViewBindings.findChildViewById(rootView, id);
      if (menuFavorite == null) {
        break missingId;
      }

      id = R.id.q2;
      LinearLayout menuFeedback = ViewBindings.findChildViewById(rootView, id);
      if (menuFeedback == null) {
        break missingId;
      }

      id = R.id.r2;
      LinearLayout menuHistory = ViewBindings.findChildViewById(rootView, id);
      if (menuHistory == null) {
        break missingId;
      }

      id = R.id.v2;
      LinearLayout menuSettings = ViewBindings.findChildViewById(rootView, id);
      if (menuSettings == null) {
        break missingId;
      }

      id = R.id.x2;
      LinearLayout menuYinsi = ViewBindings.findChildViewById(rootView, id);
      if (menuYinsi == null) {
        break missingId;
      }

      id = R.id.y2;
      LinearLayout menuYonghu = ViewBindings.findChildViewById(rootView, id);
      if (menuYonghu == null) {
        break missingId;
      }

      id = R.id.V2;
      LinearLayout profileFunctionListContainer = ViewBindings.findChildViewById(rootView, id);
      if (profileFunctionListContainer == null) {
        break missingId;
      }

      id = R.id.I3;
      TextView sharePromotionButton = ViewBindings.findChildViewById(rootView, id);
      if (sharePromotionButton == null) {
        break missingId;
      }

      id = R.id.P5;
      TextView userGreeting = ViewBindings.findChildViewById(rootView, id);
      if (userGreeting == null) {
        break missingId;
      }

      id = R.id.Q5;
      // Last lookup: only when this succeeds, after all twelve earlier checks, does control reach
      // the constructor.
      TextView userId = ViewBindings.findChildViewById(rootView, id);
      if (userId == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root element is not a ScrollView.
      return new FragmentProfileBinding((ScrollView) rootView, avatar, loginButton, menuAdFree,
          menuFavorite, menuFeedback, menuHistory, menuSettings, menuYinsi, menuYonghu,
          profileFunctionListContainer, sharePromotionButton, userGreeting, userId);
    }
    // Runs only after a break; getResourceName turns the failed numeric id into its
    // package:type/entry name, or throws Resources.NotFoundException if the id is unknown.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
